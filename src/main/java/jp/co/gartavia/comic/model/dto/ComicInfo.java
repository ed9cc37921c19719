/*
 * Holds one comic's data and moves it between three forms: a JSON response read into the nested
 * Builder, this ActiveAndroid table row, and a ComicRealm record in Realm. Builder.build() turns
 * the parsed JSON fields into a ComicInfo, joining author names and parsing the date strings. The
 * static Realm helpers look records up by comicMasterId and either update the first match or
 * create a new one, each inside its own write transaction. saveComicRealm stamps lastAccessData
 * with the current time, and loadComicRealmList sorts on that field, so the most recently saved
 * comics come back first. The two stores hold different field sets, and fields without @Column
 * live only in memory or in Realm.
 */
package jp.co.gartavia.comic.model.dto;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

@Table(name = "ComicInfo")
public class ComicInfo extends Model {

    /**
     * The unique index allows at most one row per comicMasterId, so findByComicMasterId can take a
     * single result.
     */
    @Column(index = true, name = "comicMasterId", unique = true)
    public long mComicMasterId;
    @Column(name = "thumbnail")
    public byte[] mThumbnail;
    @Column(name = "comicName")
    public String mComicName = "";
    /**
     * Not a table column; saveComicRealm writes it to Realm and ConvertToComic reads it back.
     */
    public String mPassword = "";
    @Column(name = "copyright")
    public String mCopyright = "";
    /**
     * Realm stores this as its numeric id from getId(), and ConvertToComic maps it back with
     * BusinessModel.valueOf(int).
     */
    public BusinessModel mBusinessModel = BusinessModel.NONE;
    public String mFurigana = "";
    @Column(name = "description")
    public String mDescription = "";
    @Column(name = "comicCompany")
    public String mComicCompany = "";
    public String mAuthors = "";
    /**
     * Filled by Builder.build() from whichever JSON volume list is present; neither store saves
     * it.
     */
    public List<VolumeInfo> mVolumeInfos = new ArrayList<VolumeInfo>();
    public HashMap mComicAdInfos = new HashMap();
    public List<ComicAdInfo> mComicAdInfoList = new ArrayList<ComicAdInfo>();
    @Column(name = "thumbnailUrl")
    public String mThumbnailUrl = "";
    /**
     * updateInfo sets this to false and saves the row once isExpired() reports true.
     */
    @Column(name = "isActive")
    public boolean mIsActive;
    @Column(name = "isTl")
    public boolean mIsTl;
    @Column(name = "isBl")
    public boolean mIsBl;
    @Column(name = "isPremium")
    public boolean mIsPremium;
    @Column(name = "isAnticipate")
    public boolean mIsAnticipate;
    @Column(name = "isIndies")
    public boolean mIsIndies;
    @Column(name = "isPosting")
    public boolean mIsPosting;
    @Column(name = "releaseDate")
    public Date mReleaseDate;
    /**
     * isExpired() treats both null and a time of zero milliseconds as "never expires"; the Realm
     * helpers do not copy this field.
     */
    @Column(name = "expireDate")
    public Date mExpireDate;
    @Column(name = "isExpiring")
    public boolean mIsExpiring;
    @Column(name = "isOnlyGoldplan")
    public boolean mIsOnlyGoldplan;
    @Column(name = "isHideableAd")
    public boolean mIsHideableAd;
    public boolean mIsAdNoneBilling;
    @Column(name = "name")
    public String mName = "";
    public List<Comic> mSimilarComics = new ArrayList<Comic>();
    public List<Comic> mNewComics = new ArrayList<Comic>();
    /**
     * Set to true only by Builder.build() for STORE, RENTAL or STORE_BOTH and otherwise left
     * false; isStore() recomputes the same test from mBusinessModel instead of reading this flag.
     */
    @Column(name = "isStore")
    public boolean mIsStore;

    public boolean mIsFamilySafe;
    public int mExpressionStatus;
    public String mExpressionStatusImg;

    public String mLastVolumeReleaseDate;
    public String mLastVolumeReleaseDateText;
    public String mReleaseDateText;
    /**
     * Written to Realm only by saveComicRealmNextRead and read back by ConvertToComic.
     */
    public int mNextReadVolume;
    /**
     * Filled only by ConvertToComic from the Realm record's time of last save.
     */
    public Date mLastAccessData;
    /**
     * Boxed so it stays null when the JSON has no category object.
     */
    @Column(name = "categoryMasterId")
    public Long mCategoryMasterId;
    public String mComicCategory;
    public List<DokuhaUserReview> mDokuhaUserReview = new ArrayList<DokuhaUserReview>();
    public ComicCategoryMaster mCategoryMaster;

