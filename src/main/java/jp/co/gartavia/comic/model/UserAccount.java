/*
 * Models an external user account and its stored credentials. LocalUserStorage reads the takeover
 * id, password and email from the default SharedPreferences and builds a UserAccount from them.
 * WebUserStorage reuses the same logic on a separate set of web keys by overriding the key
 * getters. confirmUserExists posts the account's id and password to the exists route and reports
 * through UserCallback, which TakeoverListener implements and the email listeners call.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部ユーザーアカウント情報を扱うクラス
 */
public final class UserAccount {
    /**
     * The application context from LocalUserStorage; it is used to build requests such as the
     * existence check and the swap in TakeoverListener.
     */
    public Context context;
    /**
     * Set from the context's package name at construction and sent by TakeoverListener as
     * package_name.
     */
    final String packageName;
    public String userId;
    public String password;
    public String email;

    /**
     * Private, so accounts come from a storage's readUser, which fills in the credentials after
     * construction.
     */
    private UserAccount(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * 外部ユーザーアカウントが疎通確認
     *
     * @param callback 処理結果のコールバック関数
     */
    public final void confirmUserExists(final UserCallback callback) {
        // The reply is parsed like the other account calls: statuscode 200 gives onResult(true,
        // data), and other codes give onResult(false, data).
        ApiUrlBuilder builder = new ApiUrlBuilder().setRoute("appUserMaster/exists");
        String url = builder.builder.toString();
        ApiRequest req = new ApiRequest(context, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        Logger2.e(responseString);
                        try {
                            JSONObject responseJson = new JSONObject(responseString);
                            if(responseJson.getInt("statuscode")== 200){
                                Logger2.e("confirm user exists succeed.");
                                if(null != callback){
                                    callback.onResult(true, responseJson.getJSONObject("data"));
                                }
                            }else{
                                Logger2.i("failure to confirm user exists.");
                                if(null != callback){
                                    callback.onResult(false, responseJson.getJSONObject("data"));
                                }
                            }
                        } catch (JSONException e) {
                            // Unlike EmailRegisterListener, a reply that cannot be parsed is
                            // reported as onFailure, so TakeoverListener treats it like a network
                            // error.
                            Logger2.i("error_user_exists."+e.toString());
                            if(null != callback){
                                callback.onFailure();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.i("error_user_exists:"+error.toString());
                        if(null != callback){
                            callback.onFailure();
                        }
                    }
                });
        // userId and password must be set before calling; the request is queued, and the callback
        // fires after this method returns.
        req.addParam("user_id", userId);
        req.addParam("password", password);
        ComicApplication.getRequestQueue().add(req);
    }

    /**
     * Reads and clears the same way as LocalUserStorage but on the web user keys, so the web
     * account and the takeover account are stored side by side without overwriting each other.
     */
    public static final class WebUserStorage extends LocalUserStorage{

        private final String webIdKey, webPasswordKey, webEmailKey;

        public WebUserStorage(Context context) {
            super(context);
            // These keys are read after super has loaded the takeover keys, and the overridden
            // getters return them for every later read or clear.
            webIdKey = context.getString(R.string.pref_key_web_user_id);
            webPasswordKey = context.getString(R.string.pref_key_web_user_password);
            webEmailKey = context.getString(R.string.pref_key_web_user_email);
        }

        @Override
        protected final String getIdKey() {
            return webIdKey;
        }

        @Override
        protected final String getPasswordKey() {
            return webPasswordKey;
        }

        @Override
        protected final String getEmailKey() {
            return webEmailKey;
        }

    }

    public static class LocalUserStorage {

        private Context context;
        private SharedPreferences preferences;
        private final String idKey;
        private final String passwordKey;
        private final String emailKey;

        public LocalUserStorage(Context c) {
            // The application context is kept because it is handed to each UserAccount read from
            // here, and those accounts may outlive the caller.
            context = c.getApplicationContext();
            preferences = PreferenceManager.getDefaultSharedPreferences(c);
            idKey = c.getString(R.string.pref_key_takeover_id);
            passwordKey = c.getString(R.string.pref_key_takeover_password);
            emailKey = c.getString(R.string.pref_key_takeover_email);
        }

        protected String getIdKey() {
            return idKey;
        }

        protected String getPasswordKey() {
            return passwordKey;
        }

        protected String getEmailKey() {
            return emailKey;
        }

        public final UserAccount getUser() {
            return readUser();
        }

        public final UserAccount readUser() {

            // Presence is judged by the id key alone, so password and email can come back null if
            // only the id was saved.
            if (!preferences.contains(getIdKey())) {
                // データ無ければ null
                return null;
            }

            // The package name comes from the application context, which belongs to the same
            // package.
            UserAccount account = new UserAccount(context, context.getPackageName());
            account.userId = preferences.getString(getIdKey(), null);
            account.password = preferences.getString(getPasswordKey(), null);
            account.email = preferences.getString(getEmailKey(), null);
            return account;
        }

        /**
         * Removes the three keys of this storage's key set and returns commit's result, which is
         * false when the write fails.
         */
        public final boolean clear(){
            return preferences.edit()
                    .remove(getIdKey()).remove(getPasswordKey())
                    .remove(getEmailKey()).commit();
        }
    }

    /**
     * Implementations get onResult when a reply was parsed, and onFailure when the request failed;
     * in the listeners here, data can be null on onResult(false, ...).
     */
    public static interface UserCallback {
        /**
         * method of callback when the request has failed.
         */
        void onFailure();

        /**
         * method of callback with the result of the request.
         *
         * @param data response data
         */
        void onResult(boolean isSuccess, JSONObject data);
    }
}
