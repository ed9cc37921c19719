// Stand-in for ActiveAndroid (com.activeandroid.Model), outside code: a row of the model's table;
// fields marked @Column are its columns, the row id is kept in Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(getClass())) {
            putValue(values, columnName(field), read(field));
        }
        String table = tableName(getClass());
        if (mId == null) {
            // Here saving touches only the database. ActiveAndroid's save also notifies content
            // observers of the row's URI.
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] {mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            // Here only the row is removed. ActiveAndroid's delete also drops the object from its
            // entity cache and notifies content observers.
            ActiveAndroid.getDatabase().delete(tableName(getClass()), "Id=?", new String[] {mId.toString()});
        }
    }

    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(tableName(type) + "." + foreignKey + "=?", getId()).execute();
    }

    @Override
    public String toString() {
        return tableName(getClass()) + "@" + getId();
    }

    private Object read(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Model) {
            values.put(name, ((Model) value).getId());
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Enum) {
            values.put(name, ((Enum<?>) value).name());
        } else {
            values.put(name, value.toString());
        }
    }

    /** Builds a model object from the current row of a cursor over its table. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        T model;
        try {
            // A new object is made for every row. ActiveAndroid first looks the id up in its
            // entity cache and reuses an object already loaded.
            model = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
        ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columnFields(type)) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> ft = field.getType();
            Object value = null;
            if (!cursor.isNull(index)) {
                if (ft == String.class) {
                    value = cursor.getString(index);
                } else if (ft == byte[].class) {
                    value = cursor.getBlob(index);
                } else if (ft == boolean.class || ft == Boolean.class) {
                    value = cursor.getLong(index) != 0;
                } else if (ft == int.class || ft == Integer.class) {
                    value = cursor.getInt(index);
                } else if (ft == long.class || ft == Long.class) {
                    value = cursor.getLong(index);
                } else if (ft == double.class || ft == Double.class) {
                    value = cursor.getDouble(index);
                } else if (ft == float.class || ft == Float.class) {
                    value = cursor.getFloat(index);
                } else if (ft == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(ft)) {
                    value = new Select().from(ft.asSubclass(Model.class)).where("Id=?", cursor.getLong(index)).executeSingle();
                } else if (ft.isEnum()) {
                    value = enumValue(ft, cursor.getString(index));
                }
            }
            if (value == null && ft.isPrimitive()) {
                continue;
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    public static String tableName(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
