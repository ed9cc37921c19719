/*
 * Empty subclass of SystemServiceHelper that passes its system-service lookups along the chain.
 */
package jp.co.cyberagent.util;

public class BluetoothBase extends SystemServiceHelper {
}
