/*
 * Runs from the handler that PortalAdInfoCallback posts to, and turns the stored ad infos into
 * MainActivity's ad views. It reads the TOP_FOOTER_BANNER info back from AdInfoDatabase, creates a
 * banner adapter for its ad network and adds the banner view to the static mAdContainer. It then
 * creates the ADGENERATION rectangle exit ad. The back stack depth decides whether the banner
 * stays visible.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;

/**
 * Builds the footer banner, if ad info exists, and always builds the exit ad. It then notifies the
 * reload callback and marks the portal ad as loaded.
 */
final class PortalAdViewsRunnable implements Runnable {
    final PortalAdInfoCallback parent;

    PortalAdViewsRunnable(PortalAdInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // The infos are read back from the database that PortalAdInfoCallback wrote just before
        // posting this runnable.
        final AdInfoDatabase adInfoDB = AdInfoDatabase.with(parent.activity.getApplicationContext());
        ComicAdInfo portalAdInfo = adInfoDB.GetComicAdInfo(AdTypes.AdPosition.TOP_FOOTER_BANNER);
        // Without ad info, the banner container is left untouched, but the exit ad is still
        // created below.
        if (portalAdInfo != null) {
            Logger2.e("portalAdInfo onComplete comicAdInfo != null");
            parent.activity.mBannerAdapter = parent.activity.mAdApplication.createAdapter(portalAdInfo.mAdnet);
            View headerView = parent.activity.mBannerAdapter.createView(MainActivity.sCurrentActivity, portalAdInfo.mSpotId, null);
            // The container is made visible first and may be hidden again just below when
            // fragments are stacked.
            MainActivity.mAdContainer.setVisibility(View.VISIBLE);
            MainActivity.mAdContainer.addView(headerView);
            FragmentManager fm = parent.activity.getSupportFragmentManager();
            // Only a nonzero back stack count is stored, so an earlier stored count is not reset
            // to 0 here.
            if (fm.getBackStackEntryCount() > 0) {
                // For example, with two stacked fragments mBackStackCount becomes 2 and the banner
                // is hidden. With none stacked, an earlier nonzero count still hides it.
                MainActivity.mBackStackCount = fm.getBackStackEntryCount();
            }
            // Hide the banner while a fragment is on the back stack
            if (MainActivity.mBackStackCount > 0) {
                MainActivity.mAdContainer.setVisibility(View.GONE);
            }
        }
        Logger2.e("portalAdInfo onComplete mExitAdView = mExitAdAdapter.onCreateView");
        // The exit ad uses a fixed network and format rather than the stored infos, and its spot
        // id comes from a string resource.
        parent.activity.mExitAdAdapter = parent.activity.mAdApplication.createAdapter(AdTypes.AdNetwork.ADGENERATION);
        parent.activity.mExitAdAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
        parent.activity.mExitAdView = parent.activity.mExitAdAdapter.createView(MainActivity.sCurrentActivity, parent.activity.getString(R.string.ad_adgeneration_exit_interstitial_ad_id), null);
        // This runs only after mExitAdView exists, so listeners can use both ads.
        if (parent.activity.mAdReloadCallback != null) {
            parent.activity.mAdReloadCallback.onAdReady();
        }
        // Cleared last, after both ad views are created.
        parent.activity.mAdReloadCallback = null;
    }

}
