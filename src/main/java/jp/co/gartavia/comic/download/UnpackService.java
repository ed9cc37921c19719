/*
 * Unpacks downloaded zip volumes one at a time on a single worker thread. onStartCommand reads a
 * volume id and zip path from the intent and resolves the password, falling back to a preference.
 * It then queues a task and starts the worker unless one is running. run drains the queue: per
 * task it updates the stored download state, unzips entries into encrypted page images, broadcasts
 * states on an UNZIP_STATE action, and deletes the zip path. When a poll finds the queue empty,
 * the worker clears itself under the queue lock and stops the service with the latest start id.
 */
package jp.co.gartavia.comic.download;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.comic.model.Page;
import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class UnpackService extends Service implements Runnable {


	/**
	 * Shared by the command thread, which adds tasks, and the worker, which polls them. Adds,
	 * polls and changes to worker and lastStartId are all done while holding this queue's monitor.
	 */
	private LinkedBlockingDeque<UnpackTask> taskQueue = new LinkedBlockingDeque<>();

	// sorts zip entries by file name
	private Comparator<FileHeader> fileHeaderComparator = new Comparator<FileHeader>() {
		@Override
		public final int compare(FileHeader lhs, FileHeader rhs) {
			if (lhs != null && rhs != null) {
				return lhs.getFileName().compareTo(rhs.getFileName());
			}
			return 0;
		}
	};

	private static final String fileSeparator = System.getProperty("file.separator");

	/**
	 * Each start command sets this value, and it is stored with the task queued by that command,
	 * so each task unzips with its own password.
	 */
	private String password;

	/**
	 * Read by the worker when the queue runs dry and passed to stopSelf, which stops the service
	 * only if no later start command has arrived.
	 */
	private int lastStartId = -1;

	/**
	 * Copies of the current task's values, read by unzip and by the cleanup in run's finally
	 * block.
	 */
	private long volumeId;
	private String localPath;

	/**
	 * Null whenever no worker runs; it is set and cleared only under the taskQueue lock.
	 */
	private Thread worker;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.v("+ onStartCommand(Intent, int, int)");
		// A null intent, or a missing volume_id or file_path, returns without queueing anything.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		long volumeId = intent.getLongExtra("volume_id", -1);
		Logger2.d("  volumeId:" + volumeId);
		String zipFilePath = intent.getStringExtra("file_path");
		Logger2.d("  localPath:" + zipFilePath);
		if(volumeId == -1 || zipFilePath == null){
			return super.onStartCommand(intent, flags, startId);
		}
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getApplicationContext(), volumeId);
		  ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getApplicationContext(), volumeInfo.mComicMasterId);

		password = comicInfo.mPassword;
		Logger2.d("  mPassword: ****");
		// A null or empty password from the comic record falls back to the volume_password
		// preference, default "".
		if (password == null || password.length() == 0) {
			  Preferences prefs = new Preferences(this);
			  password = prefs.getString(R.string.volume_password, "");
		}

		UnpackTask task = new UnpackTask(volumeId, zipFilePath);
		task.password = password;
		// The task is queued before the volume's state is set to 16 and before the worker check,
		// so a running worker can already poll it.
		synchronized (taskQueue) {
			taskQueue.addLast(task);
		}
		ComicContentManager.setDownloadState(this, volumeId, 16);
		synchronized (taskQueue) {
			lastStartId = startId;
			// This check uses the lock under which the worker clears itself after an empty poll.
			// So a new task is either polled by the old worker or gets a new thread.
			if (worker == null) {
				Logger2.d("  worker thread started.");
				worker = new Thread(this);
				worker.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	public void run() {
		Logger2.v("+ UnpackService#run()");
		// the iterator is never advanced; the loop ends once the queue is empty
		Iterator<UnpackTask> iterator = taskQueue.iterator();
		// Stays -1 unless the loop ends on an empty poll.
		int stopId = -1;
		while (iterator.hasNext()) {
			try {
				Logger2.d("  next task");
				UnpackTask unpackData;
				synchronized (taskQueue) {
					unpackData = taskQueue.pollFirst();
					if (unpackData == null) {
						// Clearing worker in the same locked block as the empty poll lets the next
						// start command create a fresh thread.
						worker = null;
						stopId = lastStartId;
					}
				}
				if (unpackData == null) {
					Logger2.d("  unpackData == null");
					break;
				}
				volumeId = unpackData.volumeId;
				localPath = unpackData.localPath;
				Logger2.d("  volume : " + volumeId + ", " + localPath + " start unpacking.");
				sendUnzipState(volumeId, 2);

				// Already-downloaded volumes are skipped, but the finally block still deletes
				// their zip path.
				if (ComicContentManager.isVolumeDownloaded(this, volumeId)) {
					Logger2.d("ComicContentManager.isVolumeDownloaded(this, mVolumeId");
					continue;
				}

				ComicContentManager.setDownloadState(this, volumeId, 2);

				try {
					String cachePath = getCacheDir().getPath();
					// Entries are unpacked with the password saved in this task, not the service
					// field, which a later command may have changed.
					unzip(localPath, cachePath, unpackData.password);
					Logger2.d("  insert count : 0");
					if (ComicContentManager.isVolumeDownloaded(this, volumeId)) {
						Logger2.d("ComicContentManager.isVolumeDownloaded(this, mVolumeId)");
						continue;
					}

					  Preferences prefs = new Preferences(this);
					// The stored final state depends on pref_key_streaming (default true): 32 if
					// set, otherwise 4. The broadcast state is 4 either way.
					if (prefs.getBoolean(R.string.pref_key_streaming, true)) {
						ComicContentManager.setDownloadState(this, volumeId, 32);
					}else{
						ComicContentManager.setDownloadState(this, volumeId, 4);
					}
					sendUnzipState(volumeId, 4);
				} catch (Exception e) {
					Logger2.logException(e);
					sendUnzipState(volumeId, 8);
					Preferences prefs = new Preferences(this);
					prefs.putBoolean(R.string.pref_key_unpack_error_dialog, true);
				}
				Logger2.d("UnpackService#run() try end");
			} finally {
				// Runs after every task, including ones left by continue, and removes the zip file
				// or directory at localPath.
				if (localPath != null) {
					Logger2.d("mLocalPath != null");
					File dir = new File(localPath);
					if (dir.exists()) {
						deleteRecursively(dir);
					}
				}
				ComicContentManager.isVolumeDownloaded(this, volumeId);
			}
		}
		stopSelf(stopId);
		Preferences prefs = new Preferences(getApplicationContext());
		// Decrements the service_count_check preference once per worker run.
		int count = prefs.getInt("service_count_check", 0);
		count--;
		prefs.putInt("service_count_check", count);
		Logger2.i("service_count_check:" + prefs.getInt("service_count_check", 0));
	}

	/**
	 * Reads each file entry as an image, in file-name order, and numbers pages from 1. It encrypts
	 * each image with the device key, saves it, and stops early if the volume is no longer downloaded.
	 */
	private int unzip(String zipPath, String location, String password) throws IOException, ZipException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Logger2.v("+ unzipWithPassword(String, String, String)");

		// Null arguments return 0 without opening the zip.
		if (zipPath == null || location == null) {
			return 0;
		}
		Logger2.d("  location : " + location);
		int pageCount = 0;
		ZipInputStream zin = null;
		try {
			String zipName = location;
			File zipFile = new File(zipName);
			if (!zipFile.isDirectory()) {
				zipFile.mkdirs();
			}
			ZipFile zipfile = new ZipFile(zipPath);

			// The password is applied only when the archive reports encryption.
			if (zipfile.isEncrypted()) {
				Logger2.d("  with password : ****");
				zipfile.setPassword(password);
			}else{
				Logger2.d("  raw zip file");
			}

			List<FileHeader> fileHeaders = zipfile.getFileHeaders();
			// Sorting gives page numbers in file-name order.
			Collections.sort(fileHeaders, fileHeaderComparator);
			// Counts every header, including directories and skipped entries, so the broadcast max
			// can exceed the number of pages saved.
			int mTotal = fileHeaders.size();

			List<Page> pageList = new ArrayList<>(mTotal);
			int page = 1;
			for (Object object : fileHeaders) {
				FileHeader fileHeader = (FileHeader) object;
				String file = fileHeader.getFileName();
				Logger2.d("  file : " + file + ", volume : " + volumeId);

				String fullPath = zipName + fileSeparator + file;
				// Directory entries only create folders under location and take no page number.
				if (fileHeader.isDirectory()) {
					zipFile = new File(fullPath);
					if (!zipFile.isDirectory())
						zipFile.mkdirs();
				} else {
					// Entries starting with "__MACOS" keep the page counter unchanged. Their
					// continue also skips the downloaded check and the progress broadcast for that
					// entry.
					if (file.startsWith("__MACOS")) {
						Logger2.v("  skip hidden file : " + file);
						continue;
					}

					zin = zipfile.getInputStream(fileHeader);

					Page p = new Page();
					p.volumeId = volumeId;
					p.pageNumber = page;
					p.isDownloaded = false;

					//save resource file
					byte[] bitmap = BitmapUtil.readStream(zin);
					byte[] resource = BitmapUtil.encrypt(bitmap, BitmapUtil.androidId(this));
					p.path = Page.saveImage(this, resource, p.volumeId, p.pageNumber);

					Logger2.v("  saveFile:" + p.path);

					pageList.add(p);
					page++;
				}
				if(ComicContentManager.isVolumeDownloaded(this, volumeId)) {
					break;
				}
				// Progress is broadcast unless the next page number is a multiple of 4. After the
				// third image, page becomes 4 and nothing is sent; after the fourth it is 5 and
				// progress is sent.
				if((page % 4) != 0){
					sendUnzipState(volumeId, 2, page, mTotal);
				}
			}

			Page.getDefaultCount();

		}catch(OutOfMemoryError e) {
			Logger2.e( " Out Of Memory Error at page0" );
			Logger2.logException(e);
			// Out of Memory が発生した場合は、例外を投げて停止させる
			throw new IOException( " Out Of Memory Error at page0" );
		}finally {
			if ( zin != null )
				zin.close();
		}
		return pageCount;
	}

	/**
	 * Progress broadcast: state plus progress and max_progress, where progress is the next page
	 * number.
	 */
	private void sendUnzipState(long volumeId, int state, int progress, int maxProgress) {
		Intent intent = new Intent("jp.co.hpsys.comicviewer.action.UNZIP_STATE");
		intent.putExtra("volume_id", volumeId);
		intent.putExtra("state", state);
		intent.putExtra("max_progress", maxProgress);
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}

	/**
	 * State-only broadcast, with page_count always 0.
	 */
	private void sendUnzipState(long volumeId, int state) {
		Intent intent = new Intent("jp.co.hpsys.comicviewer.action.UNZIP_STATE");
		intent.putExtra("volume_id", volumeId);
		intent.putExtra("page_count", 0);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	/**
	 * Deletes depth-first, children before their directory, because a directory can only be
	 * deleted once it is empty. A missing path is logged and left alone, and a listFiles result of
	 * null leaves the directory in place.
	 */
	private void deleteRecursively(final File file) {
		if (!file.exists()) {
			Logger2.w("  file not found : " + file.getPath());
			return;
		}
		if (file.isFile()) {
			Logger2.d("  delete file : " + file.getPath());
			file.delete();
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteRecursively(child);
		}
		file.delete();
		Logger2.d("  delete dir : " + file.getPath());
	}

	/**
	 * Holds one start command's volume id, zip path and password, so a queued task keeps its own
	 * values even if later commands change the service's fields.
	 */
	final class UnpackTask {

		long	volumeId;

		String	localPath;

		String	password;

		UnpackTask(long volumeId, String localPath) {
			this.volumeId = volumeId;
			this.localPath = localPath;
		}

	}

}
