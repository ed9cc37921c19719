/*
 * Handles the reply to an account-creation request in the reward flow. It reads account_id and,
 * when it is empty, shows a not-found toast and stops. Otherwise it saves the id and sends login2.
 * It hands returnUrl on to DokuhaCreateUserLoginListener, which grants the reward after login. Any
 * exception shows a failure toast and is logged.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaUserCreateWithRewardListener implements Response.Listener {
	final UriSchemeHandler outer;
	final String email;
	final String password;
	final String returnUrl;

	DokuhaUserCreateWithRewardListener(
		final UriSchemeHandler outer,
		final String email,
		final String password,
		final String returnUrl
	) {
		this.outer = outer;
		this.email = email;
		this.password = password;
		this.returnUrl = returnUrl;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		try {
			StoreUser storeUser = StoreUser.create(outer.activity);
			String storeUserId = (new JSONObject(result)).getString("account_id");
			// An empty id returns before saving or logging in, so no reward is granted in that
			// case.
			if (storeUserId.equals("")) {
				if (outer.activity != null && outer.activity.getResources() != null) {
					Toast.makeText(
						outer.activity,
						R.string.dokuha_user_not_found,
						Toast.LENGTH_LONG
					).show();
				}
				Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
				return;
			}
			storeUser.accountId = storeUserId;
			storeUser.save4();

			// login
			UserClient userClient = new UserClient();
			// The login callbacks keep this object so they can reach returnUrl, email and the
			// activity later.
			UserClient.login2(
				outer.activity,
				email,
				"",
				password,
				false,
				storeUser.accountId,
				new DokuhaCreateUserLoginListener(this, userClient),
				new DokuhaCreateUserLoginErrorListener(this)
			);
		} catch (Throwable t) {
			// This handles a failed cast, bad JSON or a missing account_id, and skips the toast
			// when there is no activity or no resources.
			if (outer.activity != null && outer.activity.getResources() != null) {
				Toast.makeText(
					outer.activity,
					R.string.dokuha_user_fail_to_check_point,
					Toast.LENGTH_LONG
				).show();
			}
			Logger2.e("createUser t:" + t);
		}
	}
}
