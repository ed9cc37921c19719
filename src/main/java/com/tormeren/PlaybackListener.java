/*
 * Progress listener holding its VideoCreativeView; it defines no callback methods.
 */
package com.tormeren;

final class PlaybackListener implements VideoPlayer.PlayerProgressListener {
    final VideoCreativeView video;

    PlaybackListener(VideoCreativeView video) {
        this.video = video;
    }
}
