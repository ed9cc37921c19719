// Stand-in for ActiveAndroid (com.activeandroid.ActiveAndroid), outside code: opens the SQLite
// database of the configuration and creates one table per model class from its annotations.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;
    private static Context context;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(final Configuration configuration) {
        if (helper != null) {
            // Here a second initialize with the same context keeps the open helper, and another
            // context replaces it. ActiveAndroid instead ignores every initialize after the first.
            if (context == configuration.context) {
                return;
            }
            dispose();
        }
        context = configuration.context;
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null,
                configuration.databaseVersion) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : configuration.modelClasses) {
                    createTable(db, type);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Here an upgrade only repeats the IF NOT EXISTS creation. ActiveAndroid also runs
                // the migration SQL scripts from the app's assets for the versions in between.
                onCreate(db);
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Configuration) has not been called");
        }
        return helper.getWritableDatabase();
    }

    private static void createTable(SQLiteDatabase db, Class<? extends Model> type) {
        String table = Model.tableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            String name = Model.columnName(field);
            sql.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                sql.append(" REFERENCES ").append(Model.tableName(field.getType().asSubclass(Model.class)))
                        .append("(Id) ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
        }
        db.execSQL(sql.append(')').toString());
        for (Field field : Model.columnFields(type)) {
            if (field.getAnnotation(Column.class).index()) {
                String name = Model.columnName(field);
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + name + " ON " + table + " (" + name + ")");
            }
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }
}
