package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.raltato.comic.util.Logger2;

final class MainActivity$44$1 implements Runnable {
    final MainActivity$44 this$1;

    MainActivity$44$1(MainActivity$44 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Runs on the main handler after the latch opens. It takes the store path if either store flag
     * is set, and shows the volume list otherwise.
     */
    @Override
    public final void run() {
        try {
            Logger2.verbose("VolumeListFragment.mStoreComicFlag:" + VolumeListFragment.isStoreComic);
            if (VolumeListFragment.isStoreComic || VolumeListFragment.isPartStoreComic) {
                MainActivity.access$7800(this.this$1.this$0, this.this$1.id);
            } else {
                this.this$1.this$0.showVolumeListFragment2(this.this$1.id);
                MainActivity.access$7000(this.this$1.this$0);
            }
        } catch (IllegalStateException e) {
            Logger2.printStackTrace(e);
            this.this$1.this$0.finish();
        }
    }
}
