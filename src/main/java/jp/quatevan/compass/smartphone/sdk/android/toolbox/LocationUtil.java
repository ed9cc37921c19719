/*
 * Decides whether a new location fix should replace the current best one, judging first by age
 * within a two-minute window and then by accuracy and provider.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.location.Location;

public class LocationUtil {

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    private static final int LOCATION_STRATEGIES_INTERVAL = 1000 * 60 * 2;

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // 新しい位置情報を現在の位置情報として設定
            return true;
        }

        // 時間差を見る
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // For example, a fix taken 130000 ms after the current one is outside the window and wins
        // at once; one taken 130000 ms before it loses at once, whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > LOCATION_STRATEGIES_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -LOCATION_STRATEGIES_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // 現在の位置情報と新しい位置情報の時間差が一定の時間範囲より大きい時
        if (isSignificantlyNewer) {
            // 新しい位置情報を現在の位置情報として設定
            return true;
        }
        // 現在の位置情報と新しい位置情報の時間差が一定の時間範囲より小さい時
        else if (isSignificantlyOlder) {
            // 現在の位置情報を維持
            return false;
        }

        // 時間差が一定の時間範囲以内の時
        // 精度の差を見る
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius, so a positive delta means the new fix is worse. The int cast
        // truncates: 25.7 - 10.0 gives 15.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // プロバイダが変わったかを見る
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // 最適な現在の位置情報を取得する
        // 現在の位置情報より精度が良い、又は、同じ程度の精度で最新の位置情報の場合
        // 或いは、精度が少しだけ低いが、同じプロバイダで最新の位置情報の場合
        if (isMoreAccurate) {
            // With a delta of 15, a newer fix fails the second test but passes the third if it
            // comes from the same provider, since it is not more than 200 worse.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two null providers count as the same.
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
