/*
 * Error callback for the retried login2 request. It only logs the Volley error, so a failed retry
 * saves nothing and starts no further request.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DokuhaAccountErrorRetryErrorListener implements Response.ErrorListener {
	final DokuhaAccountErrorRetryClickListener outer;

	DokuhaAccountErrorRetryErrorListener(final DokuhaAccountErrorRetryClickListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
	}
}
