/*
 * Receives the wait-comic lookup result and publishes it through static state. On success the
 * result goes into VolumeListFragment.waitComic, the latch is released, and the charge-movie
 * button may be shown. The same value is then handed to ComicContentManager as the pending comic.
 * On error the static value is cleared and the latch is released.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.raltato.comic.util.Logger2;

/**
 * Callback for the wait-comic lookup. Each path counts the parent latch down, so a waiter is
 * released on success, failure or error.
 */
final class WaitComicInfoCallback implements Callback {
    /**
     * Gives access to the fragment and latch of the listener that started this lookup.
     */
    final WaitComicCreateUserListener parent;

    WaitComicInfoCallback(WaitComicCreateUserListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(Object result) {
        WaitComic waitComic = (WaitComic) result;
        try {
            // The field is static, so the result is visible to every VolumeListFragment, not only
            // this one.
            VolumeListFragment.waitComic = waitComic;
            // The latch is released before any view work, so a waiter is not held up by the button
            // update.
            this.parent.latch.countDown();
            // The button is made visible only when rewards are loaded, a result exists, it allows
            // a charge reward, and the view exists. Nothing here ever hides it.
            if (MainActivity.RewardIsLoad() && VolumeListFragment.waitComic != null && VolumeListFragment.waitComic.isCanShowChargeReward() && this.parent.fragment.chargeMovieButton != null) {
                this.parent.fragment.chargeMovieButton.setVisibility(View.VISIBLE);
            }
        } catch (Throwable throwable) {
            // A failure in the view update is logged and does not stop setPendingComic below.
            Logger2.logException(throwable);
            this.parent.latch.countDown();
        }
        // This runs after the try block, so the pending comic is set even when the view update
        // throws. The value may be null.
        ComicContentManager.setPendingComic(VolumeListFragment.waitComic);
    }

    @Override
    public final void onError(Throwable error) {
        // Clears the shared value so a result from an earlier lookup is not kept.
        VolumeListFragment.waitComic = null;
        this.parent.latch.countDown();
    }
}