    public ComicInfo() {
        super();
    }

    /**
     * Each constant carries the integer used for business_model_type in JSON and for the business
     * model stored in Realm.
     */
    public enum BusinessModel {
        NONE(0),
        AD(1),
        BILLING(2),
        STORE(3),
        RENTAL(4),
        STORE_BOTH(5),
        PART_STORE(6),
        WAIT_FREE(7);

        /**
         * Searches the constants in order and returns the first id match, so it never returns
         * null: 4 gives RENTAL, while an unknown id such as 8 or -1 gives NONE.
         */
        public static BusinessModel valueOf(int id) {
            for (BusinessModel business : BusinessModel.values()) {
                if (business.getId() == id) {
                    return business;
                }
            }
            return NONE;
        }

        private final int ID;

        BusinessModel(int id) {
            ID = id;
        }

        public final int getId() {
            return ID;
        }
    }

    public List<ComicAdInfo> GetComicAdInfoList() {
        return mComicAdInfoList;
    }

    /**
     * すべての author を返します。
     */
    public List<Author> authors() {
        // ActiveAndroid's getMany returns the Author rows whose ComicInfo column holds this row's
        // id.
        return getMany(Author.class, "ComicInfo");
    }

    public static ComicInfo findByComicMasterId(long comicMasterId) {

        // executeSingle returns the matching row, or null when no row has this comicMasterId.
        ComicInfo result = new Select()
                .from(ComicInfo.class)
                .where("comicMasterId = ?",
                        comicMasterId).executeSingle();

        return result;
    }

    public void updateInfo(Context ctx) {
        // Saves only when the state changes; a comic that has not expired is neither modified nor
        // written.
        if (isExpired()) {
            mIsActive = false;
            save();
        }
    }

    /**
     * A null list and an empty list both count as an announcement.
     */
    public static boolean isAnnouncement(List<VolumeInfo> volumeList) {
        return volumeList == null || volumeList.isEmpty();
    }

    public boolean isExpired() {

        if (mExpireDate == null) {
            return false;
        }

        // A stored time of zero counts as "no expiry date" rather than as a date long past.
        if (mExpireDate.getTime() == 0) {
            return false;
        }

        Date now = new Date();
        long nowmillis = now.getTime();
        long millis = mExpireDate.getTime();

        // The comparison is strict: an expiry time exactly equal to now is not yet expired, while
        // one a millisecond earlier is.
        return (millis < nowmillis);
    }

    public boolean isStore() {
        // The same three models that make Builder.build() set mIsStore; PART_STORE, WAIT_FREE and
        // the rest return false.
        return mBusinessModel == BusinessModel.STORE || mBusinessModel == BusinessModel.RENTAL || mBusinessModel == BusinessModel.STORE_BOTH;
    }

