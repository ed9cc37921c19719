/*
 * Handles the reply to the retried login2 request. It parses the JSON once and copies an optional
 * dokuhaUser object into the stored ExDokuhaUser. It then overwrites the stored StoreUser from the
 * storeUser object. When the stored exLogin flag is false, it starts an exLogin2 request for the
 * same email, whose results go to the two DokuhaAccountErrorRetryExLogin listeners. Any exception
 * ends the method at that step without a message.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaAccountErrorRetryResponseListener implements Response.Listener { // login
	final DokuhaAccountErrorRetryClickListener outer;
	final UserClient client;

	DokuhaAccountErrorRetryResponseListener(
		final DokuhaAccountErrorRetryClickListener outer,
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
			// With org.json, get throws when the key is absent, which ends the method before
			// storeUser is saved. A JSON null reads back as the string "null", so this block is
			// skipped.
			if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
				Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
				JSONObject dokuhauser = o.getJSONObject("dokuhaUser");
				ExDokuhaUser exDokuhaUser = ExDokuhaUser.load(outer.outer.activity);
				exDokuhaUser.id = dokuhauser.getLong("dokuha_user_id");
				exDokuhaUser.email = dokuhauser.getString("mail_address");
				exDokuhaUser.exLogin = dokuhauser.getInt("app_login_flag") == 1;
				exDokuhaUser.save3();
			}

			StoreUser newStoreUser = StoreUser.load(outer.outer.activity);
			newStoreUser.loadFromJson(o.getJSONObject("storeUser"));
			newStoreUser.save4();

			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.outer.activity,
					outer.email,
					new DokuhaAccountErrorRetryExLoginListener(this),
					new DokuhaAccountErrorRetryExLoginErrorListener(this)
				);
			}
		} catch (Throwable e) {
		}
	}
}
