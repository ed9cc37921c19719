/*
 * Parses the zone API's JSON reply into a ZoneInfo and, while doing so, saves some per-zone-type
 * settings to the "privonia_pref.dat" preferences. fromJson reads only the first entry of the
 * zones array. It copies zone id, type, limit, reset minutes, reward amount and ad type into
 * fields, and passes ad network strings to AdNetwork.parseAdNetworks. The rate, preload, timeout
 * and retry values go straight to preferences rather than into fields.
 * PlaybackLimit.isLimitReached uses the limit and resetMinutes fields.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * 広告枠（動画広告の再生回数制限・枠）に関する情報（モデルクラス）
 */
final class ZoneInfo {

    /**
     * 広告枠の種類（スプラッシュ以外）
     */
    public enum ZoneType {
        /**
         * Each constant's number is the zone_type value the API sends.
         */
        None(0),
        RewardVideo(9),
        FullscreenInterstitial(10);

        private int value;
        ZoneType(final int i) {
            value = i;
        }

        /**
         * int型の値から変換
         *
         * @param i int型の値
         * @return 広告枠の種類
         */
        public static ZoneType fromValue(final int i) {
            // Linear search over the constants. An unknown number, such as 5, maps to None rather
            // than throwing.
            for (ZoneType zt : ZoneType.values()) {
                if (zt.value == i) {
                    return zt;
                }
            }
            return None;
        }
    }
    
    /**
     * 広告枠の種類（スプラッシュ以外）
     */
    public ZoneType zoneType;

    /**
     * 広告種別
     */
    public String  adType;

    /**
     * 広告ネットワーク
     */
    public ArrayList<AdNetwork> adNetworks;

    /**
     * 広告枠ID
     */
    public int zoneId;

    /**
     * 広告再生制限回数
     */
    public int limit;

    /**
     * 広告再生制限回数リセット時間（分）
     */
    public int resetMinutes;

    /**
     * リワード報酬数
     */
    public double amount;
    
    /**
     * 最終更新日時
     */
    long lastUpdate;

    private int index;

    /**
     * コンストラクタ
     */
    private ZoneInfo(final byte unused) {
        // Defaults: reward video type, an empty network list, and zero for every counter, limit
        // and timestamp.
        this.zoneType = ZoneType.RewardVideo;
        this.adNetworks = new ArrayList<AdNetwork>();
        this.index = 0;
        this.zoneId = 0;
        this.limit = 0;
        this.resetMinutes = 0;
        this.lastUpdate = 0;
    }

    /**
     * コンストラクタ
     *
     */
    public ZoneInfo() {
        // Delegates to the private constructor; the byte argument is not read.
        this((byte)0);
    }

    /**
     * JSON文字列からModelを作成する
     *
     * @param context コンテキスト
     * @param json JSON文字列
     * @return ZoneInfo
     */
    public static ZoneInfo fromJson(Context context, final String json) {
        final SdkLogger logger = SdkLogger.getInstance();
        String key = "";
        // 設定キーの接尾辞に使う広告枠の種類名
        String zoneTypeName = "";
        ZoneInfo info = null;

        // A null or empty string returns null before any preferences are written.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        info = new ZoneInfo();
        try {
            final JSONObject root = new JSONObject(json);
            // A missing or non-array "zones" entry throws JSONException, which leads to a null
            // return.
            final JSONArray zones = root.getJSONArray("zones");

            // An empty zones array returns a ZoneInfo with its default values, not null.
            if (0 < zones.length()) {
                final JSONObject zone = zones.getJSONObject(0);
                // Key order matters here. zoneTypeName is set only once the zone_type key has been
                // read, so a setting that comes before it is saved under the plain key, such as
                // "timeout" rather than "timeout_RewardVideo".
                final Iterator<String> it = zone.keys();
                while (it.hasNext()) {
                    key = it.next();
                    if ("zoneid".equals(key)) {
                        info.zoneId = zone.getInt(key);
                    }
                    // zoneid and zone_type use separate if statements outside the else-if chain
                    // below, so both are checked for every key.
                    if ("zone_type".equals(key)) {
                        info.zoneType = ZoneType.fromValue(zone.getInt(key));
                        zoneTypeName = info.zoneType.toString();
                    }
                    if ("rate".equals(key)) {
                        int rate = zone.getInt(key);
                        // Writing to preferences requires a non-null context whenever the zone
                        // contains rate, preload, timeout or retry.
                        SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (zoneTypeName.isEmpty()) {
                            editor.putInt("show_rate", rate);
                        } else {
                            // For example, rate 50 in a type-10 zone is stored as
                            // show_rate_FullscreenInterstitial = 50.
                            editor.putInt("show_rate" + "_" + zoneTypeName, rate);
                        }
                        // commit() writes synchronously, and each setting is committed on its own.
                        editor.commit();
                    } else if ("limit".equals(key)) {
                        info.limit = zone.getInt(key);
                    } else if ("type".equals(key)) {
                        info.adType = zone.getString(key);
                    } else if ("reset".equals(key)) {
                        info.resetMinutes = zone.getInt(key);
                    } else if ("amount".equals(key)) {
                        info.amount = zone.getDouble(key);
                    } else if ("preload".equals(key)) {
                        boolean state = zone.getBoolean(key);
                        final SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
                        final String prefKey;
                        if (zoneTypeName.isEmpty()) {
                            prefKey = "preload";
                        } else {
                            prefKey = "preload" + "_" + zoneTypeName;
                        }
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(prefKey, state);
                        editor.commit();
                    } else if ("timeout".equals(key)) {
                        int timeout = zone.getInt(key);
                        final SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
                        final String prefKey;
                        if (zoneTypeName.isEmpty()) {
                            prefKey = "timeout";
                        } else {
                            prefKey = "timeout" + "_" + zoneTypeName;
                        }
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(prefKey, timeout);
                        editor.commit();
                    } else if ("retry".equals(key)) {
                        int retry = zone.getInt(key);
                        SharedPreferences prefs = context.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if (zoneTypeName.isEmpty()) {
                            editor.putInt("retry", retry);
                        } else {
                            editor.putInt("retry" + "_" + zoneTypeName, retry);
                        }
                        editor.commit();
                    } else if ("reward_adnws".equals(key)) {
                        AdNetwork.parseAdNetworks(info, zone.getString(key), logger);
                    } else if ("mediation_adnws".equals(key)) {
                        AdNetwork.parseAdNetworks(info, zone.getString(key), logger);
                    }
                } // while
            }
        } catch(JSONException ex) {
            logger.logDebugError("ZoneInfo", "JSONException");
            logger.logException("ZoneInfo", ex);
            info = null;
        }
        return info;
    }
}