    /**
     * Upserts the comic into Realm: if a record with the same comicMasterId exists, its fields are
     * overwritten, otherwise a new record is created with the same fields. mNextReadVolume is not
     * written here, so a value stored by saveComicRealmNextRead survives this call.
     */
    public static void saveComicRealm(Context ctx, ComicInfo comic) {
        Logger2.e(" saveComicRealm ComicRealm comic:"+comic+" mComicMasterId"+comic.mComicMasterId);
        // 次に遅延検索を使ってRealmのデータをすべて検索する
        Realm realm = RealmManager.getRealm(ctx);
        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
        query.findAll();
        // If several records share the id, only the first one returned is updated.
        RealmResults<ComicRealm> result = query.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        if (result.size() > 0) {
            Logger2.e(" saveComicRealm result.size():" + result.size());
            ComicRealm comicRealm = result.first();
            // Realm only allows changes to a managed object inside a write transaction, so every
            // setter call sits between begin and commit.
            realm.beginTransaction();
            comicRealm.setComicMasterId(comic.mComicMasterId);
            comicRealm.setName(comic.mName);
            comicRealm.setComicName(comic.mComicName);
            comicRealm.setCopyright(comic.mCopyright);
            comicRealm.setDescription(comic.mDescription);
            comicRealm.setAuthors(comic.mAuthors);
            comicRealm.setBusinessModel(comic.mBusinessModel.getId());
            comicRealm.setFurigana(comic.mFurigana);
            comicRealm.setPassword(comic.mPassword);
            comicRealm.setThumbnailUrl(comic.mThumbnailUrl);
            comicRealm.setIsIndies(comic.mIsIndies);
            comicRealm.setIsPosting(comic.mIsPosting);
            // When mReleaseDate is null the stored release date is left as it was, so an update
            // keeps the earlier value.
            if(null!=comic.mReleaseDate){
                comicRealm.setReleaseDate(comic.mReleaseDate.getTime());
            }
            comicRealm.setExpressionStatus(comic.mExpressionStatus);
            comicRealm.setExpressionStatusImg(comic.mExpressionStatusImg);
            comicRealm.setIsHideableAd(comic.mIsHideableAd);
            comicRealm.setIsAdNoneBilling(comic.mIsAdNoneBilling);
            comicRealm.setCategoryName(comic.mComicCategory);
            // This timestamp is what loadComicRealmList sorts on, so each save moves the comic to
            // the front of that list.
            comicRealm.setLastAccessData(new Date(System.currentTimeMillis()));

            realm.commitTransaction();
        } else {
            Logger2.e(" saveComicRealm result.size() == 0");
            // createObject must also run inside the transaction; the new record then gets the same
            // fields as the update branch.
            realm.beginTransaction();
            ComicRealm comicRealm = realm.createObject(ComicRealm.class);
            comicRealm.setComicMasterId(comic.mComicMasterId);
            comicRealm.setName(comic.mName);
            comicRealm.setComicName(comic.mComicName);
            comicRealm.setCopyright(comic.mCopyright);
            comicRealm.setDescription(comic.mDescription);
            comicRealm.setAuthors(comic.mAuthors);
            comicRealm.setBusinessModel(comic.mBusinessModel.getId());
            comicRealm.setFurigana(comic.mFurigana);
            comicRealm.setPassword(comic.mPassword);
            comicRealm.setThumbnailUrl(comic.mThumbnailUrl);
            comicRealm.setIsIndies(comic.mIsIndies);
            comicRealm.setIsPosting(comic.mIsPosting);
            if(null!=comic.mReleaseDate){
                comicRealm.setReleaseDate(comic.mReleaseDate.getTime());
            }
            comicRealm.setExpressionStatus(comic.mExpressionStatus);
            comicRealm.setExpressionStatusImg(comic.mExpressionStatusImg);
            comicRealm.setIsHideableAd(comic.mIsHideableAd);
            comicRealm.setIsAdNoneBilling(comic.mIsAdNoneBilling);
            comicRealm.setCategoryName(comic.mComicCategory);
            comicRealm.setLastAccessData(new Date(System.currentTimeMillis()));

            realm.commitTransaction();
        }

    }
    /**
     * Stores only the next volume to read; an existing record keeps all its other fields,
     * including lastAccessData, so this call does not change the list order.
     */
    public static void saveComicRealmNextRead(Context ctx, ComicInfo comic) {
        Logger2.e(" saveComicRealm ComicRealm comic:"+comic+" mComicMasterId"+comic.mComicMasterId);
        // 次に遅延検索を使ってRealmのデータをすべて検索する
        Realm realm = RealmManager.getRealm(ctx);
        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
        query.findAll();
        RealmResults<ComicRealm> result = query.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        if (result.size() > 0) {
            Logger2.e(" saveComicRealm result.size():" + result.size());
            ComicRealm comicRealm = result.first();
            realm.beginTransaction();
            comicRealm.setNextReadVolume(comic.mNextReadVolume);
            realm.commitTransaction();
        } else {
            Logger2.e(" saveComicRealm result.size() == 0");
            realm.beginTransaction();
            // A new record here holds only the id and the volume; its other fields stay at Realm's
            // defaults until saveComicRealm fills them in for the same id.
            ComicRealm comicRealm = realm.createObject(ComicRealm.class);
            comicRealm.setComicMasterId(comic.mComicMasterId);
            comicRealm.setNextReadVolume(comic.mNextReadVolume);
            realm.commitTransaction();
        }

    }
    /**
     * Converts every ComicRealm record with ConvertToComic; with no records it returns an empty
     * list, never null.
     */
    public static List<ComicInfo> loadComicRealmList(Context ctx){
        Realm realm = RealmManager.getRealm(ctx);
        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
            RealmResults<ComicRealm> result = query
                    .findAll().sort("lastAccessData", Sort.DESCENDING);

        List<ComicInfo> comicList = new ArrayList<ComicInfo>();
        if (result.size() > 0) {
            Logger2.e(" comicRealm result.size():" + result.size());
            for (ComicRealm comicRealm : result) {
                comicList.add(ConvertToComic(comicRealm));
            }
        }
        return comicList;
    }

