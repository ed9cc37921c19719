// Stand-in for Realm Java (io.realm.internal.RealmObjectProxy), outside code: the interface of
// Realm's generated proxy classes. The in-memory stand-in stores plain objects, so none implement it.
package io.realm.internal;

/**
 * Only realm$injectObjectContext is declared here; Realm's interface also declares
 * realmGet$proxyState.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
