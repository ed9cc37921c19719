package jp.co.cyberagent.util;

/**
 * Empty subclass of BluetoothBase that adds no members of its own.
 */
public class ServiceHolderBase extends BluetoothBase {
}
