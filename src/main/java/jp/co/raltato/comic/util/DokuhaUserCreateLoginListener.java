/*
 * Handles the login2 reply that follows account creation without a reward. It stores an optional
 * dokuhaUser object by overwriting the loaded ExDokuhaUser and replaces the StoreUser from
 * storeUser. When the stored exLogin flag is false, it starts exLogin2 for the captured email. Any
 * exception ends the method quietly.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaUserCreateLoginListener implements Response.Listener { // createUser
	final DokuhaUserCreateListener outer;
	final UserClient client;

	DokuhaUserCreateLoginListener(final DokuhaUserCreateListener outer, final UserClient client) {
		this.outer = outer;
		this.client = client;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		Logger2.i("onCommand dokuha_user login onResponse:" + result);
		try {
			JSONObject o;
			o = new JSONObject(result);
			// An absent dokuhaUser key throws and skips the StoreUser update. A JSON null reads as
			// "null" and skips only this block.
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

			// It reloads the record, so the flag saved above, or the earlier stored one when the
			// block was skipped, decides whether exLogin2 runs.
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.outer.activity,
					outer.email,
					new DokuhaUserCreateExLoginListener(this),
					new DokuhaUserCreateExLoginErrorListener(this)
				);
			}
		} catch(Throwable e) {}
	}
}
