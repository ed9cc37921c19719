package jp.co.raltato.comic.util;

import android.content.DialogInterface;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

final class UriSchemeHandler$23 implements DialogInterface.OnClickListener {
    final String val$email;
    final String val$password;
    final UriSchemeHandler this$0;
    final StoreUser val$storeUser;

    UriSchemeHandler$23(UriSchemeHandler this$0, String email, String password, StoreUser storeUser) {
        this.this$0 = this$0;
        this.val$email = email;
        this.val$password = password;
        this.val$storeUser = storeUser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger2.i("onCommand account error dialog OK");
        UserClient client = new UserClient();
        UserClient.login2(this.this$0.activity, this.val$email, "", this.val$password, false, this.val$storeUser.accountId, new UriSchemeHandler$23$1(this, client), new UriSchemeHandler$23$2(this));
    }
}
