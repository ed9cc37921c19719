/*
 * Continues an account takeover after an existence check. It acts as the UserCallback for that
 * check and, when the server reports that the account exists, posts a swap request that links the
 * account's user id and password to the old credentials and a new email. The swap reply is parsed
 * like the other account calls, with statuscode 200 meaning success. Each outcome is passed on to
 * the wrapped callback, and failures of the first step are forwarded through onFailure.
 */
package jp.co.gartavia.comic.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引き継ぎ情報のListenerControl
 */
final public class TakeoverListener
 implements UserAccount.UserCallback {

    final UserAccount account;

    final UserAccount.UserCallback callback;

    /**
     * The old credentials and the new email are only sent as swap parameters; nothing here
     * validates them.
     */
    final String oldId;

    final String oldPassword;

    final String newEmail;

    public TakeoverListener(UserAccount account,
                            UserAccount.UserCallback callback,
                            String oldId,
                            String oldPassword, String newEmail) {

        this.account = account;
        this.callback = callback;
        this.oldId = oldId;
        this.oldPassword = oldPassword;
        this.newEmail = newEmail;
    }

    /**
     * Only the exists field of data decides the path. isSuccess is not consulted, so a false flag
     * with exists true still starts the swap.
     */
    @Override
    public final void onResult(boolean isSuccess, JSONObject data) {

        try {
            // A missing exists field throws JSONException and ends in onResult(false, null).
            boolean isExist = data.getBoolean("exists");
            if(isExist){

                Logger2.e("change email request succeed.");
                ApiUrlBuilder builder = new ApiUrlBuilder().setRoute("appUserMaster/swap");
                String url = builder.builder.toString();
                // The request is built with the account's context, and its listeners report to the
                // wrapped callback, not back into this listener.
                ApiRequest req = new ApiRequest(account.context,
                        Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseString) {
                                Logger2.e(responseString);
                                try {
                                    JSONObject responseJson = new JSONObject(responseString);
                                    if(responseJson.getInt("statuscode")== 200){
                                        Logger2.e("swap user succeed.");
                                        if(null != callback){
                                            callback.onResult(true, responseJson.getJSONObject("data"));
                                        }
                                    }else{
                                        Logger2.i("failure to swap user.");
                                        if(null != callback){
                                            callback.onResult(false, responseJson.getJSONObject("data"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // As with the email-change reply, a malformed swap reply gives
                                    // onResult(false, null) rather than onFailure.
                                    Logger2.i(e.toString());
                                    if(null != callback){
                                        callback.onResult(false, null);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.i("error_swap_user:"+error.toString());
                        if(null != callback){
                            callback.onFailure();
                        }
                    }
                });

                // No pattern is given, so item_log_date uses the default locale's short date-time
                // format, shown in GMT rather than the device's time zone.
                SimpleDateFormat dateTime = new SimpleDateFormat();
                dateTime.setTimeZone(TimeZone.getTimeZone("GMT"));

                // The current account's user id and password are sent alongside the old ones, so
                // the account must already hold its credentials.
                req.addParam("user_id", this.account.userId);
                req.addParam("password", this.account.password);
                req.addParam("old_id", oldId);
                req.addParam("old_pass", oldPassword);
                req.addParam("mail_address", newEmail);
                req.addParam("package_name", this.account.packageName);
                req.addParam("item_log_date", dateTime.format(new Date()));
                // Adding to the shared queue sends the request asynchronously, so onResult returns
                // before the swap completes.
                ComicApplication.getRequestQueue().add(req);

            } else {
                // When exists is false, the takeover ends with null data and no swap request is
                // sent.
                Logger2.i("failure to change email.");
                if(null != callback){
                    callback.onResult(false, null);
                }
            }
        } catch (JSONException e) {
            Logger2.i(e.toString());
            if(null != callback){
                callback.onResult(false, null);
            }
        }
    }

    @Override
    public final void onFailure() {
        // The existence check itself failed, so no swap is attempted.
        Logger2.i("error_change_user_email:");

        if(null != callback){
            callback.onFailure();
        }
    }
}
