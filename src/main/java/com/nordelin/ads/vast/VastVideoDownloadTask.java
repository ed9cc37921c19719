/*
 * Downloads one video URL on an AsyncTask background thread and stores the stream in the disk
 * cache under the given inventory id. Each failure path in doInBackground records an ErrorCode and
 * returns false. onPostExecute, on the main thread, then calls onComplete or passes that code to
 * onError. Cancellation goes through the same onPostExecute with UNSPECIFIED.
 */
package com.nordelin.ads.vast;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class VastVideoDownloadTask extends AsyncTask<String, Void, Boolean> {
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes, checked against the declared Content-Length only.
     */
    private static final int MAX_VIDEO_SIZE = 1024 * 1024 * 25; // 25mb
    private final VastVideoDownloadTaskListener mVastVideoDownloadTaskListener;
    /**
     * Written on the background thread and read in onPostExecute. It is set on every path that
     * returns false.
     */
    private ErrorCode errCode;
    private final String mInvId;

    public interface VastVideoDownloadTaskListener {
        void onComplete();

        void onError(ErrorCode err);
    }

    public VastVideoDownloadTask(String invId, VastVideoDownloadTaskListener listener) {
        mInvId = invId;
        mVastVideoDownloadTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is used. A null or empty URL fails with UNSPECIFIED before any
        // network access.
        if (strings == null || strings[0] == null || strings[0].length() <= 0) {
            errCode = ErrorCode.UNSPECIFIED;
            return false;
        }

        String uri = strings[0];
        boolean success = true;
        InputStream inputStream = null;

        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Starts the query
            conn.setRequestMethod("GET");
            // Allows 5 seconds to connect and 300 seconds (5 minutes) for each read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(300000);
            conn.connect();
            int responseCode = conn.getResponseCode();

            // Null means the response code was 200 or 304 and the download continues.
            errCode = getErrorCode(responseCode);
            if (errCode != null) {
                Log.e("Failed response code:" + responseCode);
                return false;
            }

            if (conn.getContent() == null) {
                errCode = ErrorCode.FILE_NOT_FOUND;
                Log.e("Obtained null response from video url: " + uri);
                return false;
            }

            // getContentLength returns -1 when no length is sent, so such responses pass this
            // check.
            if (conn.getContentLength() > MAX_VIDEO_SIZE) {
                errCode = ErrorCode.EXCEED_FILE_SIZE;
                Log.e("Video exceeded max download size");
                return false;
            }

            inputStream = conn.getInputStream();

            // The cache service reads the stream; if it reports failure, the result is
            // CACHE_SERVICE_ERROR.
            if (CacheService.putToDiskCache(uri, mInvId, inputStream)) {
                success = true;
            } else {
                success = false;
                errCode = ErrorCode.CACHE_SERVICE_ERROR;
            }

        } catch (SocketTimeoutException e) {
            // Connect and read timeouts map to HTTP_REQUEST_TIMEOUT. Any other exception,
            // including a malformed URL, maps to NETWORK_ERROR.
            Log.e(ErrorCode.HTTP_REQUEST_TIMEOUT, e);
            errCode = ErrorCode.HTTP_REQUEST_TIMEOUT;
            success = false;
        } catch (Exception e) {
            Log.d("Failed to download media: " + e.getMessage());
            errCode = ErrorCode.NETWORK_ERROR;
            success = false;
        } finally {
            // Closes the stream on every path that opened it, whether it succeeded or failed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
            }
        }
        return success;
    }

    @Override
    protected void onCancelled() {
        // A cancelled download is reported to the listener as onError(UNSPECIFIED).
        errCode = ErrorCode.UNSPECIFIED;
        onPostExecute(false);
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (mVastVideoDownloadTaskListener != null) {
            if (result) {
                mVastVideoDownloadTaskListener.onComplete();
            } else {
                Log.e(errCode);
                mVastVideoDownloadTaskListener.onError(errCode);
            }
        }
    }

    private ErrorCode getErrorCode(int responseCode) {
        // 200 and 304 are accepted, 403 maps to FILE_NOT_FOUND, and anything else, such as 404 or
        // 500, maps to SERVER_ERROR.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return null;
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return ErrorCode.FILE_NOT_FOUND;
        }
        return ErrorCode.SERVER_ERROR;
    }
}
