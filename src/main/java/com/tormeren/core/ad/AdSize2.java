/*
 * Immutable creative size: a named size type, an explicit pixel width and height, and a video
 * flag. Nothing here checks that the numbers match the type.
 */
package com.tormeren.core.ad;

/**
 * Creative size.
 */
public class AdSize2 {
    public enum AdSizeType {
        W320_H180, W640_H360, W300_H250, W600_H500, FREE_SIZE
    }

    public final AdSizeType type;
    public final int width;
    public final int height;
    private final boolean video;

    public AdSize2(AdSizeType type, int width, int height, boolean video) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }
}
