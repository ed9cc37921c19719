/*
 * Reads the display size from resource metrics and sizes a disk cache from the total size of the
 * file system holding a directory.
 */
package com.nordelin.common.util;

import android.content.Context;
import android.graphics.Point;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;

public final class DeviceUtils {
    private static final long MIN_DISK_CACHE_SIZE = 30 * 1024 * 1024;
    private static final long MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    private DeviceUtils() {
    }

    /**
     * Screen size in pixels.
     */
    public static Point getDeviceDimensions(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Two percent of the space on the cache's file system, kept between 30 MB and 100 MB.
     */
    public static long diskCacheSizeBytes(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Total blocks times block size, divided by 50: a 16 GiB file system gives about 343
            // MB, cut to 100 MB, and a 1 GiB one gives about 21 MB, raised to 30 MB.
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException e) {
            // keep the minimum
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
