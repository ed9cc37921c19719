/*
 * Second step of login when no store account was stored. It takes the createUser2 response, saves
 * the returned account id on a fresh StoreUser, and then sends login2 with the address and
 * password read from the fields at that moment. Its success and error listeners reach the fragment
 * back through this object's clickListener.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

final class LoginCreateUserListener implements Response.Listener<String> {
    final LoginClickListener clickListener;

    LoginCreateUserListener(LoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onResponse(final String response) {
        try {
            final StoreUser storeUser = StoreUser.create(clickListener.fragment.getContext());
            // A missing account_id key throws into the catch, which shows the check-point failure
            // toast.
            final String storeUserId = (new JSONObject(response)).getString("account_id");
            // An empty id stops here with a not-found toast; nothing is saved and no login is
            // attempted.
            if (storeUserId.equals("")) {
                if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
                    Toast.makeText(clickListener.fragment.getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }
            // ここでアカウント作成完了
            storeUser.accountId = storeUserId;
            // Saved before login2 runs, so the new account stays stored even when the login itself
            // then fails.
            storeUser.save4();

            final UserClient dokuhaUserClient = new UserClient();
            dokuhaUserClient.login2(
                    clickListener.fragment.getContext(),
                    "",
                    clickListener.fragment.loginAddressView.getText().toString(),
                    clickListener.fragment.loginPasswordView.getText().toString(),
                    true,
                    storeUser.accountId,
                    new LoginCreateUserSuccessListener(this),
                    new LoginCreateUserErrorListener(this));
        } catch (final Throwable t) {
            if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
                Toast.makeText(clickListener.fragment.getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.e("createUser t:" + t);
        }
    }
}
