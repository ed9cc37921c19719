/*
 * Handles a dialog button by retrying login2 with the captured email, password and the captured
 * StoreUser's account id. It also carries returnUrl, which DokuhaRetryLoginResponseListener later
 * writes to preferences before granting the reward. Failures go to DokuhaRetryLoginErrorListener,
 * which only logs.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

final class DokuhaRetryLoginClickListener implements DialogInterface.OnClickListener {
	final UriSchemeHandler outer;
	final String email;
	final String password;
	final StoreUser storeUser;
	/**
	 * This value may be null, and in that case the response listener skips writing the return URL.
	 */
	final String returnUrl;

	DokuhaRetryLoginClickListener(
		final UriSchemeHandler outer,
		final String email,
		final String password,
		final StoreUser storeUser,
		final String returnUrl
	) {
		this.outer = outer;
		this.email = email;
		this.password = password;
		this.storeUser = storeUser;
		this.returnUrl = returnUrl;
	}

	@Override public final void onClick(DialogInterface dialog, int id) {
		Logger2.i("onCommand account error dialog OK");
		UserClient client = new UserClient();
		UserClient.login2(
			outer.activity,
			email,
			"",
			password,
			false,
			storeUser.accountId,
			new DokuhaRetryLoginResponseListener(this, client),
			new DokuhaRetryLoginErrorListener(this)
		);
	}
}
