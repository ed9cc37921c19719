package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class UriSchemeHandler$20 implements DialogInterface.OnClickListener {
    final String val$comicMasterId;
    final String val$email;
    final String val$password;
    final String val$returnUrl;
    final UriSchemeHandler this$0;
    final StoreUser val$storeUser;

    UriSchemeHandler$20(UriSchemeHandler this$0, String email, String password, StoreUser storeUser, String returnUrl, String comicMasterId) {
        this.this$0 = this$0;
        this.val$email = email;
        this.val$password = password;
        this.val$storeUser = storeUser;
        this.val$returnUrl = returnUrl;
        this.val$comicMasterId = comicMasterId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        UserClient.login2(this.this$0.activity, this.val$email, "", this.val$password, false, this.val$storeUser.accountId, new UriSchemeHandler$20$1(this, client), new UriSchemeHandler$20$2(this));
    }
}
