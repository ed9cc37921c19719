/*
 * Empties the page cache directory on a background thread, then reports RESULT_OK to an optional
 * receiver, stops itself and decrements the shared service counter that start2 increments.
 * deleteFilesIn walks the tree depth first and waits one second after each entry.
 */
package jp.co.gartavia.comic.content;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import jp.co.gartavia.comic.model.Page;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class UnnecessaryPageDeleteService extends Service implements Runnable {
	private ResultReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.d("+ onStartCommand(Intent, " + flags +", " + startId +")");
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Logger2.e("  extras is null error");
			finishService(RESULT_NG);
			return START_STICKY_COMPATIBILITY;
		}
		if (extras.containsKey("receiver")) {
			receiver = extras.getParcelable("receiver");
		}
		Logger2.i("  worker thread started.");
        // No reference to the thread is kept and nothing checks for one already running, so
        // overlapping starts run concurrent walks.
        new Thread(this).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		try {
            File deleteFileDir = Page.getCacheDir(this);
            deleteFilesIn(deleteFileDir);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		// Outside the try, so RESULT_OK is sent even when the walk threw.
		finishService(RESULT_OK);
	}

	private static final int RESULT_OK = 1;
	private static final int RESULT_NG = 0;
	private static final String PREF_KEY_SERVICE_CHECK = "service_count_check";

	private void finishService(int result) {
		Logger2.v("+ stopService(" + result + ")");
		if (receiver != null) {
			Bundle bundle = new Bundle();
			receiver.send(result, bundle);
		}
		stopSelf();
		Preferences preferences = new Preferences(getApplicationContext());
		int count = preferences.getInt(PREF_KEY_SERVICE_CHECK, 0);
		preferences.putInt(PREF_KEY_SERVICE_CHECK, count - 1);
		Logger2.d("service_count_check:" + preferences.getInt(PREF_KEY_SERVICE_CHECK,0));
	}

	public static void start2(Activity activity, ResultReceiver receiver) {
		Intent intent = new Intent(activity, UnnecessaryPageDeleteService.class);
		intent.putExtra("receiver", receiver);
		activity.startService(intent);
		Preferences preferences = new Preferences(activity);
		int count = preferences.getInt(PREF_KEY_SERVICE_CHECK, 0);
		preferences.putInt(PREF_KEY_SERVICE_CHECK, count + 1);
		Logger2.d("service_count_check:" + preferences.getInt(PREF_KEY_SERVICE_CHECK,0));
	}


    /**
     * A directory is deleted only when it lists as empty or listFiles returns null; one that had
     * entries when listed stays, even if the recursion removed them all.
     */
    private void deleteFilesIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            dir.delete();
            return;
        }
        for(File file : files) {
            if (file.isDirectory()) {
                deleteFilesIn(file);
            } else {
                Page.doNothing();
            }

            try {
                // One second per entry, subdirectories included, so a directory of 30 entries
                // takes about 30 seconds.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger2.logException(e);
            }
        }
    }




}
