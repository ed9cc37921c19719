/*
 * Keeps a few shared static fields and offers sleep, the blocking pause TimedTask uses between
 * handler-mode runs.
 */
package jp.co.cyberagent.util;

import android.graphics.PointF;
import android.os.PowerManager;

public final class DeviceWakeHelper {

    protected static JsonValue sharedValues = new JsonValue();

    protected static PointF touchPoint = null;

    protected static long lastTime = -1;

    protected static PowerManager.WakeLock wakeLock = null;

    public static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
