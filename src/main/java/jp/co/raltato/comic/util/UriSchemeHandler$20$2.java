package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UriSchemeHandler$20$2 implements Response.ErrorListener {
    final UriSchemeHandler$20 this$1;

    UriSchemeHandler$20$2(UriSchemeHandler$20 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
