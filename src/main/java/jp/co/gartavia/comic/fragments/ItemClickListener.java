/*
 * Handles taps on lists built by ScreenUpdateRunnable. It reaches the fragment through that
 * runnable and opens a comic in the same way as ComicListRunnable's inline listener: records
 * history by business model, then sends the volume command URI.
 */
package jp.co.gartavia.comic.fragments;

import android.net.Uri;

import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.RecyclerItemClickListener;

final class ItemClickListener implements RecyclerItemClickListener.ItemClickCallback {
    final ScreenUpdateRunnable screenUpdate;

    ItemClickListener(ScreenUpdateRunnable screenUpdate) {
        this.screenUpdate = screenUpdate;
    }

    @Override
    public void onItemClick(int position) {
        Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ")");
        // Only view type 3 rows are comics, so the cast below is limited to them.
        if (screenUpdate.fragment.comicAdapter.getItemViewType(position) == 3) {
            Comic item = (Comic) screenUpdate.fragment.comicAdapter.getItemAt(position);

            // Store, rental and store-both comics are saved to the store history, others to the
            // regular history. All of them are then saved to the combined history before
            // navigation.
            if (item.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                || item.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                || item.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                Comic.saveHistoryStoreComicRealm(screenUpdate.fragment.getActivity(), item);
            } else {
                Comic.saveHistoryComicRealm(screenUpdate.fragment.getActivity(), item);
            }
            Comic.saveHistoryBothComicRealm(screenUpdate.fragment.getActivity(), item);

            screenUpdate.fragment.commandListener.onCommand(Uri.parse(ComicContentManager.getVolumeCommandUri(screenUpdate.fragment.getActivity(), item.mComicMasterId)));
        }
    }
}
