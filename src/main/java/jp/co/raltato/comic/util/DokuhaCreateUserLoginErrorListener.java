/*
 * Error callback for the login2 request sent after an account is created in the reward flow. It
 * logs only, so no reward preferences are written.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaCreateUserLoginErrorListener implements Response.ErrorListener {
	final DokuhaUserCreateWithRewardListener outer;

	DokuhaCreateUserLoginErrorListener(final DokuhaUserCreateWithRewardListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
	}
}
