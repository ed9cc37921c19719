package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class UriSchemeHandler$2 implements DialogInterface.OnClickListener {
    final String val$email;
    final String val$password;
    final String val$returnUrl;
    final UriSchemeHandler this$0;
    final StoreUser val$storeUser;

    UriSchemeHandler$2(UriSchemeHandler this$0, String email, String password, StoreUser storeUser, String returnUrl) {
        this.this$0 = this$0;
        this.val$email = email;
        this.val$password = password;
        this.val$storeUser = storeUser;
        this.val$returnUrl = returnUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        UserClient.login2(this.this$0.activity, this.val$email, "", this.val$password, false, this.val$storeUser.accountId, new UriSchemeHandler$2$1(this, client), new UriSchemeHandler$2$2(this));
    }
}
