/*
 * Dialog button handler that retries login on the mission launch path. It keeps the handler,
 * credentials and StoreUser given when the dialog was built, and sends login2 with them on any
 * click. MissionLaunchRetryLoginListener handles the reply and reads these fields through its
 * parent.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class MissionLaunchRetryLoginClickListener implements DialogInterface.OnClickListener {
    final String email;
    final String password;
    final UriSchemeHandler handler;
    final StoreUser storeUser;

    MissionLaunchRetryLoginClickListener(UriSchemeHandler handler, String email, String password, StoreUser storeUser) {
        this.handler = handler;
        this.email = email;
        this.password = password;
        this.storeUser = storeUser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        // The account id comes from the StoreUser captured at construction, not from a fresh load.
        UserClient.login2(this.handler.activity, this.email, "", this.password, false, this.storeUser.accountId, new MissionLaunchRetryLoginListener(this, client), new MissionLaunchRetryLoginErrorListener(this));
    }
}
