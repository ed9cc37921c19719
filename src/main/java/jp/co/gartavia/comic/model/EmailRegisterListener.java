/*
 * Parses the server's reply to an email-change request and passes the outcome to an optional
 * callback. A statuscode of 200 gives onResult(true, data), and any other code gives
 * onResult(false, data). A reply that is not valid JSON or lacks those fields gives
 * onResult(false, null).
 */
package jp.co.gartavia.comic.model;

import com.android.volley.Response;

import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メール登録ListenerControl
 */
public final class EmailRegisterListener
 implements Response.Listener<String> {

    final UserAccount account;

    final UserAccount.UserCallback callback;

    public EmailRegisterListener(UserAccount account,
                                 UserAccount.UserCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String responseString) {

        Logger2.e(responseString);
        try {
            JSONObject responseJson = new JSONObject(responseString);
            if(responseJson.getInt("statuscode")== 200){
                Logger2.e("change email request succeed.");
                if(null != callback){
                    callback.onResult(true, responseJson.getJSONObject("data"));
                }
            }else{
                Logger2.i("failure to change email.");
                if(null != callback){
                    callback.onResult(false, responseJson.getJSONObject("data"));
                }
            }
        } catch (JSONException e) {
            // Parse failures go through onResult with null data, not through onFailure, so callers
            // must handle a null JSONObject.
            Logger2.i(e.toString());
            if(null != callback){
                callback.onResult(false, null);
            }
        }
    }
}
