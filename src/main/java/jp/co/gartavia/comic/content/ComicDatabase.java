/*
 * Holds one process-wide SQLite connection for the comic data and runs caller-supplied operations
 * against it. getInstance creates the instance on first use. It places comic.db in the app's files
 * directory and opens it through the nested helper, which builds the version-14 schema on a new
 * file or migrates an older one step by step. All reads and writes go through execute, which
 * serializes callers on the instance lock and reopens the connection if close was called. Page
 * images sit in a table separate from page metadata, and a delete trigger links the two.
 */
package jp.co.gartavia.comic.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import jp.co.raltato.comic.util.Logger2;

/**
 * コミックアプリ用のデータベース
 */
public final class ComicDatabase {

    /** インスタンス */
    private static ComicDatabase instance;

    /** SQLiteOpenHelper */
    private SQLiteOpenHelper helper;

    /** SQLiteDatabase */
    private SQLiteDatabase database;

    /**
     * インスタンス生成
     *
     * @param context
     * @return {@link ComicDatabase}
     */
    public static synchronized ComicDatabase getInstance(Context context) {
        // Only the context from the first call is used, and later contexts are ignored once the
        // instance exists.
        if (instance == null) {
            instance = new ComicDatabase(context);
        }

        return instance;
    }

    /**
     * {@code ComicDatabase}を生成
     *
     * @param context
     */
    private ComicDatabase(Context context) {
        // Prefers app-specific external storage and falls back to internal files storage when
        // external storage returns null.
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            file = context.getFilesDir();
        }
        // Creates the directory chain if it is missing, so the helper can create the database file
        // inside it.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file is named comic.db, and the helper receives its absolute path instead of a bare
        // name.
        file = new File(file, "comic.db");

