/*
 * Handles the Volley success response for the user login check, parsing the JSON body and storing
 * whether the app login flag is set on the saved ExDokuhaUser for the activity reached through the
 * enclosing objects.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class UriSchemeHandler$26$1$1 implements Response.Listener<String> {
    final UriSchemeHandler$26$1 this$2;

    UriSchemeHandler$26$1$1(UriSchemeHandler$26$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public final void onResponse(String response) {
        try {
            // Only the value 1 counts as logged in; a missing key or a non-JSON body throws here,
            // before the stored user is loaded.
            boolean exLogin = new JSONObject(response).getInt("app_login_flag") == 1;
            ExDokuhaUser exUser = ExDokuhaUser.load(this.this$2.this$1.this$0.activity);
            exUser.exLogin = exLogin;
            exUser.save3();
        } catch (Throwable t) {
        }
    }
}
