/*
 * Success callback for exLogin2 after login through DokuhaUserLoginResponseListener. It stores
 * app_login_flag as the exLogin flag, reaching the activity through outer.outer.handler.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class DokuhaUserLoginExLoginListener implements Response.Listener {
	final DokuhaUserLoginResponseListener outer;

	DokuhaUserLoginExLoginListener(final DokuhaUserLoginResponseListener outer) {
		this.outer = outer;
	}

	@Override public final void onResponse(Object vo) {
		final String result = (String)vo;
		try {
			// The flag is true only for 1. A missing key or bad JSON skips the save.
			boolean exLogin = (new JSONObject(result)).getInt("app_login_flag") == 1;
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.handler.activity);
			dokuhaUser.exLogin = exLogin;
			dokuhaUser.save3();
		} catch(Throwable e) {}
	}
}
