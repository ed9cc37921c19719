/*
 * Comic holds one comic record mapped from JSON, serves as a list row through ListableItem, and
 * provides static helpers that sort lists of comics and copy them to and from several Realm
 * tables. Each save method gets a Realm from RealmManager.getRealm(ctx), looks up rows by
 * comicMasterId, and writes inside a begin/commit transaction pair. Each load method reads a table
 * sorted by lastAccessData newest first and converts every row back with the matching ConvertTo
 * method. ComicRealm and the three history tables keep at most ten rows by evicting the least
 * recently accessed, while KeepComicRealm has no limit. The release date is held as yyyy-MM-dd
 * text on Comic and as a millisecond value in Realm, so it is parsed when saving and formatted
 * when loading.
 */
package jp.co.gartavia.comic.model.dto;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

/**
 * With ignoreUnknown set, JSON keys that match no property are skipped instead of failing
 * deserialization, so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comic implements ListableItem {
    /**
     * Value returned by getType for list rendering; it starts at 3 and is replaced only through
     * setViewType.
     */
    private int mViewType = 3;
    /**
     * 次に読む巻
     */
    public int mNextReadVolume;
    /**
     * コミックID
     */
    @JsonProperty("comic_master_id")
    public long mComicMasterId;
    /**
     * 漫画名
     */
    @JsonProperty("name")
    public String mName;
    /**
     * サムネイルURL
     */
    @JsonProperty("thumbnail_url")
    public String mThumbnailUrl;
    /**
     * インディーズフラグ
     */
    @JsonProperty("is_indies")
    public boolean mIsIndies;
    /**
     * 最新刊著作権表記
     */
    @JsonProperty("copyright")
    public String mCopyright;
    /**
     * 掲載中フラグ
     */
    @JsonProperty("is_posting")
    public boolean mIsPosting;
    /**
     * 漫画の読み仮名
     */
    @JsonProperty("furigana")
    public String mFurigana;
    /**
     * ビジネスモデル種別
     */
    @JsonProperty("business_model_type")
    public int mBusinessModel;
    /**
     * 最新刊書籍発売日
     */
    @JsonProperty("release_date")
    public String mReleaseDate;
    /**
     * 最新巻の発売日
     */
    @JsonProperty("latest_volume_release_date")
    public String mLastVolumeReleaseDate;
    /**
     * 最新巻の発売日テキスト
     */
    @JsonProperty("latest_volume_release_date_text")
    public String mLastVolumeReleaseDateText;
    /**
     * コミック名
     */
    @JsonProperty("comic_name")
    public String mComicName;

    // コミックのカテゴリマスターID
    public final int CATEGORY_MASTER_ID_ADULT_BL = 29;
    public final int CATEGORY_MASTER_ID_ADULT_TL = 30;
    public final int CATEGORY_MASTER_ID_BL = 31;
    public final int CATEGORY_MASTER_ID_TL = 32;

    // ランキング番号(保存なし、編集用)
    public int mRankingNum = -1;
    // 既読フラグ(保存なし、編集用)
    public boolean mIsReadComic = false;
    // 追加日(保存なし、編集用)
    public Date mAddKeepDate = null;

    // オススメリスト用保持フラグ(保存なし、編集用)
    public boolean mIsRecommend = false;

    /**
     * A public no-argument constructor lets Jackson build instances during deserialization and
     * lets the converters below create empty comics to fill.
     */
    public Comic() {
        super();
    }

    /**
     * 発売日を返す
     *
     * @return Date
     */
    public Date getReleaseDate() {
        // The fallback is the current time, so a null or unparsable mReleaseDate makes the comic
        // look as if it were released now.
        Date date = new Date(); // 空の場合
        try {
            // A new formatter is built on every call, and parsing uses the default time zone, so
            // the result is local midnight of the given day; text that follows a valid leading
            // date is ignored.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (mReleaseDate != null) {
                date = format.parse(mReleaseDate);
            }
        } catch (ParseException e) {
            // 何もしない
        }
        // Never returns null: the result is either the parsed date or the current-time fallback.
        return date;
    }

    /**
     * ListableItemへ変換
     *
     * @return
     */
    public static List<ListableItem> convertToListableItems(List<Comic> list) {
        // Builds a new list holding the same Comic objects, so the caller's list is not changed
        // and the elements are shared, not copied.
        List<ListableItem> listableItems = new ArrayList<ListableItem>();
        // コミックの集合のデータをListableItemの集合にする
        listableItems.addAll(list);
        return listableItems;
    }

    /**
     * 紙版の発売日の降順ソート
     *
     * @param list
     * @return
     */
    public static List<Comic> sortByReleaseDateDesc(List<Comic> list) {
        // Sorts the given list in place and returns that same list; each comparison re-parses both
        // release dates through getReleaseDate.
        Collections.sort(list, new ComicByReleaseDescDateComparator());
        return list;
    }

    /**
     * 紙版の発売日の昇順ソート
     *
     * @param list
     * @return
     */
    public static List<Comic> sortByReleaseDateAsc(List<Comic> list) {
        // Also sorts in place and returns the argument, so the caller's list is reordered.
        Collections.sort(list, new ComicByReleaseAscDateComparator());
        return list;
    }

    /**
     * 五十音タイトル順ソート ただし、表記順であって、一般的な五十音順とは異なる
     *
     * @param list
     * @return
     */
    public static List<Comic> sortByNameDateDesc(List<Comic> list) {
        // Orders by mFurigana ascending through ComicByNameAscComparator, which gives the same
        // order as sortByNameAsc but without the timing log.
        Collections.sort(list, new ComicByNameAscComparator());
        return list;
    }

    /**
     * 追加日ソート
     *
     * @param list
     * @return
     */
    public static List<Comic> sortByKeepAddDateDesc(List<Comic> list) {
        // Puts the most recently added comics first; every element needs a non-null mAddKeepDate,
        // which only ConvertToComicOfKeep fills in this file.
        Collections.sort(list, new ComicByAddKeepAscDateComparator());
        return list;
    }

    /**
     * タイトル順ソート
     *
     * @param list
     * @return
     */
    public static List<Comic> sortByNameAsc(List<Comic> list) {
        // Wall-clock timing around the sort; the elapsed milliseconds are written to the log and
        // do not affect the result.
        long timeStart = System.currentTimeMillis();
        Collections.sort(list, new Comic.ComicByNameAscComparator());
        long timeEnd = System.currentTimeMillis() - timeStart;
        Logger2.e("  time:" + timeEnd);
        return list;
    }

    /**
     * Lets the list adapter change which row layout this item reports through getType.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    @Override
    public int getType() {
        return mViewType;
    }

    /**
     * ComicInfoからComicへの変換
     *
     * @param info
     */
    public static Comic ConvertFromComicInfo(ComicInfo info) {
        // Copies only the listed fields; mName, the ranking and read flags and the keep date stay
        // at their defaults.
        Comic comic = new Comic();
        comic.mComicMasterId = info.mComicMasterId;
        comic.mComicName = info.mComicName;
        comic.mCopyright = info.mCopyright;
        // ComicInfo holds the business model as an object, and its id is stored here as the plain
        // int the JSON field uses.
        comic.mBusinessModel = info.mBusinessModel.getId();
        comic.mFurigana = info.mFurigana;
        comic.mThumbnailUrl = info.mThumbnailUrl;
        comic.mIsIndies = info.mIsIndies;
        comic.mIsPosting = info.mIsPosting;
        // The text is copied unchanged; it must be yyyy-MM-dd for getReleaseDate and the save
        // methods to read it, or they fall back to the current time.
        comic.mReleaseDate = info.mReleaseDateText;
        comic.mNextReadVolume = info.mNextReadVolume;
        return comic;
    }


    /**
     * ComicRealmをRealmに保存
     */
    public static void saveComicRealm(Context ctx, Comic comic) {
        // Delegates with isLatestRealmSave false, so the row's access time is set to now.
        saveComicRealm(ctx, comic, false);
    }

    /**
     * ComicRealmをRealmに保存
     */
    public static void saveComicRealm(Context ctx, Comic comic, boolean isLatestRealmSave) {
        Logger2.e(" Comic comicRealm saveComicRealm comic:" + comic);
        // Every Realm call below runs on this instance, so the method must be called on a thread
        // where RealmManager can supply a usable Realm.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<ComicRealm> rq = realm.where(ComicRealm.class);
        RealmResults<ComicRealm> added = rq.findAll();
        RealmQuery<ComicRealm> querycomic = realm.where(ComicRealm.class);
        // Looks up rows with the same comic id; if there are several, only the first is updated
        // below.
        RealmResults<ComicRealm> result = querycomic.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        Logger2.e(" Comic comicRealm saveComicRealm result.size():" + result.size());
        // An existing row only gets its access time and read flag refreshed; its title, thumbnail
        // and other fields are not overwritten by the new comic.
        if (result.size() > 0) {
            ComicRealm update = result.first();
            realm.beginTransaction();
            // When isLatestRealmSave is true, the access time is cleared to null instead of set to
            // now, both here and for a new row.
            if (isLatestRealmSave) {
                update.setLastAccessData(null);
            } else {
                update.setLastAccessData(new Date(System.currentTimeMillis()));
            }
            update.setIsReadComic(true);
            realm.commitTransaction();
            return;
        }
        // The transaction opens before eviction because deleting rows, like creating one, must
        // happen inside a write transaction.
        realm.beginTransaction();
        if (added.size() >= 10) {
            // Newest access comes first, so the last row is the least recently accessed one. The
            // loop relies on the live result shrinking after each delete: with 12 rows it removes
            // 3, leaving 9, and the insert below brings the table back to 10.
            RealmResults<ComicRealm> update = rq.findAll().sort("lastAccessData", Sort.DESCENDING);
            // 履歴の限界数を超える場合は古いものから順次削除する
            while (update.size() >= 10) {
                update.deleteLastFromRealm();
            }
        }

        // The row is created managed inside the open transaction, so each setter below writes
        // straight to the database.
        ComicRealm updateComic = realm.createObject(ComicRealm.class);
        updateComic.setComicMasterId(comic.mComicMasterId);
        updateComic.setName(comic.mName);
        updateComic.setComicName(comic.mComicName);
        updateComic.setCopyright(comic.mCopyright);
        updateComic.setBusinessModel(comic.mBusinessModel);
        updateComic.setFurigana(comic.mFurigana);
        updateComic.setThumbnailUrl(comic.mThumbnailUrl);
        updateComic.setIsIndies(comic.mIsIndies);
        updateComic.setIsPosting(comic.mIsPosting);
        updateComic.setIsReadComic(true);
        // A null or empty date skips setReleaseDate entirely, so the new row keeps the field's
        // default rather than the current time.
        if (comic.mReleaseDate != null && !comic.mReleaseDate.equals("")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date pubDate = new Date(); // 空の場合
            try {
                pubDate = format.parse(comic.mReleaseDate);
            } catch (ParseException e) {
            }
            // If parsing failed, pubDate is still the current time set just above, and that value
            // is stored.
            updateComic.setReleaseDate(pubDate.getTime());
        }

        if (isLatestRealmSave) {
            updateComic.setLastAccessData(null);
        } else {
            updateComic.setLastAccessData(new Date(System.currentTimeMillis()));
        }
        // One commit covers both the evictions and the new row, so they take effect together.
        realm.commitTransaction();
    }

    /**
     * RealmからComicRealmリストを取得する
     */
    public static List<Comic> loadComicRealmList(Context ctx) {
        // The result holds every ComicRealm row, read or not, ordered by most recent access first.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
        // The order comes from lastAccessData, descending, which is the same order the eviction in
        // saveComicRealm uses.
        RealmResults<ComicRealm> realmResults = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> comicRealmList = new ArrayList<>();

        if (realmResults.size() > 0) {
            Logger2.e(" comicRealm result.size():" + realmResults.size());
            for (ComicRealm comicRealm : realmResults) {
                // Each managed row is turned into a detached Comic, so the returned list does not
                // change when the database does.
                Comic comic = ConvertToComic(comicRealm);
                comicRealmList.add(comic);
            }
        }
        return comicRealmList;
    }

    /**
     * ComicMasterId（コミックマスターID）を元にRealmからComicRealm一件取得する
     */
    public static Comic loadComicRealmByComicMasterId(Context ctx, long comicMasterId) {
        // Never returns null: when no row matches, it returns a fresh Comic whose mComicMasterId
        // is 0.
        Logger2.e(" loadComicRealmByComicMasterId ComicRealm comicMasterId:" + comicMasterId);
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<ComicRealm> rq = realm.where(ComicRealm.class);
        RealmResults<ComicRealm> added = rq.findAll();
        RealmQuery<ComicRealm> querycomic = realm.where(ComicRealm.class);
        RealmResults<ComicRealm> result = querycomic.equalTo("comicMasterId", comicMasterId).findAll();
        Comic comicRealm = new Comic();
        Logger2.e(" loadComicRealmByComicMasterId result.size():" + result.size());
        if (result.size() > 0) {
            //ComicRealmをいれる
            comicRealm = ConvertToComic(result.first());
        }
        return comicRealm;
    }


    /**
     * 既読ComicRealmをRealmから取得する
     */
    public static List<Comic> loadReadComicRealmList(Context ctx) {
        // Returns ComicRealm rows whose read flag is true, most recently accessed first;
        // saveComicRealm sets that flag on every row it writes.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
        RealmResults<ComicRealm> results = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> list = new ArrayList<>();

        if (results.size() > 0) {
            Logger2.e(" Comic comicRealm result.size():" + results.size());
            for (ComicRealm comicRealm : results) {
                Logger2.e(" Comic comicRealm ComicMasterId:" + comicRealm.getComicMasterId() + " getIsReadComic:" + comicRealm.getIsReadComic());
                // Filtering happens in Java over the full sorted result, not in the query, so the
                // newest-first order is kept.
                if (comicRealm.getIsReadComic()) {
                    Comic comic = ConvertToComic(comicRealm);
                    list.add(comic);
                }
            }
        }
        return list;
    }

    /**
     * 既読ComicRealmをRealmから削除する
     */
    public static void deleteReadComicRealmList(Context ctx, Comic comic) {
        // Removes every ComicRealm row with this comic's id, whatever its read flag; nothing is
        // written when there is no match.
        Realm realm = RealmManager.getRealm(ctx);
        RealmQuery<ComicRealm> query = realm.where(ComicRealm.class);
        RealmResults<ComicRealm> results = query.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        if (results.size() > 0) {
            Logger2.e(" KeepComicRealm result.size():" + results.size());
            realm.beginTransaction();
            // Deletes all matches in a single transaction, so duplicate rows for one id are
            // removed together.
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }


    /**
     * ComicからComicRealmに変換
     */
    public static ComicRealm ConvertFromComic(Comic comic) {
        // Builds the ComicRealm with new rather than realm.createObject, so this method by itself
        // writes nothing to the database.
        ComicRealm comicRealm = new ComicRealm();
        comicRealm.setComicMasterId(comic.mComicMasterId);
        comicRealm.setName(comic.mName);
        comicRealm.setComicName(comic.mComicName);
        comicRealm.setCopyright(comic.mCopyright);
        comicRealm.setBusinessModel(comic.mBusinessModel);
        comicRealm.setFurigana(comic.mFurigana);
        comicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        comicRealm.setIsIndies(comic.mIsIndies);
        comicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            pubDate = format.parse(comic.mReleaseDate);
        } catch (ParseException e) {
        }
        // The stored value is epoch milliseconds: the parsed date, or the current time if parsing
        // failed.
        comicRealm.setReleaseDate(pubDate.getTime());
        return comicRealm;
    }

    /**
     * ComicRealmからComicに変換
     */
    public static Comic ConvertToComic(ComicRealm comicRealm) {
        // Restores only these fields; mName, mNextReadVolume and the read flag are not set, so
        // they keep their defaults after a round trip through Realm.
        Comic comic = new Comic();
        comic.mComicMasterId = comicRealm.getComicMasterId();
        comic.mComicName = comicRealm.getComicName();
        comic.mCopyright = comicRealm.getCopyright();
        comic.mBusinessModel = comicRealm.getBusinessModel();
        comic.mFurigana = comicRealm.getFurigana();

        comic.mThumbnailUrl = comicRealm.getThumbnailUrl();
        comic.mIsIndies = comicRealm.getIsIndies();
        comic.mIsPosting = comicRealm.getIsPosting();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Formats the stored millisecond value back to yyyy-MM-dd text in the default time zone,
        // giving the form getReleaseDate expects.
        String date = f.format(comicRealm.getReleaseDate());
        comic.mReleaseDate = date;
        return comic;
    }

    /**
     * 履歴ComicRealmを保存
     */
    public static void saveHistoryComicRealm(Context ctx, Comic comic) {
        // Works like saveComicRealm on the HistoryComicRealm table, but always sets the access
        // time to now and does not touch a read flag.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryComicRealm> rq = realm.where(HistoryComicRealm.class);
        // This result is already sorted newest access first, and it is later used to decide
        // whether eviction is needed.
        RealmResults<HistoryComicRealm> added = rq.findAll().sort("lastAccessData", Sort.DESCENDING);
        RealmQuery<HistoryComicRealm> querycomic = realm.where(HistoryComicRealm.class);
        RealmResults<HistoryComicRealm> result = querycomic.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        if (result.size() > 0) {
            // A repeat visit only moves the comic to the front by refreshing lastAccessData; the
            // table size does not change.
            HistoryComicRealm update = result.first();
            realm.beginTransaction();
            update.setLastAccessData(new Date(System.currentTimeMillis()));
            realm.commitTransaction();
            return;
        }
        realm.beginTransaction();
        // 履歴の限界数を超える場合は古いものから順次削除する
        if (added.size() >= 10) {
            // Eviction keeps deleting the least recently accessed row until 9 remain, which leaves
            // room for the new row so the table ends at 10.
            RealmResults<HistoryComicRealm> update = added.sort("lastAccessData", Sort.DESCENDING);
            while (update.size() >= 10) {
                Logger2.e(" HistoryComicRealm update.deleteLastFromRealm()");
                update.deleteLastFromRealm();
            }
        }
        // Created inside the open transaction, so the evictions and this insert are committed
        // together.
        HistoryComicRealm updateComic = realm.createObject(HistoryComicRealm.class); // Create a new
        // object
        updateComic.setComicMasterId(comic.mComicMasterId);
        updateComic.setName(comic.mName);
        updateComic.setComicName(comic.mComicName);
        updateComic.setCopyright(comic.mCopyright);
        updateComic.setBusinessModel(comic.mBusinessModel);
        updateComic.setFurigana(comic.mFurigana);
        updateComic.setThumbnailUrl(comic.mThumbnailUrl);
        updateComic.setIsIndies(comic.mIsIndies);
        updateComic.setIsPosting(comic.mIsPosting);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            // A null date keeps the current-time fallback; unlike saveComicRealm, an empty string
            // goes to the parser and also falls back to now.
            if (comic.mReleaseDate != null) {
                pubDate = f.parse(comic.mReleaseDate);
            }
        } catch (ParseException e) {
        }
        updateComic.setReleaseDate(pubDate.getTime());
        // This timestamp decides both the load order and which row is evicted first.
        updateComic.setLastAccessData(new Date(System.currentTimeMillis()));
        realm.commitTransaction();
    }

    /**
     * 履歴ComicRealmリストを取得する
     */
    public static List<Comic> loadHistoryComicRealmList(Context ctx) {
        // Returns history comics with the most recently viewed first, each converted to a detached
        // Comic.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryComicRealm> query = realm.where(HistoryComicRealm.class);
        RealmResults<HistoryComicRealm> results = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> list = new ArrayList<>();

        if (results.size() > 0) {
            for (HistoryComicRealm historyComicRealm : results) {
                Comic comic = ConvertToComicOfHistory(historyComicRealm);
                list.add(comic);
            }
        }
        return list;
    }

    /**
     * ComicからHistoryComicRealmに変換
     */
    public static HistoryComicRealm ConvertFromComicOfHistory(Comic comic) {
        // Builds an unmanaged HistoryComicRealm with the same fields and date handling as
        // ConvertFromComic; nothing is written to the database.
        HistoryComicRealm historyComicRealm = new HistoryComicRealm();
        historyComicRealm.setComicMasterId(comic.mComicMasterId);
        historyComicRealm.setName(comic.mName);
        historyComicRealm.setComicName(comic.mComicName);
        historyComicRealm.setCopyright(comic.mCopyright);
        historyComicRealm.setBusinessModel(comic.mBusinessModel);
        historyComicRealm.setFurigana(comic.mFurigana);
        historyComicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        historyComicRealm.setIsIndies(comic.mIsIndies);
        historyComicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            pubDate = format.parse(comic.mReleaseDate);
        } catch (ParseException e) {
        }
        historyComicRealm.setReleaseDate(pubDate.getTime());
        return historyComicRealm;
    }

    /**
     * HistoryComicRealmからComicに変換
     */
    public static Comic ConvertToComicOfHistory(HistoryComicRealm HistoryComicRealm) {
        // Copies the same subset of fields as ConvertToComic, so mName is not restored.
        Comic comic = new Comic();
        comic.mComicMasterId = HistoryComicRealm.getComicMasterId();
        comic.mComicName = HistoryComicRealm.getComicName();
        comic.mCopyright = HistoryComicRealm.getCopyright();
        comic.mBusinessModel = HistoryComicRealm.getBusinessModel();
        comic.mFurigana = HistoryComicRealm.getFurigana();

        comic.mThumbnailUrl = HistoryComicRealm.getThumbnailUrl();
        comic.mIsIndies = HistoryComicRealm.getIsIndies();
        comic.mIsPosting = HistoryComicRealm.getIsPosting();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The millisecond value is turned back into yyyy-MM-dd text to match what the save methods
        // parse.
        String date = f.format(HistoryComicRealm.getReleaseDate());
        comic.mReleaseDate = date;

        return comic;
    }

    /**
     * 履歴ComicRealmを保存
     */
    public static void saveHistoryStoreComicRealm(Context ctx, Comic comic) {
        // Uses the same save, refresh and evict-to-ten pattern as saveHistoryComicRealm, but on
        // the separate HistoryStoreComicRealm table, so one comic can sit in both histories, each
        // with its own limit.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryStoreComicRealm> rq = realm.where(HistoryStoreComicRealm.class);
        RealmResults<HistoryStoreComicRealm> added = rq.findAll().sort("lastAccessData", Sort.DESCENDING);
        RealmQuery<HistoryStoreComicRealm> querycomic = realm.where(HistoryStoreComicRealm.class);
        RealmResults<HistoryStoreComicRealm> result = querycomic.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        // An existing entry only gets a new access time and keeps its other stored fields.
        if (result.size() > 0) {
            HistoryStoreComicRealm update = result.first();
            realm.beginTransaction();
            update.setLastAccessData(new Date(System.currentTimeMillis()));
            realm.commitTransaction();
            return;
        }
        realm.beginTransaction();
        // 履歴の限界数を超える場合は古いものから順次削除する
        if (added.size() >= 10) {
            // Evicts the oldest-accessed rows until 9 remain, inside the transaction opened above.
            RealmResults<HistoryStoreComicRealm> update = added.sort("lastAccessData", Sort.DESCENDING);
            while (update.size() >= 10) {
                Logger2.e(" HistoryStoreComicRealm update.deleteLastFromRealm()");
                update.deleteLastFromRealm();
            }
        }

        // New entries always get the current access time, so they sort first on the next load.
        HistoryStoreComicRealm updateComic = realm.createObject(HistoryStoreComicRealm.class); // Create a new
        updateComic.setComicMasterId(comic.mComicMasterId);
        updateComic.setName(comic.mName);
        updateComic.setComicName(comic.mComicName);
        updateComic.setCopyright(comic.mCopyright);
        updateComic.setBusinessModel(comic.mBusinessModel);
        updateComic.setFurigana(comic.mFurigana);
        updateComic.setThumbnailUrl(comic.mThumbnailUrl);
        updateComic.setIsIndies(comic.mIsIndies);
        updateComic.setIsPosting(comic.mIsPosting);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            if (comic.mReleaseDate != null) {
                pubDate = f.parse(comic.mReleaseDate);
            }
        } catch (ParseException e) {
        }
        // Falls back to the current time when the date is null or cannot be parsed.
        updateComic.setReleaseDate(pubDate.getTime());
        updateComic.setLastAccessData(new Date(System.currentTimeMillis()));
        realm.commitTransaction();
    }

    /**
     * 履歴ComicRealmリストを取得する
     */
    public static List<Comic> loadHistoryStoreComicRealmList(Context ctx) {
        // Returns store history entries, most recently accessed first.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryStoreComicRealm> query = realm.where(HistoryStoreComicRealm.class);
        RealmResults<HistoryStoreComicRealm> results = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> list = new ArrayList<>();

        if (results.size() > 0) {
            for (HistoryStoreComicRealm historyComicRealm : results) {
                Comic comic = ConvertToComicOfHistoryStore(historyComicRealm);
                list.add(comic);
            }
        }
        return list;
    }

    /**
     * ComicからHistoryStoreComicRealmに変換
     */
    public static HistoryStoreComicRealm ConvertFromComicOfHistoryStore(Comic comic) {
        // Builds an unmanaged HistoryStoreComicRealm; the caller is responsible for persisting it.
        HistoryStoreComicRealm historyComicRealm = new HistoryStoreComicRealm();
        historyComicRealm.setComicMasterId(comic.mComicMasterId);
        historyComicRealm.setName(comic.mName);
        historyComicRealm.setComicName(comic.mComicName);
        historyComicRealm.setCopyright(comic.mCopyright);
        historyComicRealm.setBusinessModel(comic.mBusinessModel);
        historyComicRealm.setFurigana(comic.mFurigana);
        historyComicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        historyComicRealm.setIsIndies(comic.mIsIndies);
        historyComicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            pubDate = format.parse(comic.mReleaseDate);
        } catch (ParseException e) {
        }
        historyComicRealm.setReleaseDate(pubDate.getTime());
        return historyComicRealm;
    }

    /**
     * HistoryStoreComicRealmからComicに変換
     */
    public static Comic ConvertToComicOfHistoryStore(HistoryStoreComicRealm HistoryStoreComicRealm) {
        // The reverse mapping for the store history, restoring the same field subset as the other
        // converters.
        Comic comic = new Comic();
        comic.mComicMasterId = HistoryStoreComicRealm.getComicMasterId();
        comic.mComicName = HistoryStoreComicRealm.getComicName();
        comic.mCopyright = HistoryStoreComicRealm.getCopyright();
        comic.mBusinessModel = HistoryStoreComicRealm.getBusinessModel();
        comic.mFurigana = HistoryStoreComicRealm.getFurigana();

        comic.mThumbnailUrl = HistoryStoreComicRealm.getThumbnailUrl();
        comic.mIsIndies = HistoryStoreComicRealm.getIsIndies();
        comic.mIsPosting = HistoryStoreComicRealm.getIsPosting();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String date = f.format(HistoryStoreComicRealm.getReleaseDate());
        comic.mReleaseDate = date;
        return comic;
    }

    /**
     * 履歴ComicRealmを保存
     */
    public static void saveHistoryBothComicRealm(Context ctx, Comic comic) {
        // Uses the same pattern again on HistoryBothComicRealm, a third history table with its own
        // limit of ten rows.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryBothComicRealm> rq = realm.where(HistoryBothComicRealm.class);
        RealmResults<HistoryBothComicRealm> added = rq.findAll().sort("lastAccessData", Sort.DESCENDING);
        RealmQuery<HistoryBothComicRealm> querycomic = realm.where(HistoryBothComicRealm.class);
        RealmResults<HistoryBothComicRealm> result = querycomic.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        // An existing entry only has its access time refreshed, which moves it to the front of the
        // list.
        if (result.size() > 0) {
            HistoryBothComicRealm update = result.first();
            realm.beginTransaction();
            update.setLastAccessData(new Date(System.currentTimeMillis()));
            realm.commitTransaction();
            return;
        }
        realm.beginTransaction();
        // 履歴の限界数を超える場合は古いものから順次削除する
        if (added.size() >= 10) {
            // Oldest-accessed entries are removed until 9 remain, so the insert below keeps the
            // table at 10.
            RealmResults<HistoryBothComicRealm> update = added.sort("lastAccessData", Sort.DESCENDING);
            while (update.size() >= 10) {
                Logger2.e(" HistoryBothComicRealm update.deleteLastFromRealm()");
                update.deleteLastFromRealm();
            }
        }

        // Fields are copied from the comic the same way as in the other history save methods.
        HistoryBothComicRealm updateComic = realm.createObject(HistoryBothComicRealm.class); // Create a new
        updateComic.setComicMasterId(comic.mComicMasterId);
        updateComic.setName(comic.mName);
        updateComic.setComicName(comic.mComicName);
        updateComic.setCopyright(comic.mCopyright);
        updateComic.setBusinessModel(comic.mBusinessModel);
        updateComic.setFurigana(comic.mFurigana);
        updateComic.setThumbnailUrl(comic.mThumbnailUrl);
        updateComic.setIsIndies(comic.mIsIndies);
        updateComic.setIsPosting(comic.mIsPosting);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            if (comic.mReleaseDate != null) {
                pubDate = f.parse(comic.mReleaseDate);
            }
        } catch (ParseException e) {
        }
        // The release date is stored as milliseconds, with the current time used when the text is
        // missing or invalid.
        updateComic.setReleaseDate(pubDate.getTime());
        updateComic.setLastAccessData(new Date(System.currentTimeMillis()));
        realm.commitTransaction();
    }

    /**
     * 履歴ComicRealmリストを取得する
     */
    public static List<Comic> loadHistoryBothComicRealmList(Context ctx) {
        // Returns entries from this third history, newest access first.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<HistoryBothComicRealm> query = realm.where(HistoryBothComicRealm.class);
        RealmResults<HistoryBothComicRealm> results = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> list = new ArrayList<>();

        if (results.size() > 0) {
            for (HistoryBothComicRealm historyBothComicRealm : results) {
                Comic comic = ConvertToComicOfHistoryBoth(historyBothComicRealm);
                list.add(comic);
            }
        }
        return list;
    }

    /**
     * ComicからHistoryBothComicRealmに変換
     */
    public static HistoryBothComicRealm ConvertFromComicOfHistoryBoth(Comic comic) {
        // Builds an unmanaged HistoryBothComicRealm; it is not added to any Realm.
        HistoryBothComicRealm historyBothComicRealm = new HistoryBothComicRealm();
        historyBothComicRealm.setComicMasterId(comic.mComicMasterId);
        historyBothComicRealm.setName(comic.mName);
        historyBothComicRealm.setComicName(comic.mComicName);
        historyBothComicRealm.setCopyright(comic.mCopyright);
        historyBothComicRealm.setBusinessModel(comic.mBusinessModel);
        historyBothComicRealm.setFurigana(comic.mFurigana);
        historyBothComicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        historyBothComicRealm.setIsIndies(comic.mIsIndies);
        historyBothComicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            pubDate = format.parse(comic.mReleaseDate);
        } catch (ParseException e) {
        }
        historyBothComicRealm.setReleaseDate(pubDate.getTime());
        return historyBothComicRealm;
    }

    /**
     * HistoryBothComicRealmからComicに変換
     */
    public static Comic ConvertToComicOfHistoryBoth(HistoryBothComicRealm HistoryBothComicRealm) {
        // Converts a HistoryBothComicRealm row back to a Comic with the same field subset as the
        // other converters.
        Comic comic = new Comic();
        comic.mComicMasterId = HistoryBothComicRealm.getComicMasterId();
        comic.mComicName = HistoryBothComicRealm.getComicName();
        comic.mCopyright = HistoryBothComicRealm.getCopyright();
        comic.mBusinessModel = HistoryBothComicRealm.getBusinessModel();
        comic.mFurigana = HistoryBothComicRealm.getFurigana();

        comic.mThumbnailUrl = HistoryBothComicRealm.getThumbnailUrl();
        comic.mIsIndies = HistoryBothComicRealm.getIsIndies();
        comic.mIsPosting = HistoryBothComicRealm.getIsPosting();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String date = f.format(HistoryBothComicRealm.getReleaseDate());
        comic.mReleaseDate = date;

        return comic;
    }

    /**
     * 既存ComicMasterId（コミックマスターID）を元にRealmからKeepComicコミックか無いか存在チェック取得する
     */
    public static boolean checkKeepComicRealm(Context ctx, long comicMasterId) {
        // Returns true when at least one KeepComicRealm row has this id; the full-table result
        // fetched first plays no part in the answer.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<KeepComicRealm> rq = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> added = rq.findAll();
        RealmQuery<KeepComicRealm> querycomic = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> result = querycomic.equalTo("comicMasterId", comicMasterId).findAll();
        return result.size() > 0;
    }

    /**
     * KeepComicRealmを保存
     */
    public static void saveKeepComicRealm(Context ctx, Comic comic) {
        // Adds the comic to the keep list unless its id is already there, and this table has no
        // row limit or eviction.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<KeepComicRealm> rq = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> added = rq.findAll();
        RealmQuery<KeepComicRealm> querycomic = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> result = querycomic.equalTo("comicMasterId", comic.mComicMasterId).findAll();
        // For an existing entry nothing is changed, so its original add time, and with it its
        // place in the keep list, stays the same.
        if (result.size() > 0) {
            KeepComicRealm update = result.first();
            realm.beginTransaction();
            realm.commitTransaction();
            return;
        }

        realm.beginTransaction();

        // A new keep row is created inside the open transaction and filled in below.
        KeepComicRealm updateComic = realm.createObject(KeepComicRealm.class); // Create
        updateComic.setComicMasterId(comic.mComicMasterId);
        updateComic.setName(comic.mName);
        updateComic.setComicName(comic.mComicName);
        updateComic.setCopyright(comic.mCopyright);
        updateComic.setBusinessModel(comic.mBusinessModel);
        updateComic.setFurigana(comic.mFurigana);
        updateComic.setThumbnailUrl(comic.mThumbnailUrl);
        updateComic.setIsIndies(comic.mIsIndies);
        updateComic.setIsPosting(comic.mIsPosting);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            if (comic.mReleaseDate != null) {
                pubDate = f.parse(comic.mReleaseDate);
            }
        } catch (ParseException e) {
        }
        updateComic.setReleaseDate(pubDate.getTime());
        // In this table lastAccessData acts as the date the comic was added; ConvertToComicOfKeep
        // reads it back into mAddKeepDate.
        updateComic.setLastAccessData(new Date(System.currentTimeMillis()));
        realm.commitTransaction();
    }

    /**
     * KeepComicRealmを削除する
     */
    public static void deleteKeepComicRealm(Context ctx, Comic comic) {
        // Removes every keep row with this comic's id, and does nothing when there is no match.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<KeepComicRealm> query = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> results = query.equalTo("comicMasterId", comic.mComicMasterId).findAll();

        if (results.size() > 0) {
            Logger2.e(" KeepComicRealm result.size():" + results.size());
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * KeepComicRealmリストを取得する
     */
    public static List<Comic> loadKeepComicRealmList(Context ctx) {
        // Returns kept comics with the most recently added first, since lastAccessData is set only
        // when a row is inserted.
        Realm realm = RealmManager.getRealm(ctx);

        RealmQuery<KeepComicRealm> query = realm.where(KeepComicRealm.class);
        RealmResults<KeepComicRealm> results = query.findAll().sort("lastAccessData", Sort.DESCENDING);

        List<Comic> list = new ArrayList<>();

        if (results.size() > 0) {
            Logger2.e(" KeepComicRealm result.size():" + results.size());
            for (KeepComicRealm keepComicRealm : results) {
                Comic comic = ConvertToComicOfKeep(keepComicRealm);
                list.add(comic);
            }
        }
        return list;
    }

    /**
     * ComicからKeepComicRealmに変換
     */
    public static KeepComicRealm ConvertFromComicOfKeep(Comic comic) {
        // Builds an unmanaged KeepComicRealm and does not set lastAccessData, so the add date
        // stays unset on this object.
        KeepComicRealm keepComicRealm = new KeepComicRealm();
        keepComicRealm.setComicMasterId(comic.mComicMasterId);
        keepComicRealm.setName(comic.mName);
        keepComicRealm.setComicName(comic.mComicName);
        keepComicRealm.setCopyright(comic.mCopyright);
        keepComicRealm.setBusinessModel(comic.mBusinessModel);
        keepComicRealm.setFurigana(comic.mFurigana);
        keepComicRealm.setThumbnailUrl(comic.mThumbnailUrl);
        keepComicRealm.setIsIndies(comic.mIsIndies);
        keepComicRealm.setIsPosting(comic.mIsPosting);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date pubDate = new Date();
        try {
            pubDate = format.parse(comic.mReleaseDate);
        } catch (ParseException e) {
        }
        keepComicRealm.setReleaseDate(pubDate.getTime());
        return keepComicRealm;
    }

    /**
     * KeepComicRealmからComicに変換
     */
    public static Comic ConvertToComicOfKeep(KeepComicRealm keepComicRealm) {
        // Same field mapping as the other ConvertTo methods, plus the keep date.
        Comic comic = new Comic();
        comic.mComicMasterId = keepComicRealm.getComicMasterId();
        comic.mComicName = keepComicRealm.getComicName();
        comic.mCopyright = keepComicRealm.getCopyright();
        comic.mBusinessModel = keepComicRealm.getBusinessModel();
        comic.mFurigana = keepComicRealm.getFurigana();

        comic.mThumbnailUrl = keepComicRealm.getThumbnailUrl();
        comic.mIsIndies = keepComicRealm.getIsIndies();
        comic.mIsPosting = keepComicRealm.getIsPosting();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String date = f.format(keepComicRealm.getReleaseDate());
        comic.mReleaseDate = date;
        comic.mIsPosting = keepComicRealm.getIsPosting();
        // Restores the add time, which ComicByAddKeepAscDateComparator needs to be non-null when
        // sorting.
        comic.mAddKeepDate = keepComicRealm.getLastAccessData();
        return comic;
    }

    public static class ComicByNameDescDateComparator implements Comparator<Comic> {
        @Override
        public int compare(Comic lhs, Comic rhs) {
            return (int) (Long.valueOf(rhs.mReleaseDate) - Long.valueOf(lhs.mReleaseDate));
        }
    }

    /**
     * A missing or unparsable date counts as the current time, so in this newest-first order such
     * comics come before any past date.
     */
    public static class ComicByReleaseDescDateComparator implements Comparator<Comic> {
        @Override
        public int compare(Comic lhs, Comic rhs) {
            // The result is newest first, by the yyyy-MM-dd date getReleaseDate reads.
            return rhs.getReleaseDate().compareTo(lhs.getReleaseDate());
        }
    }

    /**
     * In ascending order, comics whose date counts as the current time because it is missing or
     * invalid end up after every past date.
     */
    public static class ComicByReleaseAscDateComparator implements Comparator<Comic> {
        @Override
        public int compare(Comic lhs, Comic rhs) {
            // The result is oldest first, by the yyyy-MM-dd date getReleaseDate reads.
            return lhs.getReleaseDate().compareTo(rhs.getReleaseDate());
        }
    }

    /**
     * 昇順表記順ソート 注意：日付では無い
     */
    public static class ComicByNameAscComparator implements Comparator<Comic> {
        @Override
        public int compare(Comic lhs, Comic rhs) {
            // Plain String comparison by UTF-16 code unit, so the order follows character codes
            // rather than dictionary order; both furigana must be non-null, or compareTo throws
            // NullPointerException.
            return lhs.mFurigana.compareTo(rhs.mFurigana);
        }
    }

    /**
     * 追加日の新しい順
     */
    public static class ComicByAddKeepAscDateComparator implements Comparator<Comic> {
        @Override
        public int compare(Comic lhs, Comic rhs) {
            // The right-hand time comes first, so later add dates sort earlier; a null
            // mAddKeepDate on either side throws NullPointerException.
            return Long.compare(rhs.mAddKeepDate.getTime(), lhs.mAddKeepDate.getTime());
        }
    }


}
