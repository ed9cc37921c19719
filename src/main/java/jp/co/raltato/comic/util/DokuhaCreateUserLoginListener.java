/*
 * Handles the login2 reply after DokuhaUserCreateWithRewardListener has created an account. It
 * stores an optional dokuhaUser object and the storeUser object, and starts exLogin2 when the
 * stored exLogin flag is false. It then records the return URL and reward type in Preferences and
 * calls grantSchemeReward on the handler. All steps share one try, so an exception at any earlier
 * step, such as a missing storeUser key, also skips the reward.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaCreateUserLoginListener implements Response.Listener {
	final DokuhaUserCreateWithRewardListener outer;
	final UserClient client;

	DokuhaCreateUserLoginListener(
		final DokuhaUserCreateWithRewardListener outer,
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
			if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
				Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
				JSONObject dokuhauser = o.getJSONObject("dokuhaUser");
				// This builds a new ExDokuhaUser instead of loading the stored one before setting
				// the three fields.
				ExDokuhaUser exDokuhaUser = new ExDokuhaUser(outer.outer.activity);
				exDokuhaUser.id = dokuhauser.getLong("dokuha_user_id");
				exDokuhaUser.email = dokuhauser.getString("mail_address");
				exDokuhaUser.exLogin = dokuhauser.getInt("app_login_flag") == 1;
				exDokuhaUser.save3();
			}

			StoreUser newStoreUser = StoreUser.load(outer.outer.activity);
			newStoreUser.loadFromJson(o.getJSONObject("storeUser"));
			newStoreUser.save4();

			// It re-loads from storage because exDokuhaUser exists only inside the block above.
			// When that block was skipped, the previously stored flag decides.
			ExDokuhaUser dokuhaUser = ExDokuhaUser.load(outer.outer.activity);
			if (!dokuhaUser.exLogin) {
				UserClient.exLogin2(
					outer.outer.activity,
					outer.email,
					new DokuhaCreateUserExLoginListener(this),
					new DokuhaCreateUserExLoginErrorListener(this)
				);
			}
			final Preferences pref = new Preferences(outer.outer.activity);
			final String return_url;
			// A null returnUrl leaves any return URL already in preferences untouched.
			if ((return_url = outer.returnUrl) != null)pref.putString(
				R.string.pref_key_web_scheme_return_url,
				return_url
			);

			pref.putString(
				R.string.pref_key_web_scheme_reward_type,
				"bingo"
			);
			// This runs right after exLogin2 is issued, not from its callbacks, so the grant does
			// not wait for the exLogin reply. The preferences are written before it.
			UriSchemeHandler.grantSchemeReward(outer.outer);
		} catch (Throwable e) {
		}
	}
}
