/*
 * Static helpers that read app and device facts from Android services: the app label, the SIM
 * operator code, the full display size, the advertising id and its limit-ad-tracking flag, and the
 * secure Android id. The class keeps no state and its methods are independent of each other. Both
 * advertising-id methods go through one private wrapper, which turns any failure into null; each
 * of them makes its own lookup call.
 */
package jp.co.privonia.gnadsdk.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * 端末利用関連の機能クラス
 */
public final class DeviceUtils2 {
    /**
     * getAppName
     * @param context context
     * @return appName
     */
    public static String getAppName(Context context ) {
        String appName = "";

        // The lookup below uses this lowercased name, so it finds the package only when its real
        // name has no uppercase letters; otherwise the fallback branch runs.
        String name = context.getPackageName().toLowerCase();

        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = null;
        // A NameNotFoundException leaves ai null, and the name then comes from the last segment of
        // the package name.
        try {
            ai = pm.getApplicationInfo(name, 0);

        } catch (PackageManager.NameNotFoundException e) {

        }

        if (ai != null) {
            appName = pm.getApplicationLabel(ai).toString();
        } else {
            if (name != null && name.length() > 0) {
                // Example: the package "com.example.myapp" gives "myapp"; for a name with no dot,
                // lastIndexOf returns -1 and the whole name is used.
                appName = name.substring(name.lastIndexOf('.') + 1);
            }
        }

        String appName_Encode = "";
        try {
            // The name is URL-encoded as UTF-8, so the label "My App" becomes "My+App"; if
            // encoding fails, the empty string is kept and the method returns "".
            appName_Encode = URLEncoder.encode(appName, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (appName_Encode != null && appName_Encode.length() > 0) {
            return appName_Encode;
        } else {
            return "";
        }

    }

    /**
     * getSimOperatorCode
     * @param context context
     * @return SimOperatorCode
     */
    public static String getSimOperatorCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns the SIM's MCC+MNC digits, which are an empty string when the SIM is not ready.
        return telephonyManager.getSimOperator();
    }

    /**
     * getRealDisplaySize
     * @param context context
     * @return Point
     */
    public static Point getRealDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // The point starts at (0,0) and stays there below API 13 or when reflection fails, because
        // exceptions are only printed.
        Point result = new Point();

        // JELLY_BEAN_MR1(API 17)以上はgetRealSize()でナビゲーションバーやステータスバーまで含めた解像度の取得ができる
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // getRealSize writes directly into result, and its size includes the system bars.
                Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
                mGetRealSize.invoke(display, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // HONEYCOMB_MR2(API 13)以上JELLY_BEAN_MR1(API 17)未満はgetRawWidth() , getRawHeight()を使用する
            try {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");

                // On API 13 to 16 the raw size comes from two methods reached by reflection, and
                // the boxed values are unboxed into result.
                Integer realWidth = (Integer)mGetRawWidth.invoke(display);
                Integer realHeight = (Integer)mGetRawHeight.invoke(display);

                result.set(realWidth.intValue(), realHeight.intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The advertising id, "" when Play services cannot give one.
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        // Both a missing info and a null id give "", so callers never receive null.
        return info == null || info.getId() == null ? "" : info.getId();
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        // This is false whenever the info cannot be obtained, so failure reads as tracking not
        // limited.
        return info != null && info.isLimitAdTrackingEnabled();
    }

    /**
     * Every exception is caught here, including the IllegalStateException that the client throws
     * when called on the main thread, and null is returned instead.
     */
    private static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceId(Activity activity) {
        // This reads ANDROID_ID from secure settings through the activity's ContentResolver.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
