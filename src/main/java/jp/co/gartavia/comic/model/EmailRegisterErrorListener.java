/*
 * Reports a failed email-change request: when the network call errors, it logs the error text and,
 * if a callback was given, calls its onFailure. The account passed in is stored but not read here.
 */
package jp.co.gartavia.comic.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

/**
 * メール登録エラーリスナー
 */
final public class EmailRegisterErrorListener
 implements Response.ErrorListener {

    final UserAccount account;

    final UserAccount.UserCallback callback;

    public EmailRegisterErrorListener(UserAccount account,
                                      UserAccount.UserCallback callback) {

        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("error_change_user_email:"+error.toString());
        if(null != callback){
            callback.onFailure();
        }
    }
}
