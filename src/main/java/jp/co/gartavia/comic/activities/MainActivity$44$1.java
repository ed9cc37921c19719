/*
 * Runs after the latch opens and shows the volume list for id. Store or part-store comics go
 * through prepareUserAndShowVolumeList; other comics show the fragment directly and switch to view
 * 0.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.raltato.comic.util.Logger2;

final class MainActivity$44$1 implements Runnable {
    final MainActivity$44 this$1;

    MainActivity$44$1(MainActivity$44 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        try {
            Logger2.v("VolumeListFragment.mStoreComicFlag:" + VolumeListFragment.isStoreComic);
            if (VolumeListFragment.isStoreComic || VolumeListFragment.isPartStoreComic) {
                this.this$1.this$0.prepareUserAndShowVolumeList(this.this$1.id);
            } else {
                this.this$1.this$0.showVolumeListFragment(this.this$1.id);
                this.this$1.this$0.switchViews(0);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from either branch is logged and ends the activity.
            Logger2.logException(e);
            this.this$1.this$0.finish();
        }
    }
}
