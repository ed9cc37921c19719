package jp.co.gartavia.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.gartavia.comic.billing.BillingNotifier;

public class NotifyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingNotifier billingNotifier = new BillingNotifier(context);
        if (billingNotifier.store.isNotificationEnabled()) {
            // The intent action picks which NotifyAction shows its notification; nothing is shown
            // while notifications are off.
            BillingNotifier.NotifyAction.fromAction(intent.getAction()).showNotification(billingNotifier.context);
        }
    }
}
