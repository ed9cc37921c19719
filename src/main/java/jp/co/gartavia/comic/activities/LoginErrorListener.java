/*
 * Handles a failed login2 request when a store account already existed. It logs the Volley error,
 * reveals the login error view and, while the fragment still has a context, shows a login-failure
 * toast.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class LoginErrorListener implements Response.ErrorListener {
    final LoginClickListener clickListener;

    LoginErrorListener(LoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
        // The view stays visible until a successful login hides it.
        clickListener.fragment.loginErrorView.setVisibility(View.VISIBLE);

        if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
            Toast.makeText(clickListener.fragment.getContext(), "ログインに失敗しました", Toast.LENGTH_LONG).show();
        }
    }
}
