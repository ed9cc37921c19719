package jp.co.gartavia.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.gartavia.comic.billing.BillingNotifier;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingNotifier billingNotifier = new BillingNotifier(context);
        // Alarms are lost at boot, so the reset alarms are scheduled again while notifications
        // are on.
        if (billingNotifier.store.isNotificationEnabled()) {
            BillingNotifier.NotifyAction.RESET_CYCLIC.schedule(billingNotifier.context);
        }
    }
}
