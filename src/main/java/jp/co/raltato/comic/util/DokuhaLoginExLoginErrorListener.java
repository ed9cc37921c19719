/*
 * Error callback for exLogin2 after a direct login. It logs the error and changes nothing stored.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaLoginExLoginErrorListener implements Response.ErrorListener {
	final DokuhaLoginListener outer;

	DokuhaLoginExLoginErrorListener(final DokuhaLoginListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
	}
}
