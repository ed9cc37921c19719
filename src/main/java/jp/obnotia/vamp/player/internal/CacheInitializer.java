/*
 * Places movie downloads in a "vamp" folder under the application's cache directory and makes sure
 * it is writable before AdPlayer writes there.
 */
package jp.obnotia.vamp.player.internal;

import android.content.Context;

import java.io.File;

/**
 * The disk cache that holds downloaded movie files.
 */
public final class CacheInitializer {
    private CacheInitializer() {
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "vamp");
    }

    /** Creates the cache folder; false when it cannot be written. */
    public static boolean initializeDiskCache(Context context) {
        File dir = getCacheDir(context);
        // An existing directory is reused; otherwise mkdirs must succeed. Either way it must also
        // be writable, or the result is false.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
