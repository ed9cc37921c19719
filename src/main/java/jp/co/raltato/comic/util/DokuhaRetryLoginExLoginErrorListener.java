/*
 * Error callback for an exLogin2 request that is tied to a DokuhaRetryLoginResponseListener. It
 * sends the Volley error to the info log and changes nothing.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Failure on the retry path is only logged; no stored state changes.
 */
final class DokuhaRetryLoginExLoginErrorListener implements Response.ErrorListener {
	final DokuhaRetryLoginResponseListener outer;

	DokuhaRetryLoginExLoginErrorListener(final DokuhaRetryLoginResponseListener outer) {
		this.outer = outer;
	}

	@Override public final void onErrorResponse(VolleyError error) {
		Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
	}
}
