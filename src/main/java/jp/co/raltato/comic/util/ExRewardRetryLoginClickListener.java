/*
 * Dialog button handler that retries login on the point-reward path. It keeps the handler,
 * credentials, StoreUser and return URL given when the dialog was built, and sends login2 with
 * them on a click. ExRewardRetryLoginListener reads these fields back through its parent
 * reference.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class ExRewardRetryLoginClickListener implements DialogInterface.OnClickListener {
    final String email;
    final String password;
    final String returnUrl;
    final UriSchemeHandler handler;
    final StoreUser storeUser;

    ExRewardRetryLoginClickListener(UriSchemeHandler handler, String email, String password, StoreUser storeUser, String returnUrl) {
        this.handler = handler;
        this.email = email;
        this.password = password;
        this.storeUser = storeUser;
        this.returnUrl = returnUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        // The which argument is not checked, and accountId is read at click time from the
        // StoreUser held here.
        UserClient.login2(this.handler.activity, this.email, "", this.password, false, this.storeUser.accountId, new ExRewardRetryLoginListener(this, client), new ExRewardRetryLoginErrorListener(this));
    }
}
