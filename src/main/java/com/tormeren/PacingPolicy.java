/*
 * Maps resource references to files in the cache directory, and decides from what is cached
 * whether an ad can be shown.
 */
package com.tormeren;

import com.tormeren.core.VideoSource;
import com.tormeren.core.model.Ad;

import java.io.File;

/**
 * Pacing check and resolver of resource references to cached files.
 */
class PacingPolicy {
    private final File cacheDir;

    PacingPolicy(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    boolean canShow(Ad ad) {
        // An ad without a video reference passes. One with a reference passes only when that file
        // is already in the cache.
        return ad.videoRef == null || resolve(ad.videoRef) != null;
    }

    /** The cached file of the reference, or null when it is not cached. */
    VideoSource resolve(String ref) {
        if (ref == null) return null;
        File f = new File(cacheDir, ref);
        // A missing file and a directory both give null.
        return f.isFile() ? new VideoSource(f.getPath()) : null;
    }
}
