/*
 * Receives the result of the category banner fetch and publishes the banner list into a static
 * field of CategoryListFragment. It shares one CountDownLatch with CategoryComicsCallback and
 * CategoryListWaitRunnable. Each outcome counts the latch down once, so the waiting runnable adds
 * the fragment only after both fetches have reported.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.fragments.CategoryListFragment;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.raltato.comic.util.Logger2;

final class CategoryBannerCallback implements Callback {
    final CategoryListActivity activity;
    final CountDownLatch latch;

    CategoryBannerCallback(CategoryListActivity activity, CountDownLatch countDownLatch) {
        this.activity = activity;
        this.latch = countDownLatch;
    }

    /**
     * Only the banner list is stored. It is shared through a static field of CategoryListFragment.
     */
    @Override
    public final void onSuccess(Object object) {
        // A result that is not a Comics throws here, before the count-down runs.
        Comics comics = (Comics) object;
        Logger2.d("#categoryBanner onComplete comics:" + comics);
        CategoryListFragment.banners = comics.bannerList;
        // The count-down comes after the assignment so the waiter sees the banners.
        this.latch.countDown();
    }

    @Override
    public final void onError(Throwable e) {
        Logger2.d("#CategoryListActivity categoryBanner onError:" + e);
        // Errors count down too, so a banner failure never stalls the list.
        this.latch.countDown();
    }
}
