// Stand-in for Realm Java (io.realm.RealmObject), outside code: base class of stored objects.
package io.realm;

/**
 * An empty class here, unlike Realm's RealmObject, which offers methods such as isValid and
 * deleteFromRealm.
 */
public abstract class RealmObject {
}
