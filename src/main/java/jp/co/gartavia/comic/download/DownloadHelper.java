/*
 * Wraps the system DownloadManager behind one lazily created instance. enqueue passes the URL to
 * buildRequest, sets title and description, and hands the request to the manager. buildRequest
 * attaches API headers, allows Wi-Fi and mobile networks, sets a zip MIME type, and picks a
 * timestamped file under the app's external "downloads" folder. It also records that path in
 * preferences. The returned download id is what remove and getIntColumn take, and the static
 * header flag is read again at every request build.
 */
package jp.co.gartavia.comic.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Map;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * Wrapper class for DownloadManager.
 */
public final class DownloadHelper {

	/**
	 * Context from the first getInstance call, used for headers, the external files dir and
	 * preferences.
	 */
	private Context context;

	/**
	 * Shared by all callers; when true, buildRequest uses buildHeadersWithMediaId4 instead of
	 * buildHeaders. Changing it affects only requests built afterwards.
	 */
	private static boolean useAlternateHeaders;

	private DownloadManager downloadManager;

	private static DownloadHelper instance;

	private DownloadHelper(Context context) {
		this.context = context;

		downloadManager = (DownloadManager) context.getSystemService(
				Context.DOWNLOAD_SERVICE);
	}

	/**
	 * The context passed on the first call is kept, and contexts passed on later calls are
	 * ignored.
	 */
	public static DownloadHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadHelper(context);
		}
		return instance;
	}

	public static void setUseAlternateHeaders(boolean use) {
		DownloadHelper.useAlternateHeaders = use;
	}

	/**
	 * Enqueue a new download
	 */
	public final long enqueue(String _url, String _title, String _description, long volumeId) {
		Logger2.d("  doDownload url:" + _url + " title:" + _title + " description:" + _description + " volumeId:" + volumeId);
		DownloadManager.Request request = buildRequest(_url);
		request.setTitle(_title);
		request.setDescription(_description);

		long downloadId = downloadManager.enqueue(request);
		Logger2.d("  doDownload id:" + downloadId);
		return downloadId;
	}

	/**
	 * remove a download
	 */
	public final boolean remove(long _id) {
		// Negative ids return false without asking the manager; otherwise true only when exactly
		// one download was removed.
		if (_id < 0) {
			return false;
		}
		return downloadManager.remove(_id) == 1;
	}

	/**
	 * get an integer column from the DownloadManager
	 *
	 * @param _id The download id
	 * @param _columnName The column's name (one of the COLUMN_* strings)
	 * @return The column's value
	 */
	public final int getIntColumn(long _id, String _columnName) {
		Logger2.d("  getIntValue()");
		Logger2.d("  download ID : " + _id + ", Column Name : " + _columnName);
		Cursor c = null;

		DownloadManager.Query requery = new DownloadManager.Query();
		requery.setFilterById(_id);

		try {
			c = downloadManager.query(requery);

			// A null cursor or no row for the id yields -1; the finally block closes the cursor on
			// both paths.
			if (c != null && c.moveToFirst()) {
				return c.getInt(c.getColumnIndex(_columnName));
			} else {
				return -1;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * create a request for downloading
	 *
	 * @param _url The target URL
	 * @return The request
	 */
	private DownloadManager.Request buildRequest(String _url) {
		final DownloadManager.Request request =
				new DownloadManager.Request(Uri.parse(_url));

		Map<String, String> headers;
		if (useAlternateHeaders) {
			headers = ApiRequest.buildHeadersWithMediaId4(context);
		} else {
			headers = ApiRequest.buildHeaders(context);
		}

		for (String key : headers.keySet()) {
			Logger2.d(key + " : " + headers.get(key));
			request.addRequestHeader(key, headers.get(key));
		}

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setMimeType("application/zip");
		// Notification visibility is set only on API level 11 (HONEYCOMB) and above.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			request.setNotificationVisibility(
					DownloadManager.Request.VISIBILITY_VISIBLE);
		}

		request.setVisibleInDownloadsUi(false);

		// One timestamp names both the destination and the recorded path, so they match; for time
		// 1000 both end in downloads/tmp1000.
		long time = System.currentTimeMillis();
		request.setDestinationInExternalFilesDir(context,
				"downloads", "tmp" + time);
		String tmpFilePath = context.getExternalFilesDir(null).toString()
				+ "/downloads/tmp" + time;
		// Each enqueue overwrites the stored path, so only the latest request's temp file is
		// recorded.
		Preferences prefs = new Preferences(context);
		prefs.putString(R.string.pref_key_download_file_tmp_dir, tmpFilePath);

		return request;
	}

}
