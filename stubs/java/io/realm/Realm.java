// Stand-in for Realm Java (io.realm), outside code: the real library needs its native core, which
// does not load on the host JVM. Objects live in memory, one store per configuration name.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static Context applicationContext;

    private final RealmConfiguration configuration;
    final Map<Class<?>, List<RealmObject>> store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, Map<Class<?>, List<RealmObject>> store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != appContext) {
            // a new application instance starts with empty stores, as a new process would
            STORES.clear();
        }
        applicationContext = appContext;
    }

    /**
     * Unlike Realm, which caches instances per thread and runs the migration on a schema version
     * rise, this makes a new object each call and ignores schemaVersion and migration.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new HashMap<>();
            STORES.put(configuration.getRealmFileName(), store);
        }
        return new Realm(configuration, store);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * The object joins the shared store at once and shows in every instance before commit, with no
     * rollback, while Realm publishes writes only on commit.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
        synchronized (store) {
            List<RealmObject> table = store.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                store.put(clazz, table);
            }
            table.add(object);
        }
        return object;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    List<RealmObject> snapshot(Class<?> clazz) {
        synchronized (store) {
            List<RealmObject> table = store.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
        }
    }

    void remove(RealmObject object) {
        checkInTransaction();
        synchronized (store) {
            List<RealmObject> table = store.get(object.getClass());
            if (table != null) {
                table.remove(object);
            }
        }
    }

    public void close() {
    }
}
