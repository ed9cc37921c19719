// Stand-in for Realm Java (io.realm.RealmMigration), outside code.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
