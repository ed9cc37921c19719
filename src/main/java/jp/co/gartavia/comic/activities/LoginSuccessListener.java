/*
 * Handles a successful login2 response when the store account existed before the click. It saves a
 * DokuhaUser built from dokuhaUser when that key holds an object, and merges the storeUser object
 * and the typed login password into the stored StoreUser. It then clears the error view, shows a
 * toast, calls MainActivity.processBackCall, hides the keyboard and pops the back stack. Any
 * exception only reveals the login error view.
 */
package jp.co.gartavia.comic.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

final class LoginSuccessListener implements Response.Listener<String> {
    final LoginClickListener clickListener;

    LoginSuccessListener(LoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onResponse(final String response) {
        Logger2.d("onCommand dokuha_user login onResponse:" + response);
        try {
            final JSONObject o = new JSONObject(response);
            // get throws when dokuhaUser is absent, which sends the whole response to the catch;
            // an explicit JSON null only skips this block.
            if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                final JSONObject dokuha = o.getJSONObject("dokuhaUser");
                final ExDokuhaUser dokuhaUser = new ExDokuhaUser(clickListener.fragment.activity);
                dokuhaUser.id = dokuha.getLong("dokuha_user_id");
                dokuhaUser.email = dokuha.getString("mail_address");
                // exLogin is set only when app_login_flag is exactly 1.
                dokuhaUser.exLogin = dokuha.getInt("app_login_flag") == 1;
                dokuhaUser.save3();
            }
            final StoreUser storeUser = StoreUser.load(clickListener.fragment.getContext());
            final JSONObject su = o.getJSONObject("storeUser");
            // loadFromJson runs on the instance returned by StoreUser.load, so it updates the
            // account already on the device rather than a new one.
            storeUser.loadFromJson(su);

            storeUser.password = clickListener.fragment.loginPasswordView.getText().toString();

            storeUser.save4();

            clickListener.fragment.loginErrorView.setVisibility(View.GONE);

            if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
                Toast.makeText(clickListener.fragment.getContext(), "ログインしました", Toast.LENGTH_LONG).show();
            }

            MainActivity.processBackCall();

            final InputMethodManager inputMethodManager = (InputMethodManager) clickListener.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(clickListener.fragment.loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The pop comes after the keyboard is hidden, while loginButton's window token is
            // still attached.
            clickListener.fragment.getFragmentManager().popBackStack();
        } catch (final Throwable t) {
            Logger2.d("onCommand dokuha_user login t:" + t);
            clickListener.fragment.loginErrorView.setVisibility(View.VISIBLE);
        }
    }
}
