/*
 * Static helpers for sharing to the LINE app: one checks whether its package is installed, and the
 * other launches it with a text message URI.
 */
package jp.co.gartavia.comic.sns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class LineShareHelper {

    private LineShareHelper() { }

    /**
     * The package lookup throws NameNotFoundException when the package is absent, and that case is
     * reported as false.
     */
    public static boolean isLineInstalled(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	/**
	 * The text is appended to the URI as given; any failure in parsing or starting the activity
	 * returns false instead of throwing.
	 */
	public static boolean shareText(final Context context, final String text) {
        try {
            context.startActivity(Intent.parseUri("line://msg/text/" + text, Intent.URI_INTENT_SCHEME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
