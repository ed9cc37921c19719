/*
 * Handles OK on the account error dialog by retrying login2 with the captured email, password and
 * StoreUser account id. NewWaitChargeRetryLoginListener receives the reply and reads returnUrl,
 * comicMasterId and handler back from this object.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class NewWaitChargeRetryLoginClickListener implements DialogInterface.OnClickListener {
    final String comicMasterId;
    final String email;
    final String password;
    final String returnUrl;
    final UriSchemeHandler handler;
    final StoreUser storeUser;

    NewWaitChargeRetryLoginClickListener(UriSchemeHandler handler, String email, String password, StoreUser storeUser, String returnUrl, String comicMasterId) {
        this.handler = handler;
        this.email = email;
        this.password = password;
        this.storeUser = storeUser;
        this.returnUrl = returnUrl;
        this.comicMasterId = comicMasterId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        // The which argument is ignored, so any button bound to this listener starts the same
        // login.
        UserClient.login2(this.handler.activity, this.email, "", this.password, false, this.storeUser.accountId, new NewWaitChargeRetryLoginListener(this, client), new NewWaitChargeRetryLoginErrorListener(this));
    }
}
