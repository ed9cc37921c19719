/*
 * Reads how many times an ad type has been started from the "privonia_pref.dat" preferences, and
 * returns 0 once the reset window measured from the first recorded start has passed.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 再生・表示回数
 */
public final class ViewCount {

    /**
     * 回数取得
     * 
     * @param context コンテキスト
     * @param adType 対象とする広告の種別
     * @param resetInterval リセット間隔（ミリ秒）
     * @return 回数
     */
    public static int getStartCount(final Context context, final String adType, final long resetInterval) {
        final String firstUnixtimeKey = adType + "_start_cnt_first_unixtime";
        final String arleadyKey = adType + "_start_cnt";
        long firstUnixtime = 0;

        // An interval of zero or less disables the window, and the stored count is returned as is.
        if (resetInterval > 0) {
            if (null != context) {
                final SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
                firstUnixtime = prefs.getLong(firstUnixtimeKey, 0L);
            }
            // Example: first start at time t with an interval of 1,800,000 ms; any call after t +
            // 1,800,000 returns 0 without touching the stored count. With no stored time or no
            // context, firstUnixtime stays 0, so the window counts as expired and 0 is returned.
            if (firstUnixtime + resetInterval < System.currentTimeMillis()) {
                return 0;
            }
        }
        // With no reset window, a null context also yields 0.
        if (null == context) {
            return 0;
        }
        final SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
        return prefs.getInt(arleadyKey, 0);
    }
}
