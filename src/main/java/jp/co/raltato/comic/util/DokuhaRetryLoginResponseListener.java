/*
 * Handles the reply to the retried login2 in the reward flow. It updates the stored ExDokuhaUser
 * from an optional dokuhaUser object and overwrites the StoreUser from storeUser. When the stored
 * exLogin flag is false, it starts exLogin2. It then writes the return URL and the reward type and
 * calls grantSchemeReward. One try covers every step, so any exception before the reward step
 * skips the reward.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaRetryLoginResponseListener implements Response.Listener {
	final DokuhaRetryLoginClickListener outer;
	final UserClient client;

	DokuhaRetryLoginResponseListener(final DokuhaRetryLoginClickListener outer, final UserClient client) {
		this.outer = outer;
		this.client = client;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		Logger2.i("onCommand dokuha_user login onResponse:" + result);
		try {
			JSONObject o;
			o = new JSONObject(result);
			// A missing key makes get throw, which skips everything below. A JSON null value
			// compares equal to "null" and skips only this block.
			if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
				Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
				JSONObject dokuhauser = o.getJSONObject("dokuhaUser");
				// This loads the stored record and overwrites its id, email and exLogin.
				ExDokuhaUser exDokuhaUser = ExDokuhaUser.load(outer.outer.activity);
				exDokuhaUser.id = dokuhauser.getLong("dokuha_user_id");
				exDokuhaUser.email = dokuhauser.getString("mail_address");
				exDokuhaUser.exLogin = dokuhauser.getInt("app_login_flag") == 1;
				exDokuhaUser.save3();
			}

			StoreUser newStoreUser = StoreUser.load(outer.outer.activity);
			newStoreUser.loadFromJson(o.getJSONObject("storeUser"));
			newStoreUser.save4();

			// It reads the flag back from storage, so a skipped block leaves the previously stored
			// flag in charge.
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.outer.activity,
					outer.email,
					new DokuhaRetryLoginExLoginListener(this),
					new DokuhaRetryLoginExLoginErrorListener(this)
				);
			}
			final Preferences pref = new Preferences(outer.outer.activity);
			final String return_url;
			// The return URL is written only when it is non-null, and any older stored value stays
			// otherwise.
			if ((return_url = outer.returnUrl) != null)pref.putString(
				R.string.pref_key_web_scheme_return_url,
				return_url
			);

			pref.putString(
				R.string.pref_key_web_scheme_reward_type,
				"bingo"
			);
			// The preferences are set before this call. It is made without waiting for the
			// exLogin2 reply.
			UriSchemeHandler.grantSchemeReward(outer.outer);
		} catch (Throwable e) {
		}
	}
}