    /**
     * Never returns null: when no record matches, the result is a fresh ComicInfo whose
     * mComicMasterId is 0 and whose strings are empty.
     */
    public static ComicInfo loadComicRealmByComicMasterId(Context ctx, long comicMasterId) {
        // 次に遅延検索を使ってRealmのデータをすべて検索する
        Realm realm = RealmManager.getRealm(ctx);
        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);

        query.findAll();
        RealmResults<ComicRealm> result = query.equalTo(
                "comicMasterId", comicMasterId).findAll();
        ComicInfo comic = new ComicInfo();
        if (result.size() > 0) {
            comic = ConvertToComic(result.first());
        }
        return comic;
    }

    /**
     * Builds a ComicRealm that is not added to any Realm, so nothing is stored until a caller
     * copies it in. mReleaseDate must be non-null because its time is read directly.
     */
    public static ComicRealm ConvertFromComic(ComicInfo comic) {
        ComicRealm comicRealm = new ComicRealm();
        comicRealm.setComicMasterId(comic.mComicMasterId);
        comicRealm.setName(comic.mName);
        comicRealm.setComicName(comic.mComicName);
        comicRealm.setCopyright(comic.mCopyright);
        comicRealm.setDescription(comic.mDescription);
        comicRealm.setAuthors(comic.mAuthors);
        comicRealm.setFurigana(comic.mFurigana);
        comicRealm.setPassword(comic.mPassword);
        comicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        comicRealm.setIsIndies(comic.mIsIndies);
        comicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        comicRealm.setReleaseDate(comic.mReleaseDate.getTime());
        comicRealm.setExpressionStatus(comic.mExpressionStatus);
        comicRealm.setExpressionStatusImg(comic.mExpressionStatusImg);
        comicRealm.setIsHideableAd(comic.mIsHideableAd);
        comicRealm.setIsAdNoneBilling(comic.mIsAdNoneBilling);
        comicRealm.setCategoryName(comic.mComicCategory);
        return comicRealm;
    }

    /**
     * The release date comes back as mReleaseDate and as mReleaseDateText in yyyy-MM-dd HH:mm:ss
     * form, using the device time zone. mExpireDate stays null, so isExpired() is false for a
     * converted comic.
     */
    public static ComicInfo ConvertToComic(ComicRealm comicRealm) {

        ComicInfo comic = new ComicInfo();
        comic.mComicMasterId = comicRealm.getComicMasterId();
        comic.mName = comicRealm.getName();
        comic.mComicName = comicRealm.getComicName();
        comic.mCopyright = comicRealm.getCopyright();
        comic.mDescription = comicRealm.getDescription();
        comic.mAuthors = comicRealm.getAuthors();
        // An id that no constant carries maps back to NONE.
        comic.mBusinessModel = BusinessModel.valueOf(comicRealm.getBusinessModel());
        comic.mFurigana = comicRealm.getFurigana();
        comic.mPassword = comicRealm.getPassword();
        comic.mThumbnailUrl = comicRealm.getThumbnailUrl();
        comic.mIsIndies = comicRealm.getIsIndies();
        comic.mIsPosting = comicRealm.getIsPosting();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        comic.mReleaseDate = new Date(comicRealm.getReleaseDate());
        comic.mReleaseDateText = simpleDateFormat.format(comic.mReleaseDate);
        comic.mNextReadVolume = comicRealm.getNextReadVolume();
        comic.mExpressionStatus = comicRealm.getExpressionStatus();
        comic.mExpressionStatusImg = comicRealm.getExpressionStatusImg();
        comic.mLastAccessData = comicRealm.getLastAccessData();
        comic.mIsHideableAd = comicRealm.getIsHideableAd();
        comic.mIsAdNoneBilling = comicRealm.getIsAdNoneBilling();
        comic.mComicCategory = comicRealm.getCategoryName();
        return comic;
    }
    /**
     * コミックを表すビルダークラスです.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Jackson fills each Builder field from the JSON key named in its annotation and skips
         * keys the class does not declare.
         */
        @JsonProperty("comic_master_id")
        public long mComicMasterId;
        @JsonProperty("comic_name")
        public String mComicName;
        @JsonProperty("furigana")
        public String mFurigana;
        @JsonProperty("copyright")
        public String mCopyright;
        @JsonProperty("description")
        public String mDescription;
        @JsonProperty("password")
        public String mPassword;
        /**
         * authors and authorMasterList are alternative keys for the same data; build() uses
         * authors when both are present.
         */
        @JsonProperty("authors")
        public List<Author.Builder> mAuthorList = null;
        @JsonProperty("authorMasterList")
        public List<Author.Builder> mAuthorListEx = null;
        /**
         * comicVolumes and comicListList are alternatives in the same way; comicVolumes takes
         * precedence.
         */
        @JsonProperty("comicVolumes")
        public List<VolumeInfo.Builder> mVolumeList = null;
        @JsonProperty("comicListList")
        public List<VolumeInfo.Builder> mVolumeListEx = null;
        @JsonProperty("name")
        public String mName;
        @JsonProperty("thumbnail_url")
        public String mThumbnailUrl;
        @JsonProperty("is_family_safe")
        public boolean mIsFamilySafe;
        @JsonProperty("is_indies")
        public boolean mIsIndies;
        @JsonProperty("is_posting")
        public boolean mIsPosting;
        /**
         * Converted with BusinessModel.valueOf(int), so an unknown number becomes NONE.
         */
        @JsonProperty("business_model_type")
        public int mBusinessModel;
        /**
         * Parsed in build() with the pattern yyyy-MM-dd HH:mm:ss, including the time of day.
         */
        @JsonProperty("expire_date")
        public String mExpireDate;
        @JsonProperty("isHideableAd")
        public boolean mIsHideableAd;
        @JsonProperty("is_ad_none_billing")
        public boolean mIsAdNoneBilling;
        @JsonProperty("similarComics")
        public List<Comic> mSimilarComics = null;
        @JsonProperty("newComics")
        public List<Comic> mNewComics = null;
        /**
         * Parsed in build() with the date-only pattern yyyy-MM-dd.
         */
        @JsonProperty("release_date")
        public String mReleaseDate;
        @JsonProperty("release_date_text")
        public String mReleaseDateText;
        @JsonProperty("expression_status")
        public int mExpressionStatus;
        @JsonProperty("expression_status_img")
        public String mExpressionStatusImg;
        @JsonProperty("latest_volume_release_date")
        public String mLastVolumeReleaseDate;
        @JsonProperty("latest_volume_release_date_text")
        public String mLastVolumeReleaseDateText;
        /**
         * The built ads go into mComicAdInfoList; the mComicAdInfos map is not filled.
         */
        @JsonProperty("adlist")
        List<ComicAdInfo.Builder> adInfosList = null;
        @JsonProperty("category")
        public ComicCategoryMaster.Builder mCategory = null;
        @JsonProperty("dokuhaUserReview")
        public List<DokuhaUserReview.Builder> mDokuhaUserReview = null;

        @JsonCreator
        public Builder() {
        }

        /**
         * Copies the parsed JSON fields into a new ComicInfo, builds the nested authors, volumes,
         * ads and reviews, and parses the two date strings. The result is not saved to either
         * store.
         */
        public ComicInfo build() {

            Logger2.d(" ComicInfo build");

            ComicInfo c = new ComicInfo();
            c.mComicMasterId = this.mComicMasterId;
            c.mComicName = this.mComicName;
            c.mFurigana = this.mFurigana;
            c.mPassword = this.mPassword;
            c.mCopyright = this.mCopyright;
            c.mBusinessModel = BusinessModel.valueOf(this.mBusinessModel);
            // The same test as isStore(), stored as a flag at build time.
            if (c.mBusinessModel == BusinessModel.STORE || c.mBusinessModel == BusinessModel.RENTAL || c.mBusinessModel == BusinessModel.STORE_BOTH) {
                c.mIsStore = true;
            }
            c.mDescription = this.mDescription;
            // Names are joined with "・" as separator, so authors named A, B and C give "A・B・C".
            // The separator goes in only once mAuthors is non-empty, so if the first name is
            // empty, the second name follows with none.
            if (mAuthorList != null) {
                c.mAuthors = "";
                for (Author.Builder a : mAuthorList) {
                    Author x = a.build();
                    // Only each author's name is kept in mAuthors; the Author objects are not
                    // saved or stored on the comic.
                    x.mComicInfo = c;
                    if (!c.mAuthors.equals("")) {
                        c.mAuthors += "・";
                    }
                    c.mAuthors += x.mName;
                }
            } else if (mAuthorListEx != null) {
                c.mAuthors = "";
                for (Author.Builder a : mAuthorListEx) {
                    Author x = a.build();
                    x.mComicInfo = c;
                    if (!c.mAuthors.equals("")) {
                        c.mAuthors += "・";
                    }
                    c.mAuthors += x.mName;
                }

            }
            // Volumes are added in JSON order to the comic's own list.
            if (mVolumeList != null) {
                for (VolumeInfo.Builder vb : mVolumeList) {
                    VolumeInfo v = vb.build();
                    c.mVolumeInfos.add(v);
                }
            } else if (mVolumeListEx != null) {

                for (VolumeInfo.Builder vb : mVolumeListEx) {
                    VolumeInfo v = vb.build();
                    c.mVolumeInfos.add(v);
                }
            }
            c.mThumbnailUrl = this.mThumbnailUrl;
            c.mIsIndies = this.mIsIndies;
            c.mIsPosting = this.mIsPosting;
            // isEmpty covers both a missing (null) and an empty string, and in either case
            // mReleaseDate stays null.
            if (!TextUtils.isEmpty(mReleaseDate)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Logger2.i("+ mReleaseDate:" + mReleaseDate);

                // If parsing fails, the exception is dropped and mReleaseDate gets the time at
                // which build() ran.
                Date date = new Date();
                try {
                    date = simpleDateFormat.parse(mReleaseDate);
                } catch (java.text.ParseException e) {
                }
                c.mReleaseDate = date;
                Logger2.i("+ c.mReleaseDate:" + c.mReleaseDate);
            }
            c.mReleaseDateText = mReleaseDateText;
            Logger2.i("+ c.mReleaseDateText:" + c.mReleaseDateText);
            // When parsing fails, mExpireDate stays null, which isExpired() reads as never
            // expiring.
            if (!TextUtils.isEmpty(mExpireDate)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                new Date();
                try {
                    c.mExpireDate = simpleDateFormat.parse(mExpireDate);
                } catch (java.text.ParseException e) {
                }
            }

            c.mIsHideableAd = this.mIsHideableAd;
            c.mIsAdNoneBilling = this.mIsAdNoneBilling;
            Logger2.i("+ c.mIsAdNoneBilling:" + c.mIsAdNoneBilling);
            c.mName = this.mName;
            // The elements are copied into the comic's own list, so later changes to the builder's
            // list do not affect the comic.
            if (mSimilarComics != null) {
                for (Comic comic : mSimilarComics) {
                    c.mSimilarComics.add(comic);
                }
                Logger2.i("+ c.mSimilarComics:" + c.mSimilarComics.size());
            }
            if (mNewComics != null) {
                for (Comic comic : mNewComics) {
                    c.mNewComics.add(comic);
                }
                Logger2.i("+ c.mNewComics:" + c.mNewComics.size());
            }

            // Each ad builder is built in order and appended; a null adlist leaves the list empty.
            if (adInfosList != null) {
                for (ComicAdInfo.Builder adinfoBuilder : adInfosList) {
                    ComicAdInfo adinfo = adinfoBuilder.build();
                    c.mComicAdInfoList.add(adinfo);
                }
            }
            c.mIsFamilySafe = this.mIsFamilySafe;
            c.mExpressionStatus = this.mExpressionStatus;
            c.mExpressionStatusImg = this.mExpressionStatusImg;
            c.mLastVolumeReleaseDateText = this.mLastVolumeReleaseDateText;
            c.mLastVolumeReleaseDate = this.mLastVolumeReleaseDate;
            Logger2.d("+ mCategory:" + mCategory);
            // mCategoryMaster is not set by build().
            if (mCategory != null) {
                Logger2.d("+ mCategory:" + mCategory.mName);
                c.mComicCategory = mCategory.mName;
                c.mCategoryMasterId = mCategory.mCategoryMasterId;
            }
            // Reviews are built and appended in JSON order; a missing key leaves the list empty.
            if (mDokuhaUserReview != null) {
                Logger2.d("+ mDokuhaUserReview != null");
                for (DokuhaUserReview.Builder review : mDokuhaUserReview) {
                    DokuhaUserReview userReview = review.build();
                    c.mDokuhaUserReview.add(userReview);
                }
            }
            return c;
        }
    }

}
