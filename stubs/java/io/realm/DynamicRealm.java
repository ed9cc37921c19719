// Stand-in for Realm Java (io.realm.DynamicRealm), outside code: the schema view a migration edits.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
