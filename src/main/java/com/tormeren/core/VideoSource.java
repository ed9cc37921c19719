/*
 * Wraps a media path; isValid is false for a null or empty path.
 */
package com.tormeren.core;

/**
 * A resolved media resource: a local file path or a URL.
 */
public class VideoSource {
    public final String path;

    public VideoSource(String path) {
        this.path = path;
    }

    public boolean isValid() {
        return path != null && path.length() > 0;
    }
}
