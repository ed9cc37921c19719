/*
 * Start of the retry path: OK calls login2, and WaitChargeRetryLoginListener stores the reply and
 * grants the reward. That listener reads handler, mailAddress, returnUrl and rewardMasterId back
 * from this object through outer.
 */
package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

/**
 * OK handler of the account error dialog. It retries login2 with the captured mail address,
 * password and storeUser account id.
 */
final class WaitChargeRetryLoginClickListener implements DialogInterface.OnClickListener {
    final UriSchemeHandler handler;
    final String mailAddress;
    final String password;
    /**
     * Only its accountId is read, at click time, so changes to it before the click are picked up.
     */
    final StoreUser storeUser;
    final String returnUrl;
    final String rewardMasterId;

    WaitChargeRetryLoginClickListener(UriSchemeHandler handler, String mailAddress, String password, StoreUser storeUser, String returnUrl, String rewardMasterId) {
        this.handler = handler;
        this.mailAddress = mailAddress;
        this.password = password;
        this.storeUser = storeUser;
        this.returnUrl = returnUrl;
        this.rewardMasterId = rewardMasterId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        // A new UserClient per click goes to the reply listener, while login2 itself is called
        // statically.
        UserClient client = new UserClient();
        // The which argument is ignored, so any button bound to this listener starts the login.
        UserClient.login2(handler.activity, mailAddress, "", password, false, storeUser.accountId,
                new WaitChargeRetryLoginListener(this, client), new WaitChargeRetryLoginErrorListener(this));
    }
}
