/*
 * Error callback for the login2 sent after account creation. It logs the error and changes nothing
 * stored.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaUserCreateLoginErrorListener implements Response.ErrorListener { // createUser
	final DokuhaUserCreateListener outer;

	DokuhaUserCreateLoginErrorListener(final DokuhaUserCreateListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
	}
}
