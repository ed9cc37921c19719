/*
 * Collects one page of wait-free comics into the fragment and signals completion through a
 * CountDownLatch shared with MoreWaitComicsRunnable, which waits on the same latch before binding
 * the lists. Each callback path counts the latch down exactly once. A latch sized to the number of
 * pending loads therefore reaches zero whether the loads succeed or fail.
 */
package jp.co.gartavia.comic.fragments;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.raltato.comic.util.Logger2;

final class MoreWaitComicsCallback implements Callback<Comics> {
    final ComicTopFragment fragment;
    /**
     * Shared with the waiting runnable; this callback only counts it down and never waits on it.
     */
    final CountDownLatch latch;

    MoreWaitComicsCallback(ComicTopFragment fragment, CountDownLatch latch) {
        this.fragment = fragment;
        this.latch = latch;
    }

    /**
     * Appends the wait-free comics to the list the fragment already holds instead of replacing it.
     */
    public final void onSuccess(Comics comics) {
        Logger2.d("+portalTopWait onComplete mWaitFreeComics");
        // With free read on, the result is ignored but the latch is still counted down.
        if (!ComicTopFragment.app.isFreeReadEnabled()) {
            Logger2.d("+portalTopWait onComplete mWaitFreeComics comics.comicMasters:" + comics.comicMasters.size());
            for (int i = 0; i < comics.comicMasters.size(); i++) {
                fragment.waitFreeComics.add(comics.comicMasters.get(i));
            }
            // An empty string, never null, marks that there is no next page of wait comics.
            if (comics.waitComicsLinks.mNext != null) {
                // nextWaitUrl is replaced rather than merged, so it always points at the page
                // after the one just appended.
                fragment.nextWaitUrl = comics.waitComicsLinks.mNext;
            } else {
                fragment.nextWaitUrl = "";
            }
            Logger2.d("+portalTopWait onComplete mNextWaitUrl:" + fragment.nextWaitUrl);
        }
        latch.countDown();
    }

    public final void onError(Throwable e) {
        Logger2.logError(e);
        // An error sets the list to null, so binding sees no wait-free data. The latch is counted
        // down here too so the waiter is released.
        fragment.waitFreeComics = null;
        latch.countDown();
        Logger2.d("+ComicTopFragment comicListCallback Error countDown:" + e);
    }
}
