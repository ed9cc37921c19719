/*
 * Fans one broadcast out to several receivers listed in the manifest. On each onReceive it reads
 * its own receiver entry's meta-data and takes the comma-separated class names stored under
 * RECEIVERS_KEY. It then creates a fresh instance of each class and calls its onReceive in list
 * order, passing the same context and intent. A class that cannot be loaded or created is logged
 * and skipped. A RuntimeException from one delegate is logged without stopping the rest.
 */
package net.nortavan.logpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ReceiverHub extends BroadcastReceiver {

    /**
     * The value is class names separated by commas, so " A , B" yields A and B after trimming. An
     * empty entry between commas is skipped.
     */
    public static final String RECEIVERS_KEY = "net.nortavan.logpush.ReceiverHub.RECEIVERS";
    private static final String TAG = ReceiverHub.class.getSimpleName();

    private static List<BroadcastReceiver> getBroadcastReceivers(String receivers) {
        List<BroadcastReceiver> list = new ArrayList<>();

        if (receivers != null) {
            for (String className : receivers.split(",")) {
                BroadcastReceiver receiver = instantiateReceiver(className);
                if (receiver != null) {
                    list.add(receiver);
                }
            }
        }

        return list;
    }

    private static BroadcastReceiver instantiateReceiver(String className) {
        String s = className.trim();
        if (s.length() > 0) {
            try {
                // The class needs a public no-argument constructor. Any failure returns null,
                // including a class that is not a BroadcastReceiver, which raises a
                // ClassCastException that is caught here.
                return (BroadcastReceiver) Class.forName(s).newInstance();
            } catch (Exception e) {
                Logger.user.e(TAG, e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Uses getClass() rather than ReceiverHub.class, so a subclass looks up its own manifest
        // entry.
        ComponentName self = new ComponentName(context, getClass());

        try {
            ActivityInfo activityInfo = packageManager.getReceiverInfo(self, PackageManager.GET_META_DATA);
            // When the meta-data or the key is missing, null is passed, which gives an empty list
            // and no dispatch.
            List<BroadcastReceiver> receivers = getBroadcastReceivers(activityInfo.metaData != null ? activityInfo.metaData.getString(RECEIVERS_KEY) : null);
            for (BroadcastReceiver receiver : receivers) {
                try {
                    receiver.onReceive(context, intent);
                } catch (RuntimeException e) {
                    Logger.user.e(TAG, e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.user.e(TAG, e);
        }
    }
}
