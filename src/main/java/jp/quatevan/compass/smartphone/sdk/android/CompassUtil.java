/*
 * Static helpers for the ad API response Bundle, where every value is a string under a fixed key,
 * and for the manifest metadata. Responses are classified by key count without the echoed webView
 * key. calcCompassAdSize turns the width and height strings into a dp size: a missing value
 * becomes 1, and zero or scalable means the display area. getDisplayArea measures the decor view
 * minus the padding of the main content, clamps each side to 320–414 dp converted to pixels, and
 * caches the result for later calls that measure a negative size. Spot ID lookup throws
 * CompassSDKRuntimeException when the manifest has no usable value.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

final class CompassUtil {

    private CompassUtil() {
    }

    /**
     * Both bounds are in dp and are multiplied by the density before being compared with pixel
     * sizes.
     */
    private static final int MIN_SIZE = 320;
    private static final int MAX_SIZE = 414;

    /**
     * Compass API response
     */
    static final String COMPASS_RESPONSE_KEY_SPOT = "spot";
    /**
     * Compass API response
     */
     static final String COMPASS_RESPONSE_KEY_IMPTAG = "imptag";
     static final String COMPASS_RESPONSE_KEY_ADTAG = "adtag";
     static final String COMPASS_RESPONSE_KEY_ADDONTAGS = "optionaltags";
     static final String COMPASS_RESPONSE_KEY_DISPLAY = "display";
     static final String COMPASS_RESPONSE_DISPLAY_INLINE = "inline";
     static final String COMPASS_RESPONSE_DISPLAY_INTERSTITIAL = "interstitial";
     static final String COMPASS_RESPONSE_KEY_WIDTH = "width";
     static final String COMPASS_RESPONSE_KEY_HEIGHT = "height";
     /**
      * Rotation interval in whole seconds, read by the inline view's kickRotation.
      */
     static final String COMPASS_RESPONSE_KEY_ROTATION = "rotation";
     /**
      * adKeyCount subtracts this key, so it never counts toward a response shape.
      */
     static final String COMPASS_RESPONSE_KEY_WEBVIEW = "webView";

    /**
     * AndroidManifest.xmlに指定するmetaデータのKEY値
     */
    static final String COMPASS_METADATA_KEY_INLINE_SPOT_ID = "CompassSDKInlineSpotID";
    /**
     * Read by getSpotId when isInline is false.
     */
    static final String COMPASS_METADATA_KEY_INTERSTITIAL_SPOT_ID = "CompassSDKInterstitialSpotID";

    /**
     * 拡大・縮小の可否を表すKEY値
     */
    static final String COMPASS_METADATA_KEY_SCALABLE = "scalable";


    /**
     * 最後に算出した表示領域
     */
    private static Point savePoint;

    /**
     * @return true The result when number of keys is `1` and `spot` is in keys
     */
    static boolean isOnlySpotResponse(Bundle res) {

        // True only for a response holding the spot key and nothing else (the echoed webView aside).
        return adKeyCount(res) == 1 && res.containsKey(COMPASS_RESPONSE_KEY_SPOT);
    }

    /**
     * @return true The result when number of keys is `3` `spot`, `imptag` and `optionaltags` is in keys
     */
    static boolean isNoAdResponse(Bundle res) {

        // Exactly three keys besides the echoed webView; any extra key makes this false.
        return adKeyCount(res) == 3
                && res.containsKey(COMPASS_RESPONSE_KEY_SPOT)
                && res.containsKey(COMPASS_RESPONSE_KEY_IMPTAG)
                && res.containsKey(COMPASS_RESPONSE_KEY_ADDONTAGS);

    }

    /** Number of response keys, not counting the request's webView id that the API echoes. */
    private static int adKeyCount(Bundle res) {
        // Example: {spot, webView} has size 2 and counts as 1, so isOnlySpotResponse is true;
        // {spot} alone also counts as 1.
        return res.containsKey(COMPASS_RESPONSE_KEY_WEBVIEW) ? res.size() - 1 : res.size();
    }

    static boolean isEqualDisplay(Bundle res, String displayType) {
        // isDebug always returns false, so the result depends only on the match. TextUtils.equals
        // handles null, so a response without a display key fails to match.
        return isDebug() || TextUtils.equals(res.getString(COMPASS_RESPONSE_KEY_DISPLAY), displayType);
    }

    static boolean isAdWidthNone(Bundle res) {
        // A missing key and an empty string both count as no width.
        return !res.containsKey(COMPASS_RESPONSE_KEY_WIDTH)
                || TextUtils.isEmpty(res.getString(COMPASS_RESPONSE_KEY_WIDTH));
    }

    static boolean isAdHeightNone(Bundle res) {
        return !res.containsKey(COMPASS_RESPONSE_KEY_HEIGHT)
                || TextUtils.isEmpty(res.getString(COMPASS_RESPONSE_KEY_HEIGHT));
    }

    /**
     * Float.valueOf accepts "0" and "0.0", both of which give true; a non-numeric width throws
     * NumberFormatException.
     */
    static boolean isAdWidthZero(Bundle res) {

        if(isAdWidthNone(res)) {
            return false;
        }
        float value = Float.valueOf(res.getString(COMPASS_RESPONSE_KEY_WIDTH));
        return value == 0;
    }

    static boolean isAdHeightZero(Bundle res) {
        if(isAdHeightNone(res)){
            return false;
        } else {
            float value = Float.valueOf(res.getString(COMPASS_RESPONSE_KEY_HEIGHT));
            return value == 0;
        }
    }

    /**
     * UI表示でScalingFactorを利用して表示サイズを調整する必要があるかどうかを判定します
     * @param res recieve result
     * @return true if scalingFactor is necessary for ad view display
     */
    static boolean isScalable(Bundle res) {
        // Scaling needs a height to scale against, and only the exact string "1" enables it.
        if (isAdHeightNone(res)) {
            return false;
        }
        String scalable = res.getString(COMPASS_METADATA_KEY_SCALABLE);
        return scalable != null && scalable.equals("1");
    }

    /** width & heightに設定された想定画面サイズに対して現状の画面サイズを対比しscalingFactorを算出
     *
     *  ・現状の論理サイズ・向きに対して最適な値(最低dp,最大dp)を算出し設定する
     */
    static float getScalingFactor(Activity activity, Bundle res, float dpi) {
        // The height must be present; a missing width counts as 0, which gives a factor of 1 on
        // that axis. Example in portrait at dpi 2.0 with a 720x828 px area, w 320 and h 480:
        // 828/960 = 0.8625 and 720/640 = 1.125, and the smaller, 0.8625, is returned.
        Point displaySize = getDisplayArea(activity, dpi);
        String heightString = res.getString(CompassUtil.COMPASS_RESPONSE_KEY_HEIGHT);
        String widthString = res.getString(CompassUtil.COMPASS_RESPONSE_KEY_WIDTH);

        float h = Float.valueOf(heightString);
        float w = widthString != null ? Float.valueOf(widthString) : 0;

        Configuration currentConfiguration = activity.getResources().getConfiguration();

        // keep dp proportion & set 大きい方のdpを取得
        displaySize.y = (displaySize.y > (MAX_SIZE * dpi)) ? (int) (MAX_SIZE * dpi) : displaySize.y;   // max
        displaySize.y = (displaySize.y < (MIN_SIZE * dpi)) ? (int) (MIN_SIZE * dpi) : displaySize.y; // min
        displaySize.x = (displaySize.x > (MAX_SIZE * dpi)) ? (int) (MAX_SIZE * dpi) : displaySize.x; // max
        displaySize.x = (displaySize.x < (MIN_SIZE * dpi)) ? (int) (MIN_SIZE * dpi) : displaySize.x; // min

        // Portrait <-> Land : min & maxの表現を切り替え

        float scalingWidth = h != 0 ? (float) displaySize.y / (h * dpi) : 1;
        float scalingHeight = w != 0 ? (float) displaySize.x / (w * dpi) : 1;

        // In landscape the pixel axes swap, so h is compared with the area width and w with the
        // area height.
        if (currentConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scalingWidth = h != 0 ? (float) displaySize.x / (h * dpi) : 1;
            scalingHeight = w != 0 ? (float) displaySize.y / (w * dpi) : 1;
        }

        // The smaller factor is returned so the scaled ad fits on both axes.
        float scalingFactor = (scalingWidth > scalingHeight) ? scalingHeight : scalingWidth;
        return scalingFactor;
    }

    /**
     * @description get the appropriate display size : req[dpi]
     * @param dpi dpi-float - resource access
     * @return appropriated-point - [px]
     */
    private static Point getDisplayArea(Activity activity, float dpi) {

        final Point displaySize = new Point();

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View mainContent = content.getChildAt(0);

        int windowHeight = activity.getWindow().getDecorView().getHeight();  // [px]
        // Width and height are the decor view size minus only the padding of the main content,
        // which must already be laid out and have a first child.
        int windowWidth =  activity.getWindow().getDecorView().getWidth() - mainContent.getPaddingLeft() - mainContent.getPaddingRight(); // [px]
            // 以下絶対にいるものだけ引いている
            windowHeight = windowHeight - mainContent.getPaddingTop() - mainContent.getPaddingBottom(); // [px]

        displaySize.x = windowWidth;
        displaySize.y = windowHeight;

        // サイズが取れないときは前回の値を用いる
        if ((displaySize.x < 0 || displaySize.y < 0) && savePoint != null) {
            displaySize.set(savePoint.x,savePoint.y);
        }

        // keep dp proportion & set 大きい方のdpを取得
        displaySize.y = (displaySize.y > (MAX_SIZE * dpi)) ? (int) ((float) MAX_SIZE * dpi) : displaySize.y;   // max
        displaySize.y = (displaySize.y < (MIN_SIZE * dpi)) ? (int) ((float) MIN_SIZE * dpi) : displaySize.y; // min
        displaySize.x = (displaySize.x > (MAX_SIZE * dpi)) ? (int) ((float) MAX_SIZE * dpi) : displaySize.x; // max
        displaySize.x = (displaySize.x < (MIN_SIZE * dpi)) ? (int) ((float) MIN_SIZE * dpi) : displaySize.x; // min

        // Cached for the next call whose measurement is negative.
        savePoint = displaySize;

        return displaySize;
    }

    /**
     * Returns the ad size in dp. When the width is zero or the response is scalable, the shorter
     * side of the display area is used. For example, a 720x828 px area at dpi 2.0 gives 360 dp. A
     * fixed width such as "320.7" is truncated to 320. The scalable flag affects only the width.
     */
    static Point calcCompassAdSize(Activity activity, Bundle res, float dpi){

        Point size = new Point();
        float value;

        // width
        if (isAdWidthNone(res)) {
            size.x = 1;
        }else if (isAdWidthZero(res) || isScalable(res)) {
             /// 0.現在の画面サイズ(最大／最小における)と同じ
            {
                Point displaySize = getDisplayArea(activity, dpi);

                // Use max area considering the centering on portrait
                if (displaySize.y >= displaySize.x) {
                    size.x = (int) ((float) displaySize.x / dpi);
                } else {
                    size.x = (int) ((float) displaySize.y / dpi);
                }
            }
        }  else {
            // その他
            value = Float.valueOf(res.getString(CompassUtil.COMPASS_RESPONSE_KEY_WIDTH));
            size.x = (int) value;
        }

        // height
        if (isAdHeightNone(res)) {
            size.y = 1;
        } else if (isAdHeightZero(res)) {
            /// 0.現在の画面サイズ(最大／最小における)と同じ
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The height uses the main content's own height minus padding, without the 320–414 dp
            // clamp that applies to the width.
            View mainContent = content.getChildAt(0);

            int windowHeight = mainContent.getHeight();  // [px]

            // 以下絶対にいるものだけ引いている
            windowHeight = windowHeight - mainContent.getPaddingTop() - mainContent.getPaddingBottom();

            size.y = (int) ((float) windowHeight / dpi);

        } else {
            /// その他ここに
            value = Float.valueOf(res.getString(CompassUtil.COMPASS_RESPONSE_KEY_HEIGHT));
            size.y = (int) value;
        }

        return size;
    }

    /**
     * Full size of the default display in pixels, taken from the window manager.
     */
    static Point getDisplaySize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    static String getSpotId(Context context, boolean isInline) throws CompassSDKRuntimeException {

        Bundle metadata = getMetaData(context);

        if (metadata == null) {
            // Thrown when the package's application info cannot be found.
            throw new CompassSDKRuntimeException(context.getString(R.string.compass_error_no_spot_id));
        }

        String spotId = getSpotId(metadata, isInline);

        if (TextUtils.isEmpty(spotId)) {
            // Thrown when the metadata has no value, or an empty value, under the key selected by
            // isInline.
            throw new CompassSDKRuntimeException(context.getString(R.string.compass_error_no_spot_id));
        }

        return spotId;
    }

    static String getSpotId(Bundle metadata, boolean isInline) {

        if (isInline) {
            return metadata.getString(COMPASS_METADATA_KEY_INLINE_SPOT_ID);
        } else {
            return metadata.getString(COMPASS_METADATA_KEY_INTERSTITIAL_SPOT_ID);
        }
    }

    private static Bundle getMetaData(Context context) {

        try {

            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            return info.metaData;

        } catch (PackageManager.NameNotFoundException e) {
            // Returning null lets getSpotId report a missing spot ID instead of propagating
            // NameNotFoundException.
            return null;
        }
    }

    static boolean isDebug() {
        // Constant false, so isEqualDisplay never skips its display-type check.
        return false;
    }
}
