/*
 * Last step of the ex-login link flow: the success callback for login2 sent by
 * ExLoginLinkUserCreateListener. It reaches the activity and the success message through that
 * outer listener. Unlike the other login listeners here, it never calls exLogin2.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;

import org.json.JSONObject;

/**
 * Login reply for URI_SCHEME_EX_LOGIN. It writes a new ExDokuhaUser, saves the storeUser, then
 * shows the success message.
 */
final class ExLoginLinkUserCreateLoginListener implements Response.Listener<String> {
    final ExLoginLinkUserCreateListener outer;

    ExLoginLinkUserCreateLoginListener(ExLoginLinkUserCreateListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(String response) {
        Logger2.i("onCommand URI_SCHEME_EX_LOGIN login");
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null reads back as "null" through getString and skips the block. A missing
            // key throws and ends the handler.
            if(o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject oj = o.getJSONObject("dokuhaUser");
                // Created instead of loaded, so its fields start from the constructor rather than
                // from the saved record.
                ExDokuhaUser exDokuhaUser = new ExDokuhaUser(outer.handler.activity);
                exDokuhaUser.id = oj.getLong("dokuha_user_id");
                exDokuhaUser.email = oj.getString("mail_address");
                exDokuhaUser.exLogin = (oj.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }

            StoreUser storeUser = StoreUser.load(outer.handler.activity);
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // Reached only when every step above succeeded. Any throw returns without a dialog or
            // a toast.
            outer.handler.showLoginSuccessDialog(outer.successMessage);
        }catch(Throwable t){
            // Failures are not logged, and saves made before the throw are kept.
            return;
        }
    }
}
