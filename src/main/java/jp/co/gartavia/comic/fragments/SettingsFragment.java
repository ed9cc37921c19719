/*
 * Shows one of three preference screens, chosen by the "key_use_xml" argument, and makes each
 * listed preference's summary show its current value. While resumed, it listens for shared
 * preference changes. A change to the takeover email key sends the stored user's id, password and
 * email to the appUserMaster/email route, and the reply returns through EmailRegisterCallback. A
 * change to the push-disabled key updates an analytics user property. Taps on takeover and
 * send-user-info go to TakeoverClickListener and SendUserInfoClickListener, and the email
 * runnables reach back into prefs and skipEmailRegister.
 */
package jp.co.gartavia.comic.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.gartavia.comic.model.EmailRegisterErrorListener;
import jp.co.gartavia.comic.model.EmailRegisterListener;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.raltato.comic.util.Analytics;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Keys whose preferences get a summary in onCreate. Keys that are not on the loaded screen are
     * skipped, because findPreference returns null for them.
     */
    private static final int[] prefKeyIds = {
            R.string.pref_key_takeover_id,
            R.string.pref_key_takeover_password,
            R.string.pref_key_takeover_email,
            R.string.pref_key_screen_orientation,
            R.string.pref_key_color_filter,
            R.string.pref_key_page_transformer,
            R.string.pref_key_page_direction,
            R.string.pref_key_vol_up_key,
            R.string.pref_key_vol_down_key,
            R.string.pref_key_shutter_key,
            R.string.pref_key_left_edge,
            R.string.pref_key_right_edge,
            R.string.pref_streaming_check_box,
            R.string.pref_key_low_quality_mode,
            R.string.pref_key_auto_download_next_volume
    };

    /**
     * EditText or ListPrefence の summary に内部状態を表示するための変数
     */
    SharedPreferences prefs;

    /**
     * When true, the next onSharedPreferenceChanged call for any key skips email registration and
     * resets the flag. EmailRegisterResultRunnable sets it just before writing back a restored
     * email.
     */
    boolean skipEmailRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.v("+ onCreate(Bundle)");
        final Bundle args = getArguments();
        // Without the argument, getInt below returns -1, which also reaches the default branch.
        if (!args.containsKey("key_use_xml")) {
            if (getActivity() != null && getActivity().getResources() != null) {

                Toast.makeText(getActivity(), "設定する項目が存在しません。", Toast.LENGTH_LONG).show();
            }
            Logger2.logException(new RuntimeException());
            getActivity().finish();
        }
        int xml = args.getInt("key_use_xml", -1);

        Logger2.v("+ onCreate(Bundle) xml:" + xml);
        // 0 selects the item settings XML, 1 the app settings XML and 2 the notification settings
        // XML. setDefaultValues fills in the XML defaults without overwriting values the user
        // already set.
        switch (xml) {
            case 0:
                addPreferencesFromResource(R.xml.item_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.item_settings_preferences, false);
                break;
            case 1:
                addPreferencesFromResource(R.xml.app_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.app_settings_preferences, false);
                break;
            case 2:
                addPreferencesFromResource(R.xml.notifity_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.notifity_settings_preferences, false);
                break;
            default:
                if (getActivity() != null && getActivity().getResources() != null) {

                    Toast.makeText(getActivity(), "設定する項目が存在しません。", Toast.LENGTH_LONG).show();
                }
                Logger2.logException(new RuntimeException());
                getActivity().finish();
                break;
        }


        // The default SharedPreferences. The summaries read it, and the email runnables write to
        // it through this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for (int i = 0; i < prefKeyIds.length; i++) {
            final String key = getString(prefKeyIds[i]);
            final Preference pref = findPreference(key);
            if (pref == null) {
                continue;
            }

            // For users without a subscription, the auto-download-next-volume preference is
            // removed from the page viewer category. Its summary is still set below on the removed
            // object.
            if (!SubscriptionChecker.isSubscribed(getActivity())
                    && getString(R.string.pref_key_auto_download_next_volume).equals(key)) {
                final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.perf_key_category_page_viewer));
                category.removePreference(pref);
            }

            // A ListPreference shows the label of its selected entry. A nested screen or text
            // field shows the raw stored string, or "" when unset.
            if (pref instanceof ListPreference) {
                pref.setSummary(((ListPreference) pref).getEntry());
            } else if (pref instanceof PreferenceScreen || pref instanceof EditTextPreference) {
                pref.setSummary(prefs.getString(pref.getKey(), ""));
            }
        }

        final Preference prefTakeover = findPreference(getString(R.string.pref_key_takeover));
        if(prefTakeover != null) {
            prefTakeover.setOnPreferenceClickListener(new TakeoverClickListener(this));
        }


        Logger2.v("+ setupSendUserPreference()");
        final Preference prefUserSend = findPreference(getString(R.string.pref_key_takeover_send));
        if (prefUserSend == null) {
            Logger2.w("  prefUserSend:" + prefUserSend);
        } else {
            prefUserSend.setOnPreferenceClickListener(new SendUserInfoClickListener(this));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause. Changes written while paused
        // trigger neither registration nor a summary refresh.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          final String key) {
        Logger2.d("+ onPreferenceChanged(SharedPreferences, " + key + ")");

        // Looked up before branching. It is null when the changed key has no preference on this
        // screen, and then no summary is updated at the end.
        Preference connectionPref = findPreference(key);
        // Any change clears the flag. Only an email-key change made while the flag is clear starts
        // a registration request.
        if (!getString(R.string.pref_key_takeover_email).equals(key) || skipEmailRegister) {
            skipEmailRegister = false;
        } else {
            // メールアドレスの登録
            final UserAccount.LocalUserStorage uaStorage = new UserAccount.LocalUserStorage(getActivity());
            final UserAccount user = uaStorage.getUser();
            // The callback carries the key, so a failure can write that same preference back.
            EmailRegisterCallback callback = new EmailRegisterCallback(this, key);
            ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
            String url = urlBuilder.setRoute("appUserMaster/email").builder.toString();

            // Both listeners wrap the same callback, so success and error responses both end in
            // EmailRegisterCallback.
            ApiRequest request = new ApiRequest(user.context, 1, url,
                    new EmailRegisterListener(user, callback),
                    new EmailRegisterErrorListener(user, callback));

            request.addParam("user_id", user.userId);
            request.addParam("password", user.password);
            // Sends the email held by the stored account, not the value read from the changed
            // preference.
            request.addParam("mail_address", user.email);

            // Queued asynchronously; this method returns before any reply arrives.
            ComicApplication.getRequestQueue().add(request);

        }

        if (getString(R.string.pref_key_push_notify_disabled).equals(key)) {
            Logger2.d("+ onSharedPreferenceChanged(SharedPreferences, " + key + ")");

            final Preferences pp = new Preferences(Analytics.context);
            Logger2.i("+ LogPushWrapper ChangeNotifyPushSetting pp.getBoolean(R.string.pref_key_push_notify_disabled, false):"+ pp.getBoolean(R.string.pref_key_push_notify_disabled, false));

            // The property records the inverse of the disabled flag: disabled true sets "false",
            // and disabled false or unset sets "true".
            if (pp.getBoolean(R.string.pref_key_push_notify_disabled, false)) {
                Analytics.firebaseAnalytics.setUserProperty("Notification", "false");

            } else {
                Analytics.firebaseAnalytics.setUserProperty("Notification", "true");

            }
        }


        // Refreshes the changed preference's summary by the same rule onCreate uses.
        if (connectionPref instanceof ListPreference) {
            ListPreference lp = (ListPreference) connectionPref;
            connectionPref.setSummary(lp.getEntry());
        } else if (connectionPref instanceof PreferenceScreen || connectionPref instanceof EditTextPreference) {
            connectionPref.setSummary(prefs.getString(connectionPref.getKey(), ""));
        }

    }


}
