/*
 * Success callback for exLogin2 after a direct login. It parses app_login_flag and saves it as the
 * stored ExDokuhaUser exLogin flag, which is true only for 1.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class DokuhaLoginExLoginListener implements Response.Listener {
	final DokuhaLoginListener outer;

	DokuhaLoginExLoginListener(final DokuhaLoginListener outer) {
		this.outer = outer;
	}

	@Override public final void onResponse(Object vo) {
		final String result = (String)vo;
		try {
			// A missing key or bad JSON throws, and the save is skipped.
			boolean exLogin = (new JSONObject(result)).getInt("app_login_flag") == 1;
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.activity);
			dokuhaUser.exLogin = exLogin;
			dokuhaUser.save3();
		} catch(Throwable e) {}
	}
}
