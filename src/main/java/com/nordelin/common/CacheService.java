/*
 * Stores downloaded content and bitmaps in one shared DiskLruCache in an "apvcache" folder, using
 * the external cache directory when external storage is mounted. initializeDiskCache must succeed
 * first: until the static cache is opened, every lookup and write returns false or null. Callers
 * pass a URL plus an optional id, which createValidDiskCacheKey turns into the cache key.
 * getFilePathDiskCache rebuilds the stored file's path from that same key, so both methods must
 * keep one key layout. Each initialization also runs a throttled cleanup of the cache.
 */
package com.nordelin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Streams;
import com.nordelin.common.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheService {
	/**
	 * Opened once and shared by all the static methods; it stays null if opening fails.
	 */
	private static DiskLruCache sDiskLruCache;

	private static final int DISK_CACHE_INDEX = 0;
	/**
	 * APP_VERSION and VALUE_COUNT are passed to DiskLruCache.open; each entry holds a single
	 * value, written at DISK_CACHE_INDEX.
	 */
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	static final String UNIQUE_CACHE_NAME = "apvcache";

	public static boolean initializeDiskCache(Context context) {
		boolean bReturn = false;
		if (context == null) {
			return false;
		}
		// An already-open cache is reused and reported as success, but the cleanup below still
		// runs on every call.
		if (sDiskLruCache == null) {
			File cacheDir = getDiskCacheDirectory(context);
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			// The size limit is derived from the chosen directory by DeviceUtils.
			final long diskCacheSize = DeviceUtils
					.diskCacheSizeBytes(cacheDir);
			try {
				sDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION,
						VALUE_COUNT, diskCacheSize);
				bReturn = true;
			} catch (IOException e) {
				Log.e(ErrorCode.CACHE_SERVICE_ERROR, e);
			}
		} else {
			bReturn = true;
		}

		// Cleanup returns early when the cache failed to open.
		cleanup(context);
		return bReturn;
	}

	public static void initialize(Context context) {
		initializeDiskCache(context);
	}

	// Runs the disk cache cleanup at most once per hour
	private static void cleanup(Context context) {
		if (sDiskLruCache == null || context == null) {
			return;
		}
		final SharedPreferences sp = context.getSharedPreferences(
				"apvSharedPreferences", 0);
		final long now = System.currentTimeMillis();
		if (sp != null) {
			final long LOAD_LAST_TIME = sp.getLong("cleanup", -1);
			// -1 is the default when no run has been recorded, so the first call always cleans up.
			if (LOAD_LAST_TIME != -1
					&& LOAD_LAST_TIME > (now - 3600000L)) {
				return;
			}
			// The timestamp is stored before cleanup runs, so a cleanup that throws still waits
			// the full hour before the next try.
			final SharedPreferences.Editor editor = sp.edit();
			editor.putLong("cleanup", now);
			editor.commit();
			try {
				sDiskLruCache.cleanup();
			} catch (IOException e) {
			}
		}
	}

	private static String createValidDiskCacheKey(String url, String id) {
		String idPart = "";
		String extPart = "";
		if (id != null && id.length() > 0) {
			idPart = id + "-";
		}
		if (url != null && url.length() > 0) {
			int lastPointIndex = url.lastIndexOf(".");
			if (lastPointIndex != -1 && url.length() - lastPointIndex <= 5) {
				extPart = "_" + url.substring(lastPointIndex + 1);
			}
		}
		return idPart + Utils.sha1(url) + extPart;
	}

	private static File getDiskCacheDirectory(Context context) {
		File externalCacheDir = null;
		// The external cache is used only when storage reports mounted and the context returns a
		// directory; otherwise the internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			externalCacheDir = context.getExternalCacheDir();
		}
		String cachePath = (externalCacheDir == null ? context.getCacheDir()
				: externalCacheDir).getPath();
		return new File(cachePath + File.separator + UNIQUE_CACHE_NAME);
	}

	public static boolean containsKeyDiskCache(String url, String id) {
		if (sDiskLruCache == null) {
			return false;
		}
		try {
			// Any exception during the lookup is treated as a miss.
			DiskLruCache.Snapshot snapshot = sDiskLruCache
					.get(createValidDiskCacheKey(url, id));
			if (snapshot != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static String getFilePathDiskCache(String url, String id) {
		if (sDiskLruCache == null) {
			return null;
		}
		String diskCacheKey = createValidDiskCacheKey(url, id);
		String dirID = "";
		String ext = "";
		String htmlID = diskCacheKey;
		// Splits the key at its first "-" into a subdirectory and at its last "_" into an
		// extension. The key "42-<hash>_png" yields the cache directory, then "42/", then
		// "<hash>.0.png".
		if (diskCacheKey != null && diskCacheKey.length() > 0) {
			int idIndex = diskCacheKey.indexOf("-");
			int startIndex = 0;
			if (idIndex != -1) {
				dirID = diskCacheKey.substring(0, idIndex) + File.separator;
				startIndex = idIndex + 1;
			}
			int extIndex = diskCacheKey.lastIndexOf("_");
			if (extIndex != -1) {
				ext = "." + diskCacheKey.substring(extIndex + 1, diskCacheKey.length());
			} else {
				extIndex = diskCacheKey.length();
			}
			htmlID = diskCacheKey.substring(startIndex, extIndex);
		}
		String dirPart = sDiskLruCache.getDirectory() + File.separator;
		// ".0" matches DISK_CACHE_INDEX, the only value slot of each entry.
		String valuePart = ".0";
		return dirPart + dirID + htmlID + valuePart + ext;
	}

	public static boolean putToDiskCache(String url, String id,
			byte[] inputStream) {
		// Wraps the bytes so that both overloads share the stream-writing path.
		return putToDiskCache(url, id, new ByteArrayInputStream(inputStream));
	}

	public static boolean putToDiskCache(String url, String id,
			InputStream inputStream) {
		if (sDiskLruCache == null) {
			return false;
		}

		boolean bReturn = false;
		DiskLruCache.Editor editor = null;
		try {
			editor = sDiskLruCache.edit(createValidDiskCacheKey(url, id));
			// A null editor means the entry could not be opened for writing; the method then
			// returns false without throwing.
			if (editor != null) {
				OutputStream os = new BufferedOutputStream(
						editor.newOutputStream(DISK_CACHE_INDEX));
				Streams.copyContent(inputStream, os);
				// The buffered stream is flushed and closed before the commit so that all bytes
				// reach the entry file.
				os.flush();
				os.close();
				sDiskLruCache.flush();
				editor.commit();
				bReturn = true;
			}
		} catch (Exception e) {
			Log.d("Unable to put to DiskLruCache", e);
			try {
				if (editor != null) {
					// Aborting discards this edit's partial write; a failure to abort is ignored.
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
		return bReturn;
	}

	public static boolean putToDiskCache(String url, String id, Bitmap obj) {
		if (sDiskLruCache == null || obj == null) {
			return false;
		}

		boolean bReturn = false;
		DiskLruCache.Editor editor = null;
		try {
			editor = sDiskLruCache.edit(createValidDiskCacheKey(url, id));
			if (editor != null) {
				OutputStream os = new BufferedOutputStream(
						editor.newOutputStream(DISK_CACHE_INDEX));
				// Every bitmap is stored as JPEG at quality 82, whatever its source format or the
				// extension in the key.
				obj.compress(Bitmap.CompressFormat.JPEG, 82,
						os);
				os.flush();
				os.close();
				sDiskLruCache.flush();
				editor.commit();
				bReturn = true;
			}
		} catch (Exception e) {
			Log.d("Unable to put to DiskLruCache", e);
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
		return bReturn;
	}
}
