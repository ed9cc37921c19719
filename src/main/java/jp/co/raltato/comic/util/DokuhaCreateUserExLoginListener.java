/*
 * Success callback for exLogin2 in the create-with-reward flow. It stores app_login_flag as the
 * ExDokuhaUser exLogin flag, reaching the activity through three outer links.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class DokuhaCreateUserExLoginListener implements Response.Listener {
	final DokuhaCreateUserLoginListener outer;

	DokuhaCreateUserExLoginListener(final DokuhaCreateUserLoginListener outer) {
		this.outer = outer;
	}

	@Override public final void onResponse(Object vo) {
		final String result = (String)vo;
		try {
			JSONObject o = new JSONObject(result);
			// Only the value 1 maps to true. A missing key throws, and the catch skips the save.
			boolean exLogin = o.getInt("app_login_flag") == 1;
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.outer.activity);
			dokuhaUser.exLogin = exLogin;
			dokuhaUser.save3();
		} catch(Throwable e) {}
	}
}
