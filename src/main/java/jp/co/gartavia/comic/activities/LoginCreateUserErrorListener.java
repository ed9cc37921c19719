/*
 * Handles a failed login2 request sent right after a store account was created for it. It logs the
 * error, reveals the login error view and, while the fragment still has a context, shows a
 * login-failure toast.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class LoginCreateUserErrorListener implements Response.ErrorListener {
    final LoginCreateUserListener createUserListener;

    LoginCreateUserErrorListener(LoginCreateUserListener createUserListener) {
        this.createUserListener = createUserListener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
        // This is the login form's error view, not the registration one; only a successful login
        // callback hides it again.
        createUserListener.clickListener.fragment.loginErrorView.setVisibility(View.VISIBLE);

        if (createUserListener.clickListener.fragment.getContext() != null && createUserListener.clickListener.fragment.getContext().getResources() != null) {
            Toast.makeText(createUserListener.clickListener.fragment.getContext(), "ログインに失敗しました", Toast.LENGTH_LONG).show();
        }
    }
}
