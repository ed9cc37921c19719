/*
 * Looks up Android system services through AppContextHolder's current context, returning null
 * whenever no context is available.
 */
package jp.co.cyberagent.util;

import android.bluetooth.BluetoothManager;
import android.content.Context;

@SuppressWarnings("ResourceType")
public class SystemServiceHelper extends ConfigurationHelper {

    public static Object getSystemService(String name) {
        Context context;

        if (AppContextHolder.hasContext() == false)
            return null;

        context = AppContextHolder.getContext();

        if (context == null)
            return null;

        return context.getSystemService(name);
    }

    public static BluetoothManager getBluetoothManager() {
        // Casts the lookup for the Bluetooth service; with no context the null passes straight
        // through.
        return (BluetoothManager) AppContextHolder.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
