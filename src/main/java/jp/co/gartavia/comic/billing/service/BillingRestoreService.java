/*
 * Runs an in-app billing setup from a started service and then stops itself straight away.
 * startRestore starts the service and increments a service_count_check counter in Preferences, and
 * each handled command decrements it. A ResultReceiver passed under the receiver extra gets result
 * code 1 with an empty bundle once startSetup(true) returns. The service does not wait for the
 * setup listener, whose callbacks do nothing.
 */
package jp.co.gartavia.comic.billing.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import jp.co.gartavia.billing.manager.InAppBillingManager;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class BillingRestoreService extends Service {

	/**
	 * Kept across commands, so a later intent without a receiver extra reuses the earlier
	 * receiver.
	 */
	private ResultReceiver resultReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Logger2.d("+ onStartCommand(Intent, "+ flags + ", " + startId+")");

		if (intent == null) {
			// A null intent, as on a sticky restart after the process was killed, returns without
			// touching the counter.
			return START_STICKY_COMPATIBILITY;
		}

		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			if (bundle.containsKey("receiver") == true) {
				resultReceiver = (ResultReceiver)bundle.getParcelable("receiver");
			}
		}

		InAppBillingManager.SetupListener setupListener = new InAppBillingManager.SetupListener() {
			@Override
			public void onSetupSuccess() {
			}
			
			@Override
			public void onWaitingChanged(boolean oneTime) {
			}
		};
		InAppBillingManager manager = new InAppBillingManager(BillingRestoreService.this, setupListener);
		manager.startSetup(true);

		Logger2.v("+ stopService(1)");
		if (resultReceiver != null) {
			Bundle resultData = new Bundle();
			resultReceiver.send(1, resultData);
		}
		
		// stopSelf stops the service regardless of startId, and the rest of this method still
		// runs.
		stopSelf();
		
		Preferences app = new Preferences(getApplicationContext());
		final String KEY_CHECK = "service_count_check";
		// Matches the increment in startRestore.
		app.putInt(KEY_CHECK, app.getInt(KEY_CHECK, 0)-1);
		Logger2.d("service_count_check:"+app.getInt(KEY_CHECK, 0));

		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void startRestore(Activity parent) {
		Intent intent = new Intent(parent, BillingRestoreService.class);
		parent.startService(intent);
		
		Preferences app = new Preferences(parent);
		final String KEY_CHECK = "service_count_check";
		app.putInt(KEY_CHECK, app.getInt(KEY_CHECK, 0)+1);
		Logger2.d("service_count_check:"+app.getInt(KEY_CHECK, 0));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
