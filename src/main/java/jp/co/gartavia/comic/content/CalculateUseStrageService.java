/*
 * Walks the app's external files directory on a worker thread and adds up the byte size of each
 * regular file, sending the running total to an optional ResultReceiver. The static start method
 * launches the service and increments a shared preference counter; finishService decrements it
 * when the walk ends or the start is rejected. run calls measureDirectory, which recurses through
 * subdirectories and calls measureFile for each file, and measureFile adds to totalSize and sends
 * the new total.
 */
package jp.co.gartavia.comic.content;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * 外部ストレージの利用対象を取得する。
 */
public class CalculateUseStrageService extends Service implements Runnable {
	/**
	 * Optional; when absent, progress and final totals are not sent anywhere.
	 */
	private ResultReceiver receiver;
	/**
	 * Running total in bytes, grown file by file during the walk and then overwritten with
	 * measureDirectory's return value.
	 */
	private long totalSize = 0;
	private Thread worker;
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
		// Only one walk runs at a time: a repeated start while the worker exists only replaces the
		// receiver.
		if (worker == null) {
			Logger2.i("  worker thread started.");
			worker = new Thread(this);
			worker.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		try {
			File dir = getExternalFilesDir(null);
			Logger2.v("dir:" + dir.getPath());
			totalSize = measureDirectory(dir);
		} catch (Exception e) {
			Logger2.logException(e);
		} finally {
			// Runs even when the walk throws, so the receiver still gets the last partial total
			// and the counter is still decremented.
			finishService(RESULT_OK);
		}
	}

	private static final int RESULT_OK = 1;
	private static final int RESULT_NG = 0;
	private static final String PREF_KEY_SERVICE_CHECK = "service_count_check";

	/**
	 * The result argument is only logged; the receiver always gets code -1 with the current total.
	 */
	private void finishService(int result) {
		Logger2.v("+ stopService(" + result + ")");
		sendProgress();
		stopSelf();
		worker = null;
		Preferences preferences = new Preferences(getApplicationContext());
		int count = preferences.getInt(PREF_KEY_SERVICE_CHECK, 0);
		preferences.putInt(PREF_KEY_SERVICE_CHECK, count - 1);
		Logger2.d("service_count_check:" + preferences.getInt(PREF_KEY_SERVICE_CHECK,0));
	}

	private void sendProgress() {
		if (receiver == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("storage_size", totalSize);
		receiver.send(-1, bundle);
	}

	public static void start(Activity activity, ResultReceiver receiver) {
		Intent intent = new Intent(activity, CalculateUseStrageService.class);
		intent.putExtra("receiver", receiver);
		activity.startService(intent);
		Preferences preferences = new Preferences(activity);
		int count = preferences.getInt(PREF_KEY_SERVICE_CHECK, 0);
		preferences.putInt(PREF_KEY_SERVICE_CHECK, count + 1);
		Logger2.d("service_count_check:" + preferences.getInt(PREF_KEY_SERVICE_CHECK,0));
	}

	private long measureFile(File file) {
		if (!file.isFile()) {
			return 0;
		}
		long size = file.length();
		totalSize += size;
		sendProgress();
		try {
			// Pausing 2 ms per file spaces out the progress messages; an interrupt is logged and
			// the file still counts.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Logger2.logException(e);
		}
		return size;
	}

	private long measureDirectory(File dir) {
		if (dir == null) return 0;

		if ( !dir.isDirectory() ) {//引数がディレクトリでない場合
			Logger2.v("dir.isDirectory() dir:" + dir.getPath());
			return measureFile(dir);
		}

		// listFiles returns null when the directory cannot be read; such a directory counts as 0
		// bytes.
		File[] items = dir.listFiles();
		if (items == null) {
			return 0;
		}
		long local_total = 0;
		for(File item : items) {
			Logger2.v("items item:" + item.getPath());
			if (item.isDirectory()) {
				local_total += measureDirectory(item);
			} else {
				local_total += measureFile(item);
			}
		}
		// Integer division, so 3,500,000 bytes logs as 3MB and anything under 1 MB logs as 0MB.
		Logger2.v(dir.getAbsolutePath() + "'s total size is ..." + (local_total/1024/1024) + "MB");
		return local_total;
	}

}
