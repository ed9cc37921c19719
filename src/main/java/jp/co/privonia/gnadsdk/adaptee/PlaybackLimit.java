/*
 * Decides whether an ad zone has reached its playback cap by comparing the zone's limit with the
 * start count that ViewCount keeps in shared preferences. It also stores a random number from 0 to
 * 99, which ApiRequest sends as the ran parameter.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.content.Context;

import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * 再生制限
 */
public final class PlaybackLimit {
    /**
     * ランダム値
     */
    private static int randomValue;

    /**
     * ランダムな値を設定する
     * 
     * @return ランダムな値
     */
    public static int randomize() {
        // Math.random returns a value in [0, 1), so multiplying by 100 and truncating gives an
        // integer from 0 to 99.
        randomValue = (int)(Math.random() * 100);
        return randomValue;
    }

    /**
     * ランダム値を返す
     * 
     * @return ランダムな値
     */
    public static int getRandomValue() {
        return randomValue;
    }

    /**
     * 回数制限チェック
     *
     * @param context コンテキスト
     * @param zoneInfo 広告ゾーン情報
     * @return 回数制限に達した場合は true
     */
    public static boolean isLimitReached(final Context context, final ZoneInfo zoneInfo) {
        SdkLogger logger = SdkLogger.getInstance();

        // Reward video counts are stored under the name "video"; other zone types use their enum
        // name, such as "FullscreenInterstitial".
        final String adType = (zoneInfo.zoneType != ZoneInfo.ZoneType.RewardVideo ? zoneInfo.zoneType.toString() : "video");

        logger.logAtDebug(3, "Term", "View count " + ViewCount.getStartCount(context, adType, zoneInfo.resetMinutes * 60000L));
        logger.logAtDebug(3, "Term", "View limit count " + zoneInfo.limit);
        logger.logAtDebug(3, "Term", "Reset interval of playback limit (minutes) " + zoneInfo.resetMinutes);

        // A limit of 0 means the zone is unlimited, so the stored count is never compared.
        if (0 == zoneInfo.limit) {
            return false;
        }

        // Reset minutes become milliseconds; 30 minutes becomes 1,800,000 ms. With limit 3, a
        // count of 3 or more returns true.
        return (zoneInfo.limit <= ViewCount.getStartCount(context, adType, zoneInfo.resetMinutes * 60000L));
    }
}
