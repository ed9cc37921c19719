/*
 * Persists tag set and tag delete operations as rows in one SQLite table, then reads them back in
 * id order and folds them into a SetDeleteTags together with the last id read. After that id has
 * been handled, clearUntil removes those rows. Every operation opens the database through the
 * helper and closes it in finally. On an SQLiteException the database file is deleted: query
 * returns an empty result, clearUntil swallows the error, and inserts rethrow it.
 */
package net.nortavan.logpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Date;

import lombok.NonNull;

// SQLite database
class LPDbAdapter {
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "logpush";
  private static final String KEY_ID = "id";
  private static final String KEY_OP_TYPE = "op_type";
  private static final String KEY_NAME = "name";
  private static final String KEY_STRING_VALUE = "string_value";
  private static final String KEY_DATETIME_VALUE = "datetime_value";
  private static final String TABLE = "tags";
  private static final int OP_TYPE_TAG = 1;
  private static final int OP_TYPE_DELETE_TAG = 2;
  /**
   * Reported as the last id when no row is read. AUTOINCREMENT ids start at 1, so
   * clearUntil(MIN_ID) deletes nothing.
   */
  public static final int MIN_ID = 0;

  private static final String TAG = LPDbAdapter.class.getSimpleName();
  private final LPDatabaseHelper mDb;

  public LPDbAdapter(Context context) {
    this(context, DATABASE_NAME);
  }

  public LPDbAdapter(Context context, String databaseName) {
    mDb = new LPDatabaseHelper(context, databaseName);
  }

  /**
   * Query rows in the tags table in id order, concat to SetDeleteTags
   * (stops once 10 tags or 10 delete tags are collected)
   * @return Concatenated value
   */
  @NonNull
  public QueryResult query() {
    SetDeleteTags concatenated = new SetDeleteTags();
    int lastId = MIN_ID;
    Cursor cursor = null;
    try {
      SQLiteDatabase db = mDb.getReadableDatabase();
      String sql = "SELECT " + KEY_ID + ", " + KEY_OP_TYPE + ", " + KEY_NAME + ", " + KEY_STRING_VALUE + ", " + KEY_DATETIME_VALUE +
          "  FROM " + TABLE +
          " ORDER BY " + KEY_ID + " ASC";
      Logger.lib.v(TAG, sql);
      cursor = db.rawQuery(sql, null);

      // The size checks run after moveToNext, so when a limit stops the loop the cursor has
      // already moved past an unread row. lastId still names the last folded row, so a later
      // clearUntil(lastId) leaves the unread row for the next query.
      while (cursor.moveToNext() && concatenated.getTags().size() < 10 && concatenated.getDeleteTags().size() < 10) {
        lastId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        int opType = cursor.getInt(cursor.getColumnIndex(KEY_OP_TYPE));
        String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        switch (opType) {
          case OP_TYPE_TAG:
            String stringValue = cursor.getString(cursor.getColumnIndex(KEY_STRING_VALUE));
            // A null string column marks a date row, because the Date overload of addTag stores
            // only datetime_value.
            if (stringValue != null) {
              concatenated.setTag(name, stringValue);
            } else {
              long dateTimeMillis = cursor.getLong(cursor.getColumnIndex(KEY_DATETIME_VALUE));
              concatenated.setTag(name, new Date(dateTimeMillis));
            }
            break;
          case OP_TYPE_DELETE_TAG:
            concatenated.deleteTag(name);
            break;
          default:
            // Only the two op types written by addTag and addDeleteTag are expected, and any other
            // value aborts the query.
            throw new IllegalStateException("Unexpected op_type: " + opType);
        }
      }
    } catch (SQLiteException e) {
      Logger.lib.e(TAG, e);
      // The database is treated as unusable. Deleting its file lets the next open recreate the
      // table through onCreate, at the cost of every queued row.
      mDb.deleteDatabase();
      return QueryResult.createEmpty();
    } finally {
      mDb.close();
      if (cursor != null)
        cursor.close();
    }
    // For example, rows with ids 1 to 3 give lastId 3, and an empty table gives lastId 0 with an
    // empty SetDeleteTags.
    return new QueryResult(lastId, concatenated);
  }

  private long insertRow(ContentValues initialValues) {
    try {
      SQLiteDatabase db = mDb.getWritableDatabase();
      Logger.lib.v(TAG, "Insert: " + initialValues);
      // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
      // throwing.
      return db.insert(TABLE, null, initialValues);
    } catch (SQLiteException e) {
      Logger.lib.e(TAG, e);
      mDb.deleteDatabase();
      // The exception is rethrown after the file is deleted, so the caller learns that the row was
      // not stored.
      throw e;
    } finally {
      mDb.close();
    }
  }

  public long addTag(String name, String value) {
    ContentValues initialValues = new ContentValues();
    initialValues.put(KEY_OP_TYPE, OP_TYPE_TAG);
    initialValues.put(KEY_NAME, name);
    initialValues.put(KEY_STRING_VALUE, value);
    return insertRow(initialValues);
  }

  public long addTag(String name, Date value) {
    ContentValues initialValues = new ContentValues();
    initialValues.put(KEY_OP_TYPE, OP_TYPE_TAG);
    initialValues.put(KEY_NAME, name);
    initialValues.put(KEY_DATETIME_VALUE, value.getTime());
    return insertRow(initialValues);
  }

  public long addDeleteTag(String name) {
    ContentValues initialValues = new ContentValues();
    initialValues.put(KEY_OP_TYPE, OP_TYPE_DELETE_TAG);
    initialValues.put(KEY_NAME, name);
    return insertRow(initialValues);
  }

  /**
   * Deletes every row with an id at most the given id. Passing the lastId from query() removes the
   * rows that query folded, and rows inserted since then have larger ids and remain.
   */
  public void clearUntil(long id) {
    try {
      SQLiteDatabase db = mDb.getReadableDatabase();
      String sql = "DELETE FROM " + TABLE + " WHERE ID <= " + id;
      Logger.lib.v(TAG, sql);
      db.execSQL(sql);
    } catch (SQLiteException e) {
      Logger.lib.e(TAG, e);
      mDb.deleteDatabase();
    } finally {
      mDb.close();
    }
  }

  /**
   * Creates the tags table; id is AUTOINCREMENT, so ids only grow and the id order matches the
   * order of insertion.
   */
  static class LPDatabaseHelper extends SQLiteOpenHelper {
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
        KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
        KEY_OP_TYPE + " INTEGER NOT NULL, " +
        KEY_NAME + " TEXT NOT NULL, " +
        KEY_STRING_VALUE + " TEXT NULL, " +
        KEY_DATETIME_VALUE + " INTEGER NULL" +
        ");";
    private final File mDatabaseFile;

    LPDatabaseHelper(Context context, String name) {
      super(context, name, null, DATABASE_VERSION);
      // The path is resolved at construction so that deleteDatabase can remove the file directly.
      mDatabaseFile = context.getDatabasePath(name);
    }

    public void deleteDatabase() {
      Logger.lib.i(TAG, "Deleting database");
      // The open connection is closed before the file is removed, so the next access opens a fresh
      // file.
      close();
      boolean succeed = mDatabaseFile.delete();
      if (!succeed)
        Logger.lib.i(TAG, "Failed to delete: " + mDatabaseFile);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      Logger.lib.v(TAG, CREATE_TABLE);
      db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Logger.lib.v(TAG, "DROP TABLE IF EXISTS " + TABLE);
      // An upgrade discards all queued rows and rebuilds the schema.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE);
      onCreate(db);
    }
  }
}
