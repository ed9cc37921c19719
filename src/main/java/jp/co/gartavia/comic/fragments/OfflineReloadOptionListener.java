/*
 * Reacts to an option picked in the offline dialog by asking MainActivity to reload ads. Once they
 * report ready, it rebinds the volume list fragment's ads, comic info and purchases, in that
 * order.
 */
package jp.co.gartavia.comic.fragments;

import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.dialog.OptionDialog;

/**
 * Once an option is chosen, the refresh waits until the ad reload reports ready.
 */
final class OfflineReloadOptionListener implements OptionDialog.Listener {
    final VolumeListFragment fragment;

    OfflineReloadOptionListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOptionSelected() {
        ((MainActivity) this.fragment.getActivity()).AdReloadRequest(false, new MainActivity.AdReloadCallback() {
            @Override
            public final void onAdReady() {
                OfflineReloadOptionListener.this.fragment.reloadAds();
                OfflineReloadOptionListener.this.fragment.bindComicInfo();
                // The third step runs only for store, part-store or charge comics.
                if (VolumeListFragment.isStoreComic || VolumeListFragment.isPartStoreComic || VolumeListFragment.isChargeComic) {
                    OfflineReloadOptionListener.this.fragment.refreshPurchasedComics();
                }
            }
        });
    }
}
