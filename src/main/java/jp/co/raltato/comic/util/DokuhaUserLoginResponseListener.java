/*
 * Handles the login2 reply for DokuhaUserLoginTaskListener. It stores an optional dokuhaUser
 * object as a new ExDokuhaUser and overwrites the stored StoreUser from storeUser. When the stored
 * exLogin flag is false, it starts exLogin2 for the task's email. All activity access goes through
 * outer.handler, and any exception ends the method without a message.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaUserLoginResponseListener implements Response.Listener { // login
	final DokuhaUserLoginTaskListener outer;
	final UserClient client;

	DokuhaUserLoginResponseListener(
		final DokuhaUserLoginTaskListener outer,
		final UserClient client
	) {
		this.outer = outer;
		this.client = client;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		Logger2.i("onCommand dokuha_user login onResponse:" + result);
		try {
			JSONObject o;
			o = new JSONObject(result);
			// get throws when the key is absent, which skips the StoreUser save too. A JSON null
			// yields "null" and skips only this block.
			if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
				Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
				JSONObject dokuhauser = o.getJSONObject("dokuhaUser");
				// This builds a new ExDokuhaUser instead of loading the stored record first.
				ExDokuhaUser exDokuhaUser = new ExDokuhaUser(outer.handler.activity);
				exDokuhaUser.id = dokuhauser.getLong("dokuha_user_id");
				exDokuhaUser.email = dokuhauser.getString("mail_address");
				exDokuhaUser.exLogin = dokuhauser.getInt("app_login_flag") == 1;
				exDokuhaUser.save3();
			}

			StoreUser newStoreUser = StoreUser.load(outer.handler.activity);
			newStoreUser.loadFromJson(o.getJSONObject("storeUser"));
			newStoreUser.save4();

			// It reloads the record, so a skipped block leaves the earlier stored flag to decide
			// whether exLogin2 runs.
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.handler.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.handler.activity,
					outer.email,
					new DokuhaUserLoginExLoginListener(this),
					new DokuhaUserLoginExLoginErrorListener(this)
				);
			}
		} catch (Throwable e) {
		}
	}
}
