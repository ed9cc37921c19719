/*
 * Handles the reply to a direct login2 request started by UriSchemeHandler. It stores an optional
 * dokuhaUser object as a new ExDokuhaUser and overwrites the stored StoreUser from the storeUser
 * object. When the stored exLogin flag is false, it starts exLogin2 for the captured email. Any
 * exception ends the method without a message.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaLoginListener implements Response.Listener {
	final UriSchemeHandler outer;
	final UserClient client;
	final String email;

	DokuhaLoginListener(final UriSchemeHandler outer, final UserClient client, final String email) {
		this.outer = outer;
		this.client = client;
		this.email = email;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		Logger2.i("onCommand dokuha_user login onResponse:" + result);
		try {
			JSONObject o;
			o = new JSONObject(result);
			// An absent key makes get throw, which skips the StoreUser save. A JSON null yields
			// the string "null" and skips only this block.
			if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
				Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
				JSONObject dokuhauser = o.getJSONObject("dokuhaUser");
				// A new ExDokuhaUser is built here rather than loading the stored record.
				ExDokuhaUser exDokuhaUser = new ExDokuhaUser(outer.activity);
				exDokuhaUser.id = dokuhauser.getLong("dokuha_user_id");
				exDokuhaUser.email = dokuhauser.getString("mail_address");
				exDokuhaUser.exLogin = dokuhauser.getInt("app_login_flag") == 1;
				exDokuhaUser.save3();
			}

			StoreUser newStoreUser = StoreUser.load(outer.activity);
			newStoreUser.loadFromJson(o.getJSONObject("storeUser"));
			newStoreUser.save4();

			// It re-loads because the block's object is out of scope. When the block was skipped,
			// the earlier stored flag decides whether exLogin2 runs.
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.activity,
					email,
					new DokuhaLoginExLoginListener(this),
					new DokuhaLoginExLoginErrorListener(this)
				);
			}
		} catch(Throwable e) {}
	}
}
