/*
 * Reports whether the running Android API level is 18 or higher.
 */
package jp.co.cyberagent.compat;

import android.os.Build;

public final class SdkVersion {

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= 18;
    }
}
