/*
 * Error callback for the retried login2 in the reward flow. It logs only, so no reward is granted.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaRetryLoginErrorListener implements Response.ErrorListener {
	final DokuhaRetryLoginClickListener outer;

	DokuhaRetryLoginErrorListener(final DokuhaRetryLoginClickListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
	}
}
