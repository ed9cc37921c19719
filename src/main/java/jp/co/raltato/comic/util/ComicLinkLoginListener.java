/*
 * Success callback for login2 on the comic-link path. The steps run in a fixed order: the
 * ExDokuhaUser merge and save3, then the StoreUser fill and save4, then a fresh read of the
 * ExDokuhaUser that decides whether to call exLogin2. A throw at any step skips every later step.
 * The two exLogin listeners get this object so they can reach the handler's activity.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Handles the login2 reply. It stores the dokuhaUser and storeUser parts, then calls exLogin2 when
 * the stored user is still not ex-logged-in.
 */
final class ComicLinkLoginListener implements Response.Listener<String> {
    /**
     * Its activity is the context for every load, save and request in this flow.
     */
    final UriSchemeHandler handler;
    final UserClient client;
    /**
     * Sent to exLogin2 as given. It is not compared with the mail_address in the reply.
     */
    final String mailAddress;

    ComicLinkLoginListener(UriSchemeHandler handler, UserClient client, String mailAddress) {
        this.handler = handler;
        this.client = client;
        this.mailAddress = mailAddress;
    }

    @Override
    public void onResponse(String response) {
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null value reads back as the string "null" through getString, so this check
            // skips the block. A missing key throws and ends the whole handler.
            if(o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject oj = o.getJSONObject("dokuhaUser");
                // Loads the saved record instead of creating one, so fields not set below keep
                // their saved values.
                ExDokuhaUser exDokuhaUser = ExDokuhaUser.load(handler.activity);
                exDokuhaUser.id = oj.getLong("dokuha_user_id");
                exDokuhaUser.email = oj.getString("mail_address");
                // An app_login_flag of 1 gives true. 0 or any other integer gives false.
                exDokuhaUser.exLogin = (oj.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }

            StoreUser storeUser = StoreUser.load(handler.activity);
            // Throws if storeUser is absent or not an object, and then the exLogin2 step below
            // never runs.
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // Read back after save3, so the check sees the flag just stored, or the earlier saved
            // one when dokuhaUser was null.
            if(!ExDokuhaUser.load(handler.activity).exLogin) {
                UserClient.exLogin2(handler.activity, mailAddress, new ComicLinkExLoginListener(this), new ComicLinkExLoginErrorListener(this));
            }
        }catch(Throwable t){
            // Every failure exits silently with no log, and saves that already ran are kept.
            return;
        }
    }
}
