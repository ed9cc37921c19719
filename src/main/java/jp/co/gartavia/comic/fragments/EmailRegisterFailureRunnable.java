/*
 * After the email registration request fails, runs on the UI thread, clears the stored email
 * preference and shows a connection error toast.
 */
package jp.co.gartavia.comic.fragments;

import android.content.SharedPreferences;
import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class EmailRegisterFailureRunnable implements Runnable {

    final EmailRegisterCallback callback;

    EmailRegisterFailureRunnable(EmailRegisterCallback param1) {
        super();
        this.callback = param1;
    }

    public void run() {
        // 失敗したので設定を消す。
        final SharedPreferences.Editor edit = callback.fragment.prefs.edit();
        // commit writes synchronously, so the cleared value is stored before the toast appears.
        edit.putString(callback.key, "").commit();

        if (callback.fragment.getActivity() != null && callback.fragment.getActivity().getResources() != null) {

            Toast.makeText(callback.fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
        }
    }

}
