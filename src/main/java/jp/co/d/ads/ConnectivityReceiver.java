/*
 * On each broadcast, starts or stops the environment's refresh timer according to the network type
 * from AdScriptUtil. An empty type stops an existing timer with false. Any other type starts
 * refresh only when no timer is set, so repeated broadcasts do not start a second one.
 */
package jp.co.d.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    final AdEnvironment manager;

    ConnectivityReceiver(AdEnvironment adManager) {
        super();
        this.manager = adManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AdScriptUtil.getInstance();
        if (AdScriptUtil.getNetworkType().equals("")) {
            AdLog.debug(null);
            if (this.manager.refreshTimer != null) {
                AdLog.debug(null);
                this.manager.stopRefresh(Boolean.valueOf(false));
                return;
            }
            return;
        }
        AdLog.debug(null);
        if (this.manager.refreshTimer == null) {
            AdLog.debug(null);
            AdEnvironment.startRefresh();
        }
    }
}
