package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UriSchemeHandler$2$1$2 implements Response.ErrorListener {
    final UriSchemeHandler$2$1 this$2;

    UriSchemeHandler$2$1$2(UriSchemeHandler$2$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
