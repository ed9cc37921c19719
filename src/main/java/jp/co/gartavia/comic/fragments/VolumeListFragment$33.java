package jp.co.gartavia.comic.fragments;

import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.dialog.OptionDialog;

/**
 * Once an option is chosen, the refresh waits until the ad reload reports ready.
 */
final class VolumeListFragment$33 implements OptionDialog.Listener {
    final VolumeListFragment fragment;

    VolumeListFragment$33(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOptionSelected() {
        ((MainActivity) this.fragment.getActivity()).AdReloadRequest(false, new MainActivity.AdReloadCallback() {
            @Override
            public final void onAdReady() {
                VolumeListFragment.access$7500(VolumeListFragment$33.this.fragment);
                VolumeListFragment.access$2800(VolumeListFragment$33.this.fragment);
                // The third step runs only for store, part-store or charge comics.
                if (VolumeListFragment.isStoreComic || VolumeListFragment.isPartStoreComic || VolumeListFragment.isChargeComic) {
                    VolumeListFragment.access$7600(VolumeListFragment$33.this.fragment);
                }
            }
        });
    }
}
