/*
 * Tap recorder for the second ad view in the house-ad screen. Like AdActionCallback, it ignores
 * load and generic events and records the comic, volume and URL only on open-URL.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.model.client.AdTracker;
import jp.co.raltato.comic.ad.AdCallback;

final class SubAdActionCallback implements AdCallback {
    final HouseAdActivity activity;
    final long comicId;
    final Long volumeId;

    SubAdActionCallback(HouseAdActivity activity, long comicId, Long volumeId) {
        this.activity = activity;
        this.comicId = comicId;
        this.volumeId = volumeId;
    }

    @Override
    public void onAdEvent() {
    }

    @Override
    public void onAdLoadResult(boolean result) {
    }

    @Override
    public void onAdOpenUrl(String url) {
        // -1 is the value HouseAdActivity reads when the comic id extra is missing, and then no
        // tap is recorded.
        if (comicId!= -1) {
            AdTracker adTracker = new AdTracker();
            adTracker.trackAdTapped(activity, comicId, volumeId, url);
        }
    }
}
