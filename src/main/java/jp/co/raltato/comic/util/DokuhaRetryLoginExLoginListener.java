/*
 * Success callback for exLogin2. It reaches the activity through three outer references, loads the
 * stored ExDokuhaUser, overwrites only its exLogin flag and saves it with save3.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

/**
 * Saves the ex-login flag on the retry-login path (bingo reward).
 */
final class DokuhaRetryLoginExLoginListener implements Response.Listener {
	final DokuhaRetryLoginResponseListener outer;

	DokuhaRetryLoginExLoginListener(final DokuhaRetryLoginResponseListener outer) {
		this.outer = outer;
	}

	@Override public final void onResponse(Object vo) {
		// The listener is declared raw, so the reply arrives as Object and is cast to String
		// before parsing.
		final String result = (String)vo;
		try {
			// Only 1 counts as logged in. A missing field throws and nothing is saved.
			boolean exLogin = (new JSONObject(result)).getInt("app_login_flag") == 1;
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.outer.activity);
			dokuhaUser.exLogin = exLogin;
			dokuhaUser.save3();
		} catch(Throwable e) {}
	}
}
