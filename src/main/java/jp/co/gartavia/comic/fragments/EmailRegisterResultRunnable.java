/*
 * Applies the server's answer to an email registration on the UI thread. The email echoed back
 * under "mail_address" is kept, or "" if it is absent or blank. On success, only a confirmation
 * toast is shown. On failure, the preference is set back to that email, the activity is restarted
 * with its own intent, and a failure toast follows. A JSONException while reading the result is
 * logged, and no toast is shown.
 */
package jp.co.gartavia.comic.fragments;

import android.text.TextUtils;
import android.widget.Toast;

import jp.co.gartavia.comic.R;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.raltato.comic.util.Logger2;

final class EmailRegisterResultRunnable implements Runnable {

    final EmailRegisterCallback callback;
    final JSONObject result;
    final boolean success;

    EmailRegisterResultRunnable(EmailRegisterCallback param1, JSONObject param2, boolean param3) {
        super();
        this.callback = param1;
        this.result = param2;
        this.success = param3;
    }

    public void run() {
        try {
            Logger2.d("registerEmail#onComplete");

            String email = "";
            // A null result or a missing key leaves email as "", so a failed request writes an
            // empty preference below.
            if (result != null && result.has("mail_address")) {
                email = result.getString("mail_address");
                if (TextUtils.isEmpty(email)) {
                    email = "";
                }
            }

            final int msgId;
            if (success) {
                msgId = R.string.email_address_registered;
            } else {
                msgId = R.string.failure_to_register_email;

                // 設定を元に戻すとListenerが再度実行されてしまうため、そのスキップのためのフラグ。
                callback.fragment.skipEmailRegister = true;
                callback.fragment.prefs.edit().putString(callback.key, email).commit();

                // 一旦画面を閉じて、同じIntentで開き直す
                callback.fragment.getActivity().finish();
                callback.fragment.startActivity(callback.fragment.getActivity().getIntent());
            }

            if (callback.fragment.getActivity() != null && callback.fragment.getActivity().getResources() != null) {

                Toast.makeText(callback.fragment.getActivity(), msgId,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Logger2.e(e.toString());
        }
    }

}