        helper = new ComicDatabaseHelper(context, file.getAbsolutePath());
        // Opening writable here runs onCreate or onUpgrade immediately, so schema work happens
        // during the first getInstance call.
        database = helper.getWritableDatabase();
    }

    /**
     * クエリを実行し、結果を返す
     *
     * @param operation {@link DbOperation}
     * @return
     */
    public synchronized final <T> T execute(DbOperation<T> operation) {
        // After close(), the next execute opens the database again, so closing is never final for
        // the singleton.
        if (!database.isOpen()) {
            database = helper.getWritableDatabase();
        }

        // The operation runs while holding the instance lock, so two operations never use the
        // connection at the same time. Its return value is passed straight back.
        return operation.run(database);
    }

    /**
     * DBをクローズする
     */
    public synchronized final void close() {
        // Closing twice is harmless because of the isOpen check.
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * 業態タイプが28〜30のいずれかであるかを判定する
     */
    public static boolean isBusinessModelType(Long businessModelType) {
        // Unboxes the argument, so a null value throws NullPointerException. For example, 29 gives
        // true, while 27 or 31 gives false.
        return businessModelType.longValue() == 28L
                || businessModelType.longValue() == 29L
                || businessModelType.longValue() == 30L;
    }

    /**
     * {@code SQLiteOpenHelper}の実装
     */
    static final class ComicDatabaseHelper extends SQLiteOpenHelper {

        /** DBのバージョン */
        private static final int DB_VERSION = 14;


        /**
         * @param context
         * @param file DBファイル
         */
        public ComicDatabaseHelper(Context context, String file) {
            // Passes a null CursorFactory and version 14. Opening an older file calls onUpgrade
            // with its stored version.
            super(context, file, null, DB_VERSION);
        }

        /*
         * (非 Javadoc)
         *
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
         * .SQLiteDatabase)
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            // onCreate builds the current schema directly, so a new file never runs the migrations
            // in onUpgrade.
            String sql = "CREATE TABLE IF NOT EXISTS comic (" +
                    "comic_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " comic_cover BLOB," +
                    "comic_description TEXT" +
                    "name TEXT" +
                    ");";

            db.execSQL(sql);
            Logger2.d(sql);

            sql = "CREATE TABLE IF NOT EXISTS volume (" +
                    "volume_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " volume_number INTEGER," +
                    " volume_name TEXT," +
                    " volume_description TEXT," +
                    " comic_name TEXT," +
                    " author TEXT," +
                    " comic_id INTEGER," +
                    " business_model_type INTEGER DEFAULT 0," +
                    "download_date INTEGER DEFAULT 0," +
                    " download_url TEXT," +
                    " download_id INTEGER DEFAULT 0," +
                    " comic_cover BLOB," +
                    " volume_thumbnail BLOB," +
                    " thumbnail_small_url TEXT," +
                    " thumbnail_large_url TEXT," +
                    " update_date INTEGER  DEFAULT 0," +
                    " download_state INTEGER DEFAULT 0," +
                    " volume_uuid TEXT," +
                    " volume_password TEXT," +
                    " comic_description TEXT," +
                    " last_page INTEGER DEFAULT -1," +
                    " last_access_date INTEGER DEFAULT 0," +
                    "point REAL DEFAULT 0.0," +
                    "origin_point REAL DEFAULT 0.0," +
                    "release_date INTEGER," +
                    "is_store_campaign INTEGER DEFAULT 0," +
                    "is_purchase INTEGER DEFAULT 0," +
                    "is_store_purchase INTEGER DEFAULT 0," +
                    "is_publish INTEGER DEFAULT 0," +
                    "server_volume_id INTEGER ," +
                    "is_deleted INTEGER DEFAULT 0" +
                    ");";
            db.execSQL(sql);
            Logger2.d(sql);

            // The two volume indexes cover lookups by volume_id and by comic_id.
            sql = "CREATE INDEX idx_volume_id ON volume(volume_id ASC);";
            db.execSQL(sql);
            Logger2.d(sql);

            sql = "CREATE INDEX idx_comic_id ON volume(comic_id ASC);";
            db.execSQL(sql);
            Logger2.d(sql);

            // page_meta holds per-page data and the page_path column, and its page_id matches the
            // page_id of the row in page.
            sql = "CREATE TABLE IF NOT EXISTS page_meta(" +
                    "page_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " page_number INTEGER," +
                    " volume_id INTEGER," +
                    " page_already_read INTEGER DEFAULT 0," +
                    " page_path TEXT"+
                    ");";
            db.execSQL(sql);
            Logger2.d(sql);


            sql = "CREATE INDEX idx_page_meta_number ON page_meta(page_number ASC);";
            db.execSQL(sql);
            Logger2.d(sql);

            // page stores only the image BLOB, keyed by the same page_id as page_meta.
            sql = "CREATE TABLE IF NOT EXISTS page(" +
                    "page_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " page_image BLOB" +
                    ");";
            db.execSQL(sql);
            Logger2.d(sql);

            sql = "CREATE INDEX idx_page_number ON page(page_id ASC);";
            db.execSQL(sql);
            Logger2.d(sql);

            // Deleting a page_meta row first deletes the page row with the same page_id, so image
            // data is removed together with its metadata.
            sql = "CREATE TRIGGER delete_page_trigger BEFORE DELETE ON page_meta" +
                    " FOR EACH ROW BEGIN" +
                    " DELETE FROM page WHERE page.page_id = old.page_id;" +
                    " END;";
            db.execSQL(sql);
            Logger2.d(sql);
        }

        /*
         * (非 Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each version check below is independent, so a file at version 1 runs every block,
            // while a file at version 13 runs only the last one.
            Logger2.i("+ onUpgrade(SQLiteDatabase, " + oldVersion + ", " + newVersion + ")");

            if (oldVersion < 2) {
                String sql = "ALTER TABLE volume ADD COLUMN volume_uuid TEXT;";

                db.execSQL(sql);
                Logger2.d(sql);
            }

            if (oldVersion < 3) {
                String sql = "ALTER TABLE volume ADD COLUMN thumbnail_small_url TEXT;";

                db.execSQL(sql);
                Logger2.i(sql);

                sql = "ALTER TABLE volume ADD COLUMN thumbnail_large_url TEXT;";

                db.execSQL(sql);
                Logger2.d(sql);
            }

            if (oldVersion < 4) {
                String sql = "ALTER TABLE volume ADD COLUMN volume_password TEXT;";

                db.execSQL(sql);
                Logger2.d(sql);
            }

            if (oldVersion < 5) {
                String sql = "ALTER TABLE volume ADD COLUMN comic_description TEXT;";

                db.execSQL(sql);
                Logger2.d(sql);
            }

            // Version 6 adds the business type column and the comic_id index. onCreate builds that
            // index too, so files created at version 6 or later never reach this block.
            if (oldVersion < 6) {
                String sql = "ALTER TABLE volume ADD COLUMN business_model_type INTEGER DEFAULT 0;";

                db.execSQL(sql);
                Logger2.d(sql);

                sql = "CREATE INDEX idx_comic_id ON volume(comic_id ASC);";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            if (oldVersion < 8) {
                // Creates page_meta without page_path, which the version-12 step adds later.
                String sql = "CREATE TABLE IF NOT EXISTS page_meta(" +
                        "page_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " page_number INTEGER," +
                        " volume_id INTEGER," +
                        " page_already_read INTEGER DEFAULT 0" +
                        ");";
                db.execSQL(sql);
                Logger2.d(sql);

                // Copies page_id, page_number and volume_id from the existing page table, so each
                // metadata row keeps the id of its image row.
                sql = "INSERT INTO page_meta(page_id, page_number, volume_id) SELECT page_id, page_number, volume_id FROM page;";
                db.execSQL(sql);
                Logger2.d(sql);

                // Created after the copy, so the trigger exists for all later page_meta deletions.
                sql = "CREATE TRIGGER delete_page_trigger BEFORE DELETE ON page_meta" +
                        " FOR EACH ROW BEGIN" +
                        " DELETE FROM page WHERE page.page_id = old.page_id;" +
                        " END;";
                db.execSQL(sql);
                Logger2.d(sql);

                sql = "CREATE INDEX idx_page_meta_number ON page_meta(page_number ASC);";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            // Adds last_access_date with an index sorted newest first.
            if (oldVersion < 7) {
                String sql = "ALTER TABLE volume ADD COLUMN last_access_date INTEGER DEFAULT 0;";

                db.execSQL(sql);
                Logger2.d(sql);

                sql = "CREATE INDEX idx_last_date ON volume(last_access_date DESC);";
                db.execSQL(sql);
                Logger2.d("ALTER TABLE volume ADD COLUMN last_access_date INTEGER DEFAULT 0;");
            }

            if(oldVersion < 9){
                String sql = "ALTER TABLE volume ADD COLUMN point REAL DEFAULT 0.0;";

                db.execSQL(sql);
                Logger2.d(sql);

                sql = "ALTER TABLE volume ADD COLUMN release_date INTEGER;";

                db.execSQL(sql);
                Logger2.d(sql);

                // Existing rows get 0 instead of NULL, because the added column has no default.
                sql =  "UPDATE volume SET release_date = 0;";

                db.execSQL(sql);
                Logger2.d(sql);


                sql = "ALTER TABLE volume ADD COLUMN is_purchase INTEGER DEFAULT 0;";
                db.execSQL(sql);
                Logger2.d(sql);

                sql = "ALTER TABLE volume ADD COLUMN is_publish INTEGER DEFAULT 0;";
                db.execSQL(sql);
                Logger2.d(sql);

                // Marks every existing volume as published. The column default of 0 applies only
                // to rows inserted later.
                sql = "UPDATE volume SET is_publish = 1;";
                db.execSQL(sql);
                Logger2.d(sql);

                sql = "ALTER TABLE volume ADD COLUMN server_volume_id INTEGER;";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            if (oldVersion < 10) {
                String sql = "ALTER TABLE volume ADD COLUMN is_deleted INTEGER DEFAULT 0;";
                db.execSQL(sql);
                Logger2.d(sql);

                // Sets the flag to 0 on every existing row, the same value as the column default.
                sql = "UPDATE volume SET is_deleted = 0;";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            // Adds the page_path column to page_meta, which onCreate already includes for new
            // files.
            if(oldVersion < 12){
                String sql = "ALTER TABLE page_meta ADD COLUMN page_path TEXT;";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            if(oldVersion < 13){
                String sql = "ALTER TABLE volume ADD COLUMN is_store_purchase INTEGER DEFAULT 0;";
                db.execSQL(sql);
                Logger2.d(sql);
            }

            // Adds origin_point and is_store_campaign, which brings an old file to the column set
            // that onCreate builds at version 14.
            if(oldVersion < 14){
                String sql = "ALTER TABLE volume ADD COLUMN origin_point REAL DEFAULT 0.0;";
                db.execSQL(sql);

                sql = "ALTER TABLE volume ADD COLUMN is_store_campaign INTEGER DEFAULT 0;";
                db.execSQL(sql);
                Logger2.d(sql);
            }

        }

    }

    /**
     * DBクエリを実行する者を表現する。
     */
    public interface DbOperation<T> {

        /**
         * DBクエリを実行する
         */
        public T run(SQLiteDatabase sdb);

    }

}
