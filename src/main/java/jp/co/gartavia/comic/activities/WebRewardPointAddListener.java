/*
 * Volley success handler for the web reward point call. It keeps a daily reward record in
 * Preferences: the last reward date under pref_key_daily_reward_day and a running count under
 * pref_key_daily_reward_count.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

final class WebRewardPointAddListener implements Response.Listener {

    /**
     * Records a successful reward by storing today's date as yyyy-MM-dd in the default time zone
     * and adding one to the daily count, which starts at 0 if absent. The count is not reset here
     * when the day changes.
     */
    @Override
    public final void onResponse(Object obj) {
        // The listener is raw-typed, so the response arrives as Object and must be a String or
        // this cast throws.
        String response = (String) obj;
        Logger2.v("pointAdd dokuha_user onResponse:" + response);
        Preferences pref = new Preferences(MainActivity.sCurrentActivity);
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        // The formatter also uses the default time zone, so the stored date matches local time. In
        // a UTC+9 zone, a reward at 00:30 on the 6th stores the 6th while UTC is still on the 5th.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        calendar.setTime(new Date());
        pref.putString(R.string.pref_key_daily_reward_day, fmt.format(calendar.getTime()));
        // A stored count of 2 becomes 3, and with no stored count the default 0 gives 1.
        pref.putInt(R.string.pref_key_daily_reward_count, pref.getInt(R.string.pref_key_daily_reward_count, 0) + 1);
    }
}
