/*
 * Handles a tap on the send-user-info preference. It builds a plain-text ACTION_SEND intent
 * holding the locally stored user id, password and email, and starts whatever app the user picks.
 * An empty stored email is replaced by the localized unregistered string. If no app can take the
 * intent, a toast says so. The click is always reported as handled.
 */
package jp.co.gartavia.comic.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.raltato.comic.util.Logger2;

final class SendUserInfoClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    SendUserInfoClickListener(SettingsFragment param1) {
        super();
        this.fragment = param1;
    }

    public boolean onPreferenceClick(Preference preference) {
        Logger2.v("+ onPreferenceClick(Preference)");
        final UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(fragment.getActivity());
        final UserAccount user = userStorage.getUser();

        String email = user.email;
        if (TextUtils.isEmpty(email)) {
            email = fragment.getString(R.string.unregistered);
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name));
            // The three values fill the format arguments of user_info_for_send in this order: user
            // id, password, then email (or the unregistered text).
            intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.user_info_for_send,
                    user.userId, user.password, email));

            intent.setType("text/plain");
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (fragment.getActivity() != null && fragment.getActivity().getResources() != null) {

                Toast.makeText(fragment.getActivity(), R.string.no_app_for_the_action,
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true tells the preference framework the click was consumed, so no default
        // handling follows.
        return true;
    }

}
