/*
 * Error callback for exLogin2 in the plain create-user flow. It only logs, and the stored exLogin
 * flag stays unchanged.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaUserCreateExLoginErrorListener implements Response.ErrorListener {
	final DokuhaUserCreateLoginListener outer;

	DokuhaUserCreateExLoginErrorListener(final DokuhaUserCreateLoginListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
	}
}
