/*
 * Handles the reply to an account-creation request. It reads account_id and shows a not-found
 * toast when the id is empty. Otherwise it saves the id into a StoreUser and sends login2 with the
 * captured email and password. The login reply goes to DokuhaUserCreateLoginListener, and no
 * reward step follows. Any exception shows a failure toast and is logged.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class DokuhaUserCreateListener implements Response.Listener {
	final UriSchemeHandler outer;
	final String email;
	final String password;

	DokuhaUserCreateListener(final UriSchemeHandler outer, final String email, final String password) {
		this.outer = outer;
		this.email = email;
		this.password = password;
	}

	@Override public final void onResponse(Object arg1) {
		final String result = (String)arg1;
		try {
			// This create call runs before the id check, so it also runs when the id comes back
			// empty.
			StoreUser storeUser = StoreUser.create(outer.activity);
			String storeUserId = (new JSONObject(result)).getString("account_id");
			// With an empty id, the method returns before save4 and login2, so no login is
			// attempted.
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
			UserClient.login2(
				outer.activity,
				email,
				"",
				password,
				false,
				storeUser.accountId,
				new DokuhaUserCreateLoginListener(this, userClient),
				new DokuhaUserCreateLoginErrorListener(this)
			);
		} catch (Throwable t) {
			// The catch covers a bad cast, unparsable JSON or a missing account_id key. The null
			// checks keep the toast from being built without an activity or resources.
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
