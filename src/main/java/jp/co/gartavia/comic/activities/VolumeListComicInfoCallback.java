/*
 * Receives the comic info fetch for MainActivity and spreads the result across preferences, the
 * activity's mComicInfo, stored records and VolumeListFragment's static lists and flags. It then
 * counts down a latch that another thread can wait on. The passed activity is used only for
 * mComicInfo and the maintenance screen. Storage goes through the static
 * MainActivity.sCurrentActivity.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

final class VolumeListComicInfoCallback implements Callback {
    final MainActivity activity;
    /**
     * Latch shared with the code that waits for this fetch. This class only ever counts it down,
     * once per callback.
     */
    final CountDownLatch latch;

    VolumeListComicInfoCallback(MainActivity activity, CountDownLatch countDownLatch) {
        this.activity = activity;
        this.latch = countDownLatch;
    }

    /**
     * Applies fetched comic info to ad spot keys, VolumeListFragment's static lists and flags, and
     * stored records. The latch is released on success and on any throwable, so waiters never
     * hang.
     */
    @Override
    public final void onSuccess(Object result) {
        ComicInfo info = (ComicInfo) result;
        Logger2.v("onComplete:" + info);
        try {
            Logger2.d(info.toString());
            Preferences pref = new Preferences(MainActivity.sCurrentActivity);
            // The family-safe flag is overwritten on every successful fetch, so it follows the
            // latest comic loaded.
            pref.putBoolean(R.string.pref_key_family_safe_check, info.mIsFamilySafe);
            // Both spot keys are reset to empty first, so a comic with no matching entry does not
            // keep earlier spots.
            pref.putString(R.string.pref_key_ganma_reader_footer, "");
            pref.putString(R.string.pref_key_ganma_reader_insert, "");
            int i;
            // A null or empty ad list leaves both spot keys empty from the reset above.
            if (info.mComicAdInfoList != null) {
                Logger2.v("comicClient.info mComicAdInfoList:" + info.mComicAdInfoList.size());
                if (info.mComicAdInfoList.size() > 0) {
                    // Only entries with mServiceMediaID 2 count; if several share a position, the
                    // last one wins.
                    for (i = 0; i < info.mComicAdInfoList.size(); i++) {
                        // For entries (2, READER_INSERT, a), (1, READER_FOOTER, b) and (2,
                        // READER_INSERT, c), the insert key ends as c and the footer stays empty,
                        // because b has another media id.
                        if (info.mComicAdInfoList.get(i).mServiceMediaID == 2) {
                            if (info.mComicAdInfoList.get(i).mPosition == AdTypes.AdPosition.READER_INSERT) {
                                pref.putString(R.string.pref_key_ganma_reader_insert, info.mComicAdInfoList.get(i).mSpotId);
                            } else if (info.mComicAdInfoList.get(i).mPosition == AdTypes.AdPosition.READER_FOOTER) {
                                pref.putString(R.string.pref_key_ganma_reader_footer, info.mComicAdInfoList.get(i).mSpotId);
                            }
                        }
                    }
                }
            }
            // Set before the flag checks below, which read the business model through this field.
            this.activity.mComicInfo = info;
            // The comic is stored both through saveComicRealm and through save, before the shared
            // lists are touched. A later failure while filling the lists therefore leaves both
            // records written.
            ComicInfo.saveComicRealm(MainActivity.sCurrentActivity, info);
            // VolumeListFragment reads the category from this record.
            info.save();
            // The shared lists are cleared and refilled in place. A null list in info throws,
            // which skips the remaining steps, but the latch is still released.
            VolumeListFragment.similarComics.clear();
            for (i = 0; i < info.mSimilarComics.size(); i++) {
                VolumeListFragment.similarComics.add(info.mSimilarComics.get(i));
            }
            VolumeListFragment.newComics.clear();
            for (i = 0; i < info.mNewComics.size(); i++) {
                VolumeListFragment.newComics.add(info.mNewComics.get(i));
            }
            // This method only ever sets these flags to true and never clears them.
            if (info.mIsStore) {
                VolumeListFragment.isStoreComic = true;
            }
            // mComicInfo was just set to info, so this null check passes whenever info is
            // non-null.
            if (!(this.activity.mComicInfo == null || this.activity.mComicInfo.mBusinessModel != ComicInfo.BusinessModel.PART_STORE)) {
                VolumeListFragment.isPartStoreComic = true;
            }
            Logger2.d("onComplete comicInfo.BusinessModel:" + info.mBusinessModel);
            // WAIT_FREE maps to isChargeComic, just as PART_STORE maps to isPartStoreComic above.
            if (!(this.activity.mComicInfo == null || this.activity.mComicInfo.mBusinessModel != ComicInfo.BusinessModel.WAIT_FREE)) {
                VolumeListFragment.isChargeComic = true;
            }
            // Reviews are replaced in place, the same way as the similar and new lists.
            VolumeListFragment.dokuhaReviews.clear();
            for (i = 0; i < info.mDokuhaUserReview.size(); i++) {
                VolumeListFragment.dokuhaReviews.add(info.mDokuhaUserReview.get(i));
            }
            Logger2.d("onComplete VolumeInfo.BusinessModel:" + info.mBusinessModel);
            // This loop only logs the index of each volume with mIsReadComicDay set and changes no
            // state.
            for (i = 0; i < info.mVolumeInfos.size(); i++) {
                if (info.mVolumeInfos.get(i).mIsReadComicDay) {
                    Logger2.d("onComplete VolumeInfo.mIsReadComicDay:" + i);
                }
            }
            // Volume records are saved under mComicMasterId, and this happens only after all the
            // shared static state has been updated.
            VolumeInfo.saveVolumeRealm(MainActivity.sCurrentActivity, info.mComicMasterId, info.mVolumeInfos);
            // The count-down at the end of the try and the one in the catch never both run,
            // because the catch is reached only when an earlier step threw.
            this.latch.countDown();
        } catch (Throwable e) {
            Logger2.logException(e);
            this.latch.countDown();
        }
    }

    /**
     * Status 499 opens the maintenance screen with the response body decoded as UTF-8. A
     * VolleyError without networkResponse throws inside the try and is only logged, and finally
     * always releases the latch.
     */
    @Override
    public final void onError(Throwable error) {
        Logger2.v("onError:" + error);
        try {
            if (error instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) error;
                // Only status 499 leads anywhere. Any other status ends with the log line above
                // and the latch release.
                if (volleyError.networkResponse.statusCode == 499) {
                    // Decoding with a charset name can throw UnsupportedEncodingException, which
                    // the catch below also covers.
                    MaintenanceActivity.start(this.activity, new String(volleyError.networkResponse.data, "utf-8"));
                }
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        } finally {
            this.latch.countDown();
        }
    }
}
