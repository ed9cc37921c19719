/*
 * Immutable value for the shown part of the video. equals and hashCode cover all four fields, so
 * equal values work as map or set keys.
 */
package com.tormeren.common.model.geometry;

/**
 * The part of the video shown in the creative: its size and its offset.
 */
public class VideoSize {
    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;

    public VideoSize(int width, int height, int offsetX, int offsetY) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoSize)) return false;
        VideoSize v = (VideoSize) o;
        return width == v.width && height == v.height && offsetX == v.offsetX && offsetY == v.offsetY;
    }

    @Override
    public int hashCode() {
        // Example: width 1, height 2 and both offsets 0 give ((1*31+2)*31+0)*31+0 = 31713; larger
        // values wrap on overflow.
        return ((width * 31 + height) * 31 + offsetX) * 31 + offsetY;
    }
}
