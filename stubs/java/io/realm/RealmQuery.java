// Stand-in for Realm Java (io.realm.RealmQuery), outside code: filters the in-memory objects of one
// class by field value (fields are read by name, as Realm names its columns after them).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        conditions.add(new Object[] {fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[] {fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[] {fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(new Object[] {fieldName, value});
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : realm.snapshot(clazz)) {
            boolean match = true;
            for (Object[] condition : conditions) {
                if (!same(fieldValue(object, (String) condition[0]), condition[1])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                matches.add((E) object);
            }
        }
        // The returned list is fixed when findAll runs, unlike Realm's results, which stay live
        // and follow later changes to the store.
        return new RealmResults<>(realm, matches);
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).longValue() == ((Number) wanted).longValue();
        }
        return stored.equals(wanted);
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // An unknown field name fails only here, when findAll or sort reaches an object, so a
        // query over no objects never throws; Realm rejects the name as soon as the condition is
        // added.
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }
}
