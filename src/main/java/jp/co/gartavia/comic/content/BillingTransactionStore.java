/*
 * Stores billing transaction records in a local SQLite table and converts them to and from
 * HistoryEntry objects. The constructor opens the writable database through the nested helper. The
 * helper creates the table and index on a fresh install, or adds the order_id column when
 * upgrading from version 1. insert and update share one column mapping, and findUncommitted reads
 * rows back with the reverse mapping. Every public method is synchronized on the store, so calls
 * from different threads run one at a time.
 */
package jp.co.gartavia.comic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.gartavia.comic.model.HistoryEntry;
import jp.co.raltato.comic.util.Logger2;

public final class BillingTransactionStore {

    public static BillingTransactionStore instance;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public BillingTransactionStore(Context context) {
        this.dbHelper = new BillingDbHelper(context);
        // Opening here runs onCreate or onUpgrade on first use, so the schema exists before any
        // query runs.
        this.database = this.dbHelper.getWritableDatabase();
    }

    synchronized public long insert(HistoryEntry historyEntry) {
        ContentValues values = toContentValues(historyEntry);
        // _id is left out of the values, so SQLite assigns the next id; that returned row id is
        // what update later expects in historyId. insertOrThrow throws SQLException on failure
        // instead of returning -1.
        return database.insertOrThrow("billing_trans", null, values);
    }

    synchronized public List<HistoryEntry> findUncommitted() {
        // A boolean in ContentValues is bound as the integer 1 or 0, so matching "0" selects rows
        // whose finished flag was false.
        String selection = "commited = ?";
        String[] selectionArgs = new String[]{"0"};
        Cursor c = database.query("billing_trans", null, selection, selectionArgs, null, null, null, null);
        try {
            List<HistoryEntry> list = new ArrayList<>();
            // moveToFirst returns false on an empty result, so no rows gives an empty list, not
            // null.
            for (boolean next = c.moveToFirst(); next; next = c.moveToNext()) {
                // item_id goes to title, order_id to subtitle and item_num to pointAmount; keep
                // this mapping in step with toContentValues.
                HistoryEntry historyEntry = new HistoryEntry(HistoryEntry.ActionType.NONE);
                historyEntry.historyId = c.getLong(c.getColumnIndex("_id"));
                historyEntry.title = c.getString(c.getColumnIndex("item_id"));
                historyEntry.subtitle = c.getString(c.getColumnIndex("order_id"));
                historyEntry.pointAmount = c.getInt(c.getColumnIndex("item_num"));
                historyEntry.type = HistoryEntry.ActionType.fromCode(c.getInt(c.getColumnIndex("action_type")));
                historyEntry.setFinished(c.getInt(c.getColumnIndex("commited")) == 1);
                // Dates are stored as epoch milliseconds; a row holding the column default 0 reads
                // back as the epoch start.
                historyEntry.createdAt = new Date(c.getLong(c.getColumnIndex("create_date")));
                historyEntry.finishedAt = new Date(c.getLong(c.getColumnIndex("commit_date")));
                list.add(historyEntry);
            }
            return list;
        } finally {
            c.close();
        }
    }

    synchronized public boolean hasUncommitted() {
        // Calling the synchronized findUncommitted from here does not block, because Java monitors
        // are reentrant; every uncommitted row is loaded just to test the count.
        return this.findUncommitted().size() > 0;
    }

    synchronized public int update(HistoryEntry historyEntry) {
        ContentValues values = toContentValues(historyEntry);
        // Matches on historyId, so the entry must carry an id from insert or findUncommitted;
        // returns the number of rows changed, 0 when no row has that id.
        return database.update("billing_trans", values, "_id = ?", new String[]{String.valueOf(historyEntry.historyId)});
    }

    /**
     * Used by both insert and update. type, createdAt and finishedAt must be non-null, since each
     * one is dereferenced here.
     */
    private static ContentValues toContentValues(HistoryEntry historyEntry) {
        ContentValues values = new ContentValues();
        values.put("item_id", historyEntry.title);
        values.put("order_id", historyEntry.subtitle);
        values.put("item_num", historyEntry.pointAmount);
        values.put("action_type", historyEntry.type.code);
        values.put("commited", historyEntry.finished);
        values.put("create_date", historyEntry.createdAt.getTime());
        values.put("commit_date", historyEntry.finishedAt.getTime());
        return values;
    }

    final static class BillingDbHelper extends SQLiteOpenHelper {
        public BillingDbHelper(Context context) {
            // Schema version 2; a higher number makes the next open call onUpgrade with the stored
            // version.
            super(context, "billing.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the version 2 schema directly, order_id included, so a new install never
            // passes through onUpgrade.
            String createTable = "CREATE TABLE IF NOT EXISTS billing_trans("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "item_id TEXT, "
                    + "order_id TEXT, "
                    + "item_num INTEGER DEFAULT 0, "
                    + "action_type INTEGER, "
                    + "commited BOOLEAN, "
                    + "create_date INTEGER DEFAULT 0, "
                    + "commit_date INTEGER DEFAULT 0"
                    + ");";
            db.execSQL(createTable);
            Logger2.v(createTable);

            // Orders by commit flag, then newest creation time, which covers lookups filtered on
            // commited.
            String createIndex = "CREATE INDEX idx_search ON billing_trans(commited DESC,create_date DESC);";
            db.execSQL(createIndex);
            Logger2.v(createIndex);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step is gated on oldVersion, so a database several versions behind runs every
            // needed step; from 1 this adds order_id, leaving it null on existing rows.
            if (oldVersion < 2) {
                String v1_to_v2_sql = "ALTER TABLE billing_trans ADD COLUMN order_id TEXT;";
                db.execSQL(v1_to_v2_sql);
                Logger2.v(v1_to_v2_sql);
            }
        }
    }

}
