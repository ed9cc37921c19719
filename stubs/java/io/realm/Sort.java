// Stand-in for Realm Java (io.realm.Sort), outside code.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
