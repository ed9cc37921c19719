// Stand-in for the Fabric kit loader, outside code: records the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    /**
     * Kits are only recorded, not started as in Fabric.
     */
    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
