/*
 * Error callback for exLogin2 after login through DokuhaUserLoginResponseListener. It only logs,
 * so the stored flag is kept.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaUserLoginExLoginErrorListener implements Response.ErrorListener {
	final DokuhaUserLoginResponseListener outer;

	DokuhaUserLoginExLoginErrorListener(final DokuhaUserLoginResponseListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
	}
}
