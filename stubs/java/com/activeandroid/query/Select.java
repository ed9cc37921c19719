// Stand-in for ActiveAndroid (com.activeandroid.query.Select), outside code: SELECT * FROM a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
