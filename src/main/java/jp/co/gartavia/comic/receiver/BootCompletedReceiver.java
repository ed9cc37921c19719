package jp.co.gartavia.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.gartavia.comic.billing.BillingNotifier;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingNotifier billingNotifier = new BillingNotifier(context);
        // After boot the next cyclic bonus time is recalculated, but only while the cyclic bonus
        // setting is on.
        if (billingNotifier.settings.isGainCyclicBonus()) {
            BillingNotifier.NotifyAction.RESET_CYCLIC.calculateNextCyclicBonus(billingNotifier.context);
        }
    }
}
