/*
 * Handles the OK button of a dialog by sending a login2 request again. It uses the captured email,
 * password and the captured StoreUser's account id. The reply goes to
 * DokuhaAccountErrorRetryResponseListener and a failure goes to
 * DokuhaAccountErrorRetryErrorListener, and both keep this object so they can reach the activity
 * and email.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

final class DokuhaAccountErrorRetryClickListener implements DialogInterface.OnClickListener {
	final UriSchemeHandler outer;
	final String email;
	final String password;
	final StoreUser storeUser;

	DokuhaAccountErrorRetryClickListener(
		final UriSchemeHandler outer,
		final String email,
		final String password,
		final StoreUser storeUser
	) {
		this.outer = outer;
		this.email = email;
		this.password = password;
		this.storeUser = storeUser;
	}

	@Override public final void onClick(DialogInterface dialog, int id) {
		Logger2.i("onCommand account error dialog OK");
		UserClient client = new UserClient();
		// The account id comes from the StoreUser captured when the dialog was built, not from a
		// fresh load.
		UserClient.login2(
			outer.activity,
			email,
			"",
			password,
			false,
			storeUser.accountId,
			new DokuhaAccountErrorRetryResponseListener(this, client),
			new DokuhaAccountErrorRetryErrorListener(this)
		);
	}
}
