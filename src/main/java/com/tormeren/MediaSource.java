/*
 * Holds the network URL that CachingPlayer falls back to.
 */
package com.tormeren;

/** Where a partially cached video is read from: the network URL. */
final class MediaSource {
    final String url;

    MediaSource(String url) {
        this.url = url;
    }
}
