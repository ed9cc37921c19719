/*
 * Models one comic volume and keeps it in sync with the local Realm store, where each row is keyed
 * by the "comicId" column. Server JSON enters through the nested Builder, stored rows come back
 * through ConvertToVolume, and the static save methods upsert by comicId. The list overload also
 * deletes stored rows that the incoming list no longer contains. Release and rental decisions
 * combine a volume's fields with its parent comic's business model and the current clock. New rows
 * take sequential ids from a preferences counter, but only after SetActivity has supplied an
 * Activity.
 */
package jp.co.gartavia.comic.model.dto;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.Volume;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class VolumeInfo implements ListableItem {
    /**
     * Download and progress flags are single bits: 0x1, 0x2, 0x4, 0x8, 0x10 and 0x20 in the low
     * byte, plus reading flags 0x100, 0x200 and 0x1000 declared further down, so one int can hold
     * several at once for isBitOn to test. STATE_UNREAD and STATE_NON are both zero.
     */
    public static final int STATE_UNREAD = 0;
    public static final int STATE_DONWLOADING = 0x1;
    public static final int STATE_UNPACKING = 0x1 << 1;
    public static final int STATE_EXIST = 0x1 << 2;
    public static final int STATE_WAITING = 0x1 << 4;
    public static final int STATE_EXIST_EXTRA = 0x1 << 5;
    public static final int STATE_ERROR = 0x1 << 3;
    public static final int STATE_NON = 0x0;
    /**
     * Groups volumes under one comic. loadVolumeRealmList and the list overload of saveVolumeRealm
     * query the "comicMasterId" column with it, and isStoreComic and getReleaseStatus use it to
     * look up the parent ComicInfo.
     */
    public long mComicMasterId;
    /**
     * -1 means no local id yet. The update branches of the save methods skip writing the id when
     * it is -1, so a stored id survives a save from a freshly built object.
     */
    public long mVolumeDataId = -1;
    /**
     * Key for every single-row lookup and upsert in this class, matched against the "comicId"
     * column.
     */
    public long mComicId;
    public int mVolume;
    public String mVolumeName;
    public String mVolumeDescription;
    public String mUniqId;
    /**
     * Stays null when the server sent no date or one that failed to parse; getReleaseStatus
     * reports an unread volume with a null date as NOT_RELEASE.
     */
    public Date mReleaseDate;
    public Date mEarlyReleaseDate;
    public long mZipSize;
    public boolean mIsPublish;
    public int mDownloadState = 0;
    public static final int STATE_READING = 0x1 << 8;
    public static final int STATE_READED = 0x1 << 9;
    public static final int STATE_OVERDUE = 0x1 << 12;
    /**
     * getReleaseStatus compares this to STATE_UNREAD for exact equality, so any set bit at all
     * sends a volume down its non-unread branch.
     */
    public int mState = STATE_UNREAD;
    /**
     * getReleaseStatus reads only the two origin values, and only to test whether either one is
     * above zero.
     */
    public double mPoint;
    public double mOriginPoint;
    public double mRentalPoint;
    public double mOriginRentalPoint;
    public boolean mIsStoreCampaign;
    public boolean mIsRentalCampaign;
    /**
     * Filled only by Builder.build. Neither purchase flag is written to or read from Realm, so
     * objects from ConvertToVolume always carry false here.
     */
    public boolean mIsPurchase;
    public boolean mIsStorePurchase;
    public boolean mIsHideableAd;

    public long mLastPagePosition = 0;
    /**
     * -1 until a stored or caller-supplied direction replaces it; the save methods copy it through
     * unchanged.
     */
    public int mPageDirection = -1;
    /**
     * In getReleaseStatus this flag, together with a positive origin point, separates WAIT_FREE
     * from STORE for wait-free comics.
     */
    public boolean mIsReadComicDay = false;

    /**
     * Static and shared by every instance. It is used only to open Preferences when a new row
     * needs an id from the counter; while it is null, new rows keep the caller's mVolumeDataId.
     */
    private static Activity mActivity;

    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getType() {
        // Returns the same fixed constant for every instance.
        return 7;
    }

    /**
     * Returns true only when the parent comic exists and its model is STORE, RENTAL, STORE_BOTH or
     * PART_STORE. A missing comic or any other model, WAIT_FREE included, gives false.
     */
    public boolean isStoreComic(Context context) {
        ComicInfo comic = ComicInfo.loadComicRealmByComicMasterId(context, mComicMasterId);
        if (comic == null) {
            return false;
        } else {
            if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE ||
                    comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL ||
                    comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH ||
                    comic.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses a status from mState, the parent comic's business model, the release dates, the
     * origin points and mIsReadComicDay. The comic is loaded once per call, and dates are compared
     * with the current time at the moment of each check.
     */
    public ReleaseStatus getReleaseStatus(Context context) {
        int state = mState;
        ComicInfo comic = ComicInfo.loadComicRealmByComicMasterId(context, mComicMasterId);

        // An unread volume with no parent comic on record is treated as downloadable without
        // looking at any date.
        if ((state == STATE_UNREAD) && (comic == null)) {
            return ReleaseStatus.DOWNLOAD_ENABLE;
        }
        if ((state == STATE_UNREAD) && (comic != null)) {
            if (mReleaseDate == null) {
                return ReleaseStatus.NOT_RELEASE;
            } else if ((comic.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) && (mEarlyReleaseDate != null)) {
                Date now = new Date();
                int result = mReleaseDate.compareTo(now);
                int result_early_date = mEarlyReleaseDate.compareTo(now);

                if ((result_early_date > 0) && (result > 0)) {
                    return ReleaseStatus.NOT_RELEASE;
                } else if ((result_early_date <= 0) && (result > 0)) {
                    return ReleaseStatus.STORE;
                }
            }
            final Date now = new Date();
            // mReleaseDate is known to be non-null here, because the null case returned above.
            if (mReleaseDate.compareTo(now) > 0) {
                return ReleaseStatus.NOT_RELEASE;
            } else if ((comic.mBusinessModel == ComicInfo.BusinessModel.STORE) ||
                    (comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL) ||
                    (comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH)) {
                return ReleaseStatus.STORE;
            }else if(comic.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE){
                if ((mIsReadComicDay) && ((mOriginPoint > 0) || (mOriginRentalPoint > 0))){
                    return ReleaseStatus.WAIT_FREE;
                }else if((mOriginPoint > 0) || (mOriginRentalPoint > 0)){
                    return ReleaseStatus.STORE;
                }else{
                    return ReleaseStatus.DOWNLOAD_ENABLE;
                }

            } else {
                return ReleaseStatus.DOWNLOAD_ENABLE;
            }
        } else if((comic.mBusinessModel == ComicInfo.BusinessModel.STORE) ||
                (comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL) ||
                (comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH)) {
            return ReleaseStatus.STORE;
        }else if(comic.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE){
            if ((mIsReadComicDay) && ((mOriginPoint > 0) || (mOriginRentalPoint > 0))){
                return ReleaseStatus.WAIT_FREE;
            }else if((mOriginPoint > 0) || (mOriginRentalPoint > 0)){
                return ReleaseStatus.STORE;
            }else{
                return ReleaseStatus.ETCETRA;
            }

        } else {
            // All other models land here for non-unread volumes, PART_STORE included.
            return ReleaseStatus.ETCETRA;
        }
    }

    /**
     * True only when every bit of the mask is set. For example, state 0x300 with bit 0x100 gives
     * 0x300 & 0x100 = 0x100, so true. Passing bit 0, as STATE_UNREAD or STATE_NON, always returns
     * true.
     */
    public static boolean isBitOn(int bit, int state) {
        if ((state & bit) == bit) {
            return true;
        }
        return false;
    }

    /**
     * Returns true while the first stored row with this volume's comicId was rented less than two
     * hours ago. No row, or a first row with no rental date, gives false.
     */
    public static boolean rentalCheckVolumeRealm(Context context, VolumeInfo volume) {
        Logger2.e(" VolumeRealm rentalCheckVolumeRealm");
        Realm realm = RealmManager.getRealm(context);

        RealmQuery<VolumeRealm> query = realm.where(VolumeRealm.class);
        RealmResults<VolumeRealm> results = query.findAll();
        // The equalTo call narrows the same query object, and only these filtered results are used
        // afterwards.
        results = query.equalTo("comicId", volume.mComicId).findAll();
        Logger2.e(" VolumeRealm rentalCheckVolumeRealm result.size():" + results.size());
        if (results.size() > 0) {
            Iterator<VolumeRealm> iterator = results.iterator();
            while (iterator.hasNext()) {
                VolumeRealm volumeRealm = iterator.next();

                Logger2.e(" VolumeRealm rentalCheckVolumeRealm volumeRealm.getRentalDate()");
                
               // The first row decides the answer: a null rental date returns false at once,
               // without looking at later rows.
               if (volumeRealm.getRentalDate() == null) {
                    return false;
                }

                Date rentalDate = volumeRealm.getRentalDate();
                Date nowDate = new Date(System.currentTimeMillis());
                // elapsed time since the rental date, in hours
                long dayDiff = ((nowDate.getTime() - rentalDate.getTime()) / (1000 * 60 * 60));
                Logger2.e(" VolumeRealm rentalCheckVolumeRealm dayDiff:" + dayDiff);
                
                // The integer division truncates. A rental 90 minutes old gives 5,400,000 /
                // 3,600,000 = 1, which is true. One 150 minutes old gives 2, which is false. A
                // rental date in the future gives a negative value, which also counts as true.
                if (dayDiff < 2) {
                    return true;
                }
                
                // Only the first matching row is ever examined.
                break;
            }
        }

        return false;
    }
    
    /**
     * Upserts the row for volume.mComicId like saveVolumeRealm, but takes comicMasterId from the
     * volume and stamps the current time as the rental date, which rentalCheckVolumeRealm then
     * measures against.
     */
    public static void rentalUpdateVolumeRealm(Context context, VolumeInfo volume) {
        Logger2.e(" VolumeRealm rentalUpdateVolumeRealm");
        Realm realm = RealmManager.getRealm(context);

        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).findAll();
        realmResults = realm.where(VolumeRealm.class).equalTo("comicId", volume.mComicId).findAll();
        Logger2.e(" VolumeRealm result.size():" + realmResults.size() + " volume.mComicId:" + volume.mComicId);
        if (realmResults.size() > 0) {
            Iterator<VolumeRealm> iterator = realmResults.iterator();
            // The transaction opens before the loop and is committed inside its first pass,
            // followed by break, so exactly one matching row is updated per call.
            realm.beginTransaction();
            while (iterator.hasNext()) {
                VolumeRealm volumeRealm = iterator.next();
                Logger2.e(" VolumeRealm rentalUpdateVolumeRealm setVolumeDataId:" + volume.mVolumeDataId);
                // Keeps the stored id when the incoming object has none (-1).
                if(volume.mVolumeDataId != -1){
                    volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                }
                volumeRealm.setComicMasterId(volume.mComicMasterId);
                volumeRealm.setComicId(volume.mComicId);

                volumeRealm.setVolume(volume.mVolume);
                volumeRealm.setVolumeName(volume.mVolumeName);
                volumeRealm.setVolumeDescription(volume.mVolumeDescription);
                volumeRealm.setUniqId(volume.mUniqId);
                volumeRealm.setReleaseDate(volume.mReleaseDate);
                volumeRealm.setZipSize(volume.mZipSize);
                volumeRealm.setIsPublish(volume.mIsPublish);
                volumeRealm.setDownloadState(volume.mDownloadState);
                volumeRealm.setState(volume.mState);
                volumeRealm.setPoint(volume.mPoint);
                volumeRealm.setOriginPoint(volume.mOriginPoint);
                volumeRealm.setRentalPoint(volume.mRentalPoint);
                volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
                volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
                volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
                volumeRealm.setIsHideableAd(volume.mIsHideableAd);
                // Rental time is always reset to now on update, which restarts the two-hour
                // window.
                volumeRealm.setRentalDate(new Date(System.currentTimeMillis()));
                volumeRealm.setLastPagePosition(volume.mLastPagePosition);
                volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
                volumeRealm.setPageDirection(volume.mPageDirection);
                volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
                realm.commitTransaction();
                break;
            }
        } else {
            // No row has this comicId, so a new one is created inside a fresh transaction.
            realm.beginTransaction();
            VolumeRealm volumeRealm = realm.createObject(VolumeRealm.class);

            // The counter is read, incremented and written back. A stored count of 41 gives the
            // new row id 42 and leaves 42 in preferences.
            if(mActivity != null) {
                Preferences prefs = new Preferences(mActivity);
                int volumeDataCount = prefs.getInt(R.string.pref_key_volume_data_count, 0);
                volumeDataCount ++;
                volumeRealm.setVolumeDataId(volumeDataCount);
                Logger2.e(" VolumeRealm rentalUpdateVolumeRealm setVolumeDataId:" + volumeDataCount);
                prefs.putInt(R.string.pref_key_volume_data_count, volumeDataCount);
            } else {
                // Without an Activity no counter is available, so the caller's id is used as is,
                // which is -1 for Builder output.
                volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                Logger2.e(" VolumeRealm rentalUpdateVolumeRealm setVolumeDataId:-1");
            }
            volumeRealm.setComicMasterId(volume.mComicMasterId);
            volumeRealm.setComicId(volume.mComicId);

            volumeRealm.setVolume(volume.mVolume);
            volumeRealm.setVolumeName(volume.mVolumeName);
            volumeRealm.setVolumeDescription(volume.mVolumeDescription);
            volumeRealm.setUniqId(volume.mUniqId);
            volumeRealm.setReleaseDate(volume.mReleaseDate);
            volumeRealm.setIsPublish(volume.mIsPublish);
            volumeRealm.setDownloadState(volume.mDownloadState);
            volumeRealm.setState(volume.mState);
            volumeRealm.setPoint(volume.mPoint);
            volumeRealm.setOriginPoint(volume.mOriginPoint);
            volumeRealm.setRentalPoint(volume.mRentalPoint);
            volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
            volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
            volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
            volumeRealm.setIsHideableAd(volume.mIsHideableAd);
            volumeRealm.setRentalDate(new Date(System.currentTimeMillis()));
            volumeRealm.setLastPagePosition(volume.mLastPagePosition);
            volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
            volumeRealm.setPageDirection(volume.mPageDirection);
            volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
            realm.commitTransaction();

        }
    }

    /**
     * Upserts one volume keyed by comicId without touching the rental date. The comicMasterId
     * argument, not the volume's own field, is written on both the update and the create path.
     */
    public static void saveVolumeRealm(Context context, long comicMasterId, VolumeInfo volume) {
        Logger2.e(" VolumeRealm saveVolumeRealm　volume.mState:" + volume.mState);
        Realm realm = RealmManager.getRealm(context);

        realm.where(VolumeRealm.class);
        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).equalTo("comicId", volume.mComicId).findAll();
        Logger2.e(" VolumeRealm saveVolumeRealm　result:" + realmResults.size());
        if (realmResults.size() > 0) {
            Iterator<VolumeRealm> iterator = realmResults.iterator();
            realm.beginTransaction();
            while (iterator.hasNext()) {
                VolumeRealm volumeRealm = iterator.next();

                Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:" + volume.mVolumeDataId);
                // As in the rental update, -1 leaves the existing id in place.
                if(volume.mVolumeDataId != -1){
                    volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                }
                volumeRealm.setComicMasterId(comicMasterId);
                volumeRealm.setComicId(volume.mComicId);

                volumeRealm.setVolume(volume.mVolume);
                volumeRealm.setVolumeName(volume.mVolumeName);
                volumeRealm.setVolumeDescription(volume.mVolumeDescription);
                volumeRealm.setUniqId(volume.mUniqId);
                volumeRealm.setReleaseDate(volume.mReleaseDate);
                volumeRealm.setZipSize(volume.mZipSize);
                volumeRealm.setIsPublish(volume.mIsPublish);
                volumeRealm.setDownloadState(volume.mDownloadState);
                volumeRealm.setState(volume.mState);
                volumeRealm.setPoint(volume.mPoint);
                volumeRealm.setOriginPoint(volume.mOriginPoint);
                volumeRealm.setRentalPoint(volume.mRentalPoint);
                volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
                volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
                volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
                volumeRealm.setLastPagePosition(volume.mLastPagePosition);
                volumeRealm.setIsHideableAd(volume.mIsHideableAd);
                volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
                volumeRealm.setPageDirection(volume.mPageDirection);
                volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
                realm.commitTransaction();
                break;
            }
        } else {
            // The create path uses the same id allocation as rentalUpdateVolumeRealm and copies
            // every field, including zip size.
            realm.beginTransaction();
            VolumeRealm volumeRealm = realm.createObject(VolumeRealm.class);

            if(mActivity != null) {
                Preferences prefs = new Preferences(mActivity);
                int volumeDataCount = prefs.getInt(R.string.pref_key_volume_data_count, 0);
                volumeDataCount ++;
                volumeRealm.setVolumeDataId(volumeDataCount);
                Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:" + volumeDataCount);
                prefs.putInt(R.string.pref_key_volume_data_count, volumeDataCount);
            } else {
                volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:-1");
            }
            volumeRealm.setComicMasterId(comicMasterId);
            volumeRealm.setComicId(volume.mComicId);

            volumeRealm.setVolume(volume.mVolume);
            volumeRealm.setVolumeName(volume.mVolumeName);
            volumeRealm.setVolumeDescription(volume.mVolumeDescription);
            volumeRealm.setUniqId(volume.mUniqId);
            volumeRealm.setReleaseDate(volume.mReleaseDate);
            volumeRealm.setZipSize(volume.mZipSize);
            volumeRealm.setIsPublish(volume.mIsPublish);
            volumeRealm.setDownloadState(volume.mDownloadState);
            volumeRealm.setState(volume.mState);
            volumeRealm.setPoint(volume.mPoint);
            volumeRealm.setOriginPoint(volume.mOriginPoint);
            volumeRealm.setRentalPoint(volume.mRentalPoint);
            volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
            volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
            volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
            volumeRealm.setLastPagePosition(volume.mLastPagePosition);
            volumeRealm.setIsHideableAd(volume.mIsHideableAd);
            volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
            volumeRealm.setPageDirection(volume.mPageDirection);
            volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
            realm.commitTransaction();

        }
    }

    /**
     * Stores a Volume model under comicId = volume.serverVolumeId. Name and description are blank,
     * the publish flag and download state are cleared, and both rental points are set to -1.
     */
    public static void saveVolumeRealm(Context context, long comicMasterId, Volume volume) {
        Logger2.e(" VolumeRealm saveVolumeRealm　volume.mState:" + volume.downloadState);
        Realm realm = RealmManager.getRealm(context);

        realm.where(VolumeRealm.class);
        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).equalTo("comicId", volume.serverVolumeId).findAll();
        Logger2.e(" VolumeRealm saveVolumeRealm　getServerVolumeId:" + volume.serverVolumeId + " result:" +
                realmResults.size());
        if (realmResults.size() > 0) {
            Iterator<VolumeRealm> iterator = realmResults.iterator();
            realm.beginTransaction();
            while (iterator.hasNext()) {
                VolumeRealm volumeRealm = iterator.next();
                Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:" + volume.volumeId);
                // Unlike the VolumeInfo overloads, this always overwrites the id with
                // volume.volumeId, and the create path never touches the preferences counter.
                volumeRealm.setVolumeDataId(volume.volumeId);
                volumeRealm.setComicMasterId(comicMasterId);
                volumeRealm.setComicId(volume.serverVolumeId);

                volumeRealm.setVolume(volume.volumeNumber);
                volumeRealm.setVolumeName("");
                volumeRealm.setVolumeDescription("");
                volumeRealm.setUniqId(volume.volumeUuid);
                volumeRealm.setReleaseDate(volume.releaseDate);
                volumeRealm.setIsPublish(false);
                volumeRealm.setDownloadState(0);
                // Only the three reading flags survive from volume.downloadState. For example,
                // 0x305 (0x300 | 0x4 | 0x1) masks down to 0x300, dropping the download bits
                // because download state is stored separately as 0.
                int state = 0;
                state = state | (volume.downloadState & STATE_READING);
                state = state | (volume.downloadState & STATE_READED);
                state = state | (volume.downloadState & STATE_OVERDUE);
                volumeRealm.setState(state);
                volumeRealm.setPoint(volume.point);
                volumeRealm.setOriginPoint(volume.originPoint);
                volumeRealm.setRentalPoint(-1);
                volumeRealm.setOriginRentalPoint(-1);
                volumeRealm.setIsStoreCampaign(false);
                volumeRealm.setLastPagePosition(volume.lastPage);
                realm.commitTransaction();
                break;
            }
        } else {
            realm.beginTransaction();
            VolumeRealm volumeRealm = realm.createObject(VolumeRealm.class);

            Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:" + volume.volumeId);
            volumeRealm.setVolumeDataId(volume.volumeId);
            volumeRealm.setComicMasterId(comicMasterId);
            volumeRealm.setComicId(volume.serverVolumeId);

            volumeRealm.setVolume(volume.volumeNumber);
            volumeRealm.setVolumeName("");
            volumeRealm.setVolumeDescription("");
            volumeRealm.setUniqId(volume.volumeUuid);
            volumeRealm.setReleaseDate(volume.releaseDate);
            volumeRealm.setIsPublish(false);
            volumeRealm.setDownloadState(0);
            int state = 0;
            state = state | (volume.downloadState & STATE_READING);
            state = state | (volume.downloadState & STATE_READED);
            state = state | (volume.downloadState & STATE_OVERDUE);
            volumeRealm.setState(state);
            volumeRealm.setPoint(volume.point);
            volumeRealm.setOriginPoint(volume.originPoint);
            volumeRealm.setRentalPoint(-1);
            volumeRealm.setOriginRentalPoint(-1);
            volumeRealm.setIsStoreCampaign(false);
            volumeRealm.setLastPagePosition(volume.lastPage);
            realm.commitTransaction();

        }
    }

    /**
     * Synchronises every stored row of one comic with the given list. Matching rows are updated,
     * missing ones are created, and rows stored under this comicMasterId whose comicId is not in
     * the list are deleted. With stored ids 10, 11 and 12 and incoming 11, 12 and 13: rows 11 and
     * 12 are updated, 13 is created and 10 is deleted. An empty list deletes them all.
     */
    public static void saveVolumeRealm(Context context, long comicMasterId, List<VolumeInfo> volumes) {
        Logger2.e(" VolumeRealm saveVolumeRealm comicMasterId:" + comicMasterId + " volumes.size:" + volumes.size());
        Realm realm = RealmManager.getRealm(context);

        List<VolumeInfo> relamVolumes = new ArrayList<VolumeInfo>();
        // Snapshots the current rows before any write. This copy becomes the deletion candidate
        // list, so it must be taken before the loop adds new rows.
        RealmResults<VolumeRealm> getRealmResults = realm.where(VolumeRealm.class).equalTo("comicMasterId",
                comicMasterId).findAll().sort("volume", Sort.ASCENDING);

        if(getRealmResults.size() > 0) {
            Iterator<VolumeRealm> getIterator = getRealmResults.iterator();
            while (getIterator.hasNext()) {
                VolumeRealm volumeRealm = getIterator.next();
                relamVolumes.add(ConvertToVolume(volumeRealm));
            }
        }

        Logger2.e(" VolumeRealm saveVolumeRealm comicMasterId:" + comicMasterId + " relamVolumes.size:" +
                relamVolumes.size());

        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).findAll();
        Iterator<VolumeInfo> iterator = volumes.iterator();
        while (iterator.hasNext()){
            VolumeInfo volume = iterator.next();
            realmResults = realm.where(VolumeRealm.class).equalTo("comicId", volume.mComicId).findAll();
            Logger2.e(" VolumeRealm result.size():" + realmResults.size() + " volume.mComicId:" + volume.mComicId +
                " volume.mState:" + volume.mState);
            if (realmResults.size() > 0) {
                Iterator<VolumeRealm> subIterator = realmResults.iterator();
                realm.beginTransaction();
                while (subIterator.hasNext()) {
                    VolumeRealm volumeRealm = subIterator.next();

                    if(volume.mVolumeDataId != -1){
                        volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                    }
                    volumeRealm.setComicMasterId(comicMasterId);

                    // The update writes catalogue fields only. Volume number, download state,
                    // mState, last page position and page direction keep their stored values.
                    volumeRealm.setVolumeName(volume.mVolumeName);
                    volumeRealm.setVolumeDescription(volume.mVolumeDescription);
                    volumeRealm.setUniqId(volume.mUniqId);
                    volumeRealm.setReleaseDate(volume.mReleaseDate);
                    volumeRealm.setZipSize(volume.mZipSize);
                    volumeRealm.setIsPublish(volume.mIsPublish);
                    volumeRealm.setPoint(volume.mPoint);
                    volumeRealm.setOriginPoint(volume.mOriginPoint);
                    volumeRealm.setRentalPoint(volume.mRentalPoint);
                    volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
                    volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
                    volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
                    volumeRealm.setIsHideableAd(volume.mIsHideableAd);
                    volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
                    volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
                    realm.commitTransaction();

                    // Removes the matched comicId from the candidates so it survives the deletion
                    // pass. Breaking right after remove keeps the iterator from being used on the
                    // changed list.
                    Iterator<VolumeInfo> iterator1 = relamVolumes.iterator();
                    while (iterator1.hasNext()) {
                        VolumeInfo relamVolume = iterator1.next();
                        if (relamVolume.mComicId == volume.mComicId) {
                            Logger2.e(" VolumeRealm saveVolumeRealm relamVolume:" + relamVolume.mComicId + " " +
                                    "volume:" + volume.mComicId);
                            relamVolumes.remove(relamVolume);
                            break;
                        }
                    }

                    // Only the first row for a comicId is updated, and its transaction has already
                    // been committed.
                    break;
                }
            } else {
                // Creation copies every field, progress included, and takes an id the same way as
                // the single-volume save.
                realm.beginTransaction();
                VolumeRealm volumeRealm = realm.createObject(VolumeRealm.class);

                if(mActivity != null) {
                    Preferences prefs = new Preferences(mActivity);
                    int volumeDataCount = prefs.getInt(R.string.pref_key_volume_data_count, 0);
                    volumeDataCount ++;
                    volumeRealm.setVolumeDataId(volumeDataCount);
                    Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:" + volumeDataCount);
                    prefs.putInt(R.string.pref_key_volume_data_count, volumeDataCount);
                } else {
                        volumeRealm.setVolumeDataId(volume.mVolumeDataId);
                    Logger2.e(" VolumeRealm saveVolumeRealm setVolumeDataId:-1");
                }
                volumeRealm.setComicMasterId(comicMasterId);
                volumeRealm.setComicId(volume.mComicId);

                volumeRealm.setVolume(volume.mVolume);
                volumeRealm.setVolumeName(volume.mVolumeName);
                volumeRealm.setVolumeDescription(volume.mVolumeDescription);
                volumeRealm.setUniqId(volume.mUniqId);
                volumeRealm.setReleaseDate(volume.mReleaseDate);
                volumeRealm.setZipSize(volume.mZipSize);
                volumeRealm.setIsPublish(volume.mIsPublish);
                volumeRealm.setDownloadState(volume.mDownloadState);
                volumeRealm.setState(volume.mState);
                volumeRealm.setPoint(volume.mPoint);
                volumeRealm.setOriginPoint(volume.mOriginPoint);
                volumeRealm.setRentalPoint(volume.mRentalPoint);
                volumeRealm.setOriginRentalPoint(volume.mOriginRentalPoint);
                volumeRealm.setIsStoreCampaign(volume.mIsStoreCampaign);
                volumeRealm.setIsRentalCampaign(volume.mIsRentalCampaign);
                volumeRealm.setLastPagePosition(volume.mLastPagePosition);
                volumeRealm.setIsHideableAd(volume.mIsHideableAd);
                volumeRealm.setEarlyReleaseDate(volume.mEarlyReleaseDate);
                volumeRealm.setPageDirection(volume.mPageDirection);
                volumeRealm.setIsReadComicDay(volume.mIsReadComicDay);
                realm.commitTransaction();

            }
        }
        Logger2.e(" VolumeRealm saveVolumeRealm remove relamVolumes.size:" + relamVolumes.size());
        // Whatever is left was stored for this comic but is absent from the incoming list.
        if(relamVolumes.size() > 0) {
            Iterator<VolumeInfo> iterator2 = relamVolumes.iterator();
            while (iterator2.hasNext()) {
                VolumeInfo relamVolume = iterator2.next();
                Logger2.e(" VolumeRealm saveVolumeRealm remove relamVolume:" + relamVolume.mComicId);
                RealmResults<VolumeRealm> results = realm.where(VolumeRealm.class).equalTo("comicId",
                        relamVolume.mComicId).findAll();
                if (results.size() > 0) {
                    realm.beginTransaction();
                    // Deletion is by comicId, so every row with that comicId goes, whichever
                    // comicMasterId it holds.
                    results.deleteAllFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Returns the comic's volumes sorted by ascending volume number, or an empty list, never null,
     * when none are stored.
     */
    public static List<VolumeInfo> loadVolumeRealmList(Context context, long comicMasterId) {
        Realm realm = RealmManager.getRealm(context);
        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).equalTo("comicMasterId",
                comicMasterId).findAll().sort("volume", Sort.ASCENDING);

        List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        if(realmResults.size() > 0) {
            Logger2.e(" VolumeRealm result.size():" + realmResults.size());
            Iterator<VolumeRealm> iterator = realmResults.iterator();
            while (iterator.hasNext()) {
                VolumeRealm volumeRealm = iterator.next();
                volumes.add(ConvertToVolume(volumeRealm));
            }
        }
        return volumes;
    }

    /**
     * Returns the lowest-numbered row with this comicId, or null when there is none.
     */
    public static VolumeInfo loadVolumeRealmByComicId(Context context, long comicId) {
        Realm realm = RealmManager.getRealm(context);

        RealmResults<VolumeRealm> realmResults = realm.where(VolumeRealm.class).equalTo(
                "comicId", comicId).findAll().sort("volume", Sort.ASCENDING);

        VolumeInfo volume = null;
        if(realmResults.size() > 0) {
            volume = ConvertToVolume(realmResults.first());
        }
        return volume;
    }

    /**
     * Copies every persisted column into a new detached VolumeInfo. The rental date and the two
     * purchase flags are not copied, so those stay at their defaults.
     */
    public static VolumeInfo ConvertToVolume(VolumeRealm volumeRealm) {
        VolumeInfo volume = new VolumeInfo();

        volume.mVolumeDataId = volumeRealm.getVolumeDataId();
        volume.mComicMasterId = volumeRealm.getComicMasterId();
        volume.mComicId = volumeRealm.getComicId();

        volume.mVolume = volumeRealm.getVolume();
        volume.mVolumeName = volumeRealm.getVolumeName();
        volume.mVolumeDescription = volumeRealm.getVolumeDescription();
        volume.mUniqId = volumeRealm.getUniqId();
        volume.mReleaseDate = volumeRealm.getReleaseDate();
        volume.mZipSize = volumeRealm.getZipSize();
        volume.mIsPublish = volumeRealm.getIsPublish();
        volume.mDownloadState = volumeRealm.getDownloadState();
        volume.mState = volumeRealm.getState();
        volume.mPoint = volumeRealm.getPoint();
        volume.mOriginPoint = volumeRealm.getOriginPoint();
        volume.mRentalPoint = volumeRealm.getRentalPoint();
        volume.mOriginRentalPoint = volumeRealm.getOriginRentalPoint();
        volume.mIsStoreCampaign = volumeRealm.getIsStoreCampaign();
        volume.mIsRentalCampaign = volumeRealm.getIsRentalCampaign();
        volume.mLastPagePosition = volumeRealm.getLastPagePosition();
        volume.mIsHideableAd = volumeRealm.getIsHideableAd();
        volume.mEarlyReleaseDate = volumeRealm.getEarlyReleaseDate();
        volume.mPageDirection = volumeRealm.getPageDirection();
        volume.mIsReadComicDay = volumeRealm.getIsReadComicDay();
        return volume;
    }

    /**
     * Jackson fills the public fields by their JSON keys and skips unknown keys. Dates arrive as
     * strings and are converted only in build.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        @JsonProperty("comic_id")
        public long mComicId;
        @JsonProperty("volume")
        public int mVolume;
        @JsonProperty("volume_name")
        public String mVolumeName;
        @JsonProperty("volume_description")
        public String mVolumeDescription;
        @JsonProperty("uniq_id")
        public String mUniqId;
        @JsonProperty("release_date")
        public String mReleaseDate;
        @JsonProperty("zip_size")
        public long mZipSize;
        @JsonProperty("is_publish")
        public boolean mIsPublish;
        @JsonProperty("point")
        public double mPoint;
        @JsonProperty("origin_point")
        public double mOriginPoint;
        @JsonProperty("rental_point")
        public double mRentalPoint;
        @JsonProperty("origin_rental_point")
        public double mOriginRentalPoint;
        @JsonProperty("is_store_campaign")
        public boolean mIsStoreCampaign;
        @JsonProperty("is_rental_campaign")
        public boolean mIsRentalCampaign;
        @JsonProperty("is_purchase")
        public boolean mIsPurchase;
        @JsonProperty("isStorePurchase")
        public boolean mIsStorePurchase;
        @JsonProperty("is_hideable_ad")
        public boolean mIsHideableAd;
        @JsonProperty("early_release_date")
        public String mEarlyReleaseDate;
        @JsonProperty("is_read_comic_day")
        public boolean mIsReadComicDay;

        /**
         * Jackson creates the Builder through this no-argument constructor and then sets the
         * annotated fields.
         */
        @JsonCreator
        public Builder() {
        }

        /**
         * Produces an unsaved VolumeInfo. mComicMasterId stays 0 and mState stays STATE_UNREAD, so
         * callers pass the master id to the save methods separately.
         */
        public VolumeInfo build() {
            VolumeInfo volume = new VolumeInfo();
            // Setting -1 marks the result as having no local id, which the save methods recognise.
            volume.mVolumeDataId = -1;
            volume.mComicId = mComicId;
            volume.mVolume = mVolume;
            volume.mVolumeName = mVolumeName;
            volume.mVolumeDescription = mVolumeDescription;
            volume.mUniqId = mUniqId;
            // Null or empty strings skip parsing. A string that fails the "yyyy-MM-dd" pattern is
            // swallowed by the empty catch, leaving mReleaseDate null rather than the placeholder
            // date.
            if (!TextUtils.isEmpty(mReleaseDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                try {
                    date = sdf.parse(mReleaseDate);
                    volume.mReleaseDate = date;
                } catch (ParseException e) {
                }
            }
            volume.mZipSize = mZipSize;
            // Parsed the same way as the release date. A missing or unparseable value leaves
            // mEarlyReleaseDate null, which turns off the PART_STORE early-window branch in
            // getReleaseStatus.
            if (!TextUtils.isEmpty(mEarlyReleaseDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                try {
                    date = sdf.parse(mEarlyReleaseDate);
                    volume.mEarlyReleaseDate = date;
                } catch (ParseException e) {
                }
                Logger2.e(" mEarlyReleaseDate:" + volume.mComicId + " " + volume.mEarlyReleaseDate);
            }
            volume.mPoint = mPoint;
            volume.mOriginPoint = mOriginPoint;
            volume.mRentalPoint = mRentalPoint;
            volume.mOriginRentalPoint = mOriginRentalPoint;
            volume.mIsStoreCampaign = mIsStoreCampaign;
            volume.mIsRentalCampaign = mIsRentalCampaign;
            volume.mIsPublish = mIsPublish;
            volume.mIsPurchase = mIsPurchase;
            volume.mIsStorePurchase = mIsStorePurchase;
            volume.mIsHideableAd = mIsHideableAd;
            volume.mIsReadComicDay = mIsReadComicDay;

            return volume;
        }
    }

    /**
     * getReleaseStatus returns DOWNLOAD_ENABLE, STORE, ETCETRA, NOT_RELEASE and WAIT_FREE; it
     * never returns ANTICIPATE or WAIT_FREE_ENABLE.
     */
    public enum ReleaseStatus {
        DOWNLOAD_ENABLE,
        ANTICIPATE,
        STORE,
        ETCETRA,
        NOT_RELEASE,
        WAIT_FREE,
        WAIT_FREE_ENABLE
    }
}
