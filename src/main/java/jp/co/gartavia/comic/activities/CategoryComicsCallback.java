/*
 * Receives the result of the category comic search and publishes the comic list and its links into
 * static fields of CategoryListFragment. It counts down the same latch as CategoryBannerCallback.
 * CategoryListWaitRunnable therefore goes on only after both callbacks have reported, whether by
 * success or by error.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.fragments.CategoryListFragment;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.raltato.comic.util.Logger2;

final class CategoryComicsCallback implements Callback {
    final CategoryListActivity activity;
    final CountDownLatch latch;

    CategoryComicsCallback(CategoryListActivity activity, CountDownLatch countDownLatch) {
        this.activity = activity;
        this.latch = countDownLatch;
    }

    /**
     * The results go into static fields of CategoryListFragment, which the fragment reads after
     * the latch opens.
     */
    @Override
    public final void onSuccess(Object object) {
        Comics comics = (Comics) object;
        // Logging comicMasters.size() dereferences the list, so a null comicMasters throws here
        // before any field is set.
        Logger2.d("#CategoryListActivity onComplete comics:" + comics + " " + comics.comicMasters.size());
        CategoryListFragment.comics = comics.comicMasters;
        CategoryListFragment.comicsLinks = comics.comicsLinks;
        // The count-down comes last, so the waiting thread sees the static fields already set.
        this.latch.countDown();
    }

    @Override
    public final void onError(Throwable e) {
        Logger2.d("#CategoryListActivity search onError:" + e);
        // Errors still count down. The screen then shows whatever the static fields held before.
        this.latch.countDown();
    }
}
