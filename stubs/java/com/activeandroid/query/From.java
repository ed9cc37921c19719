// Stand-in for ActiveAndroid (com.activeandroid.query.From), outside code: the FROM/WHERE part of a
// select; runs it on the ActiveAndroid database and builds model objects from the rows.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ActiveAndroid's From, this stub offers only where and execute: it has no join, orderBy,
 * groupBy, limit or offset. Conditions are ANDed together, and executeSingle adds its own LIMIT 1.
 */
public final class From {

    private final Class<? extends Model> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arguments.add((Boolean) arg ? "1" : "0");
            } else if (arg instanceof Model) {
                arguments.add(String.valueOf(((Model) arg).getId()));
            } else {
                arguments.add(String.valueOf(arg));
            }
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query("");
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String suffix) {
        String sql = "SELECT * FROM " + Model.tableName(type)
                + (where.length() > 0 ? " WHERE " + where : "") + suffix;
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, arguments.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
