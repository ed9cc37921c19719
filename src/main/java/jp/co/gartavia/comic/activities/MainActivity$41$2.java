package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class MainActivity$41$2 implements Response.ErrorListener {
    final MainActivity$41 this$1;

    MainActivity$41$2(MainActivity$41 this$1) {
        this.this$1 = this$1;
    }

    /**
     * A failed balance request is only logged; the user sees no toast and the label keeps its old
     * value.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.e("addPoint volleyError:" + error);
    }
}
