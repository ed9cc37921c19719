/*
 * Stores ad rows in a local SQLite table and serves them by placement or kind through one shared
 * instance. getInstance builds the repository lazily, and it opens a writable database through
 * DatabaseHelper. Every data method is synchronized on that instance, and all reads go through
 * query, which maps each row back into an AdInfo. The instance also carries public loading and
 * readiness fields, which the code here only initializes.
 */
package jp.co.raltato.comic.ad.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.raltato.comic.ad.AdInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.raltato.comic.util.Logger2;

public final class AdRepository {

    private static AdRepository instance;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    public boolean loading; // ロード中フラグ
    public int lastState; // 最終取得ステータス
    private String lastSpotId; // 最終スポットID
    public int retryCount; // リトライ回数
    public boolean ready; // 次のロード準備完了フラグ
    public boolean enabled; //広告データ設定完了
    public int pendingCount; // 遅延読み込み中カウンタ
    private int lastPriority; // 最終priority

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static AdRepository getInstance(Context context) {
        if (instance == null)
            instance = new AdRepository(context);

        return instance;
    }

    private AdRepository(Context context) {
        helper = new DatabaseHelper(context);
        // Opened once here, which creates the file and table on first use through
        // DatabaseHelper.onCreate; this class never closes it.
        database = helper.getWritableDatabase();

        loading = false;
        lastState = 0;
        lastSpotId  = null;
        ready = false;
        pendingCount = 0;
        lastPriority = 0;
        enabled = false;
    }


    /**
     * 広告の追加
     */
    public synchronized long insertAd(AdInfo adInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("kind_id", Integer.valueOf(adInfo.kind.code));
        contentValues.put("adnet_type", Integer.valueOf(adInfo.adnetType));
        contentValues.put("spot_id", adInfo.spotId);
        contentValues.put("classification", Integer.valueOf(adInfo.placement.code));
        return database.insertOrThrow("ad_info", null, contentValues);
    }


    /**
     * レコードの削除
     */
    public synchronized int deleteByPlacement(AdPlacement adPlacement) {
        // Returns the number of rows removed, 0 when none match.
        return database.delete("ad_info", "classification = ?", new String[]{String.valueOf(adPlacement.code)});
    }


    /**
     * レコードの検索
     */
    private synchronized List<AdInfo> findByKind(AdKind adKind) {
        return query("kind_id = ?", new String[]{String.valueOf(adKind.code)});
    }

    /**
     * 指定配置のレコードの検索
     */
    public synchronized List<AdInfo> findByPlacement(AdPlacement adPlacement) {
        return query("classification = ?", new String[]{String.valueOf(adPlacement.code)});
    }

    /**
     * 指定カテゴリの広告ネットワーク種別コードの取得
     */
    public synchronized int getAdnetType(AdKind adKind) {
        // Uses the first matching row; the query has no ORDER BY, so SQLite decides which row
        // comes first. -1 means no row exists for the kind.
        List<AdInfo> adInfos = findByKind(adKind);
        if (adInfos.isEmpty())
            return -1;
        else
            return adInfos.get(0).adnetType;
    }

    /**
     * 指定カテゴリのスポットIDの取得
     */
    public synchronized String getSpotId(AdKind adKind) {
        // Same first-row rule; null means no row exists for the kind.
        List<AdInfo> adInfos = findByKind(adKind);
        if (adInfos.isEmpty())
            return null;
        else
            return adInfos.get(0).spotId;
    }

    /**
     * レコードの検索
     */
    private synchronized List<AdInfo> query(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Selects all columns, with the values passed as arguments bound to the ?
            // placeholders.
            cursor = database.query("ad_info", null, selection, selectionArgs, null, null, null, null);
            List<AdInfo> arrayList = new ArrayList<AdInfo>();
            for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
                AdInfo adInfo = new AdInfo();
                // Unknown kind codes become NONE and unknown classification codes become null,
                // while priority and rowId stay 0.
                adInfo.kind = AdKind.fromCode(cursor.getInt(cursor.getColumnIndex("kind_id")));

                adInfo.adnetType = cursor.getInt(cursor.getColumnIndex("adnet_type"));
                adInfo.spotId = cursor.getString(cursor.getColumnIndex("spot_id"));
                adInfo.placement = AdPlacement.fromCode(cursor.getInt(cursor.getColumnIndex("classification")));
                        arrayList.add(adInfo);
                    }
            return arrayList;
        } finally {
            // The cursor is closed even if reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Database file comic_ad.db at schema version 1; onCreate runs only when the database
            // is first created.
            super(context, "comic_ad.db", null, 1);
        }

        public final void onCreate(SQLiteDatabase sQLiteDatabase) {
            String str = "CREATE TABLE ad_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, kind_id INTEGER, adnet_type INTEGER, spot_id TEXT, classification INTEGER);";
            sQLiteDatabase.execSQL(str);
            Logger2.i(str);
            // Index on kind_id and adnet_type, which serves the kind_id lookups in findByKind.
            str = "CREATE INDEX idx_search ON ad_info(kind_id DESC, adnet_type DESC);";
            sQLiteDatabase.execSQL(str);
            Logger2.i(str);
        }

        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {

        }
    }
}
