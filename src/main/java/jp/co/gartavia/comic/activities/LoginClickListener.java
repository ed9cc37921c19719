/*
 * Starts a login from the form's address and password. When a DokuhaUser is already stored, it
 * does nothing. Otherwise it calls UserClient.login2 at once if a StoreUser exists, or first
 * creates a store account and lets LoginCreateUserListener log in once the account id arrives.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;

import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;

final class LoginClickListener implements View.OnClickListener {
    final AccountActivity.AccountFragment fragment;

    LoginClickListener(AccountActivity.AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {

        final DokuhaUser dokuhaUser = DokuhaUser.load(fragment.getContext());
        final StoreUser storeUser = StoreUser.load(fragment.getContext());

        if (dokuhaUser != null) {
            // ログイン済み
        } else {

            if (storeUser != null) {
                final UserClient dokuhaUserClient = new UserClient();
                // Unlike registration, nothing is validated first. Empty address or password
                // fields go to login2 as typed, together with the stored account id.
                dokuhaUserClient.login2(
                        fragment.getContext(),
                        "",
                        fragment.loginAddressView.getText().toString(),
                        fragment.loginPasswordView.getText().toString(),
                        true,
                        storeUser.accountId,
                        new LoginSuccessListener(this),
                        new LoginErrorListener(this));
            } else {

                // No store account yet: create one first, then log in
                final StoreUserClient storeUserClient = new StoreUserClient();
                storeUserClient.createUser2(fragment.getContext(),
                        new LoginCreateUserListener(this),
                        ErrorListeners.errorListenerWithToast(fragment.getContext(), "")
                );
            }
        }
    }
}
