/*
 * Finishes the registration path that began by creating a store account. It follows the same steps
 * as CreateSuccessListener. It parses the body, saves a DokuhaUser when one is present, and
 * refreshes the StoreUser saved moments earlier from the storeUser object and the typed password.
 * It then hides the error view, shows a toast, hides the keyboard and pops the back stack. Unlike
 * that listener, its catch only reveals the error view and shows no toast.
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

final class CreateWithAccountSuccessListener implements Response.Listener<String> {
    final CreateWithAccountListener createWithAccountListener;

    CreateWithAccountSuccessListener(CreateWithAccountListener createWithAccountListener) {
        this.createWithAccountListener = createWithAccountListener;
    }

    @Override
    public final void onResponse(final String response) {
        Logger2.d("createUser dokuha_user create onResponse:" + response);
        try {
            final JSONObject o = new JSONObject(response);
            // A missing dokuhaUser key throws into the catch, while a JSON null only skips the
            // save.
            if (o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {

                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));

                final JSONObject dokuha = o.getJSONObject("dokuhaUser");
                final ExDokuhaUser dokuhaUser = new ExDokuhaUser(createWithAccountListener.clickListener.fragment.activity);
                dokuhaUser.id = dokuha.getLong("dokuha_user_id");
                dokuhaUser.email = dokuha.getString("mail_address");
                // exLogin is true only when app_login_flag equals 1.
                dokuhaUser.exLogin = dokuha.getInt("app_login_flag") == 1;
                dokuhaUser.save3();
            }

            // Reloads the StoreUser that CreateWithAccountListener saved with the new account id,
            // then overlays the server's storeUser fields on it.
            final StoreUser storeUser = StoreUser.load(createWithAccountListener.clickListener.fragment.getContext());
            final JSONObject su = o.getJSONObject("storeUser");
            storeUser.loadFromJson(su);

            // The password comes from the registration field and is read now, not when the request
            // was sent.
            storeUser.password = createWithAccountListener.clickListener.fragment.createPasswordView.getText().toString();

            storeUser.save4();

            createWithAccountListener.clickListener.fragment.createErrorView.setVisibility(View.GONE);

            if (createWithAccountListener.clickListener.fragment.getContext() != null && createWithAccountListener.clickListener.fragment.getContext().getResources() != null) {
                Toast.makeText(createWithAccountListener.clickListener.fragment.getContext(), "登録しました", Toast.LENGTH_LONG).show();
            }

            final InputMethodManager inputMethodManager = (InputMethodManager) createWithAccountListener.clickListener.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs a window token; the login button is used because it
            // sits in the same window as the form.
            inputMethodManager.hideSoftInputFromWindow(createWithAccountListener.clickListener.fragment.loginButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            createWithAccountListener.clickListener.fragment.getFragmentManager().popBackStack();
        } catch (final Throwable t) {
            Logger2.e("createUser dokuha_user create onResponse error:" + t);
            createWithAccountListener.clickListener.fragment.createErrorView.setVisibility(View.VISIBLE);
        }
    }
}
