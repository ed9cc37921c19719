/*
 * Performs a single HTTP GET to the URL given at construction, on a background thread, and buffers
 * the whole response body as UTF-8 text. doInBackground records the status, the body or the caught
 * exception in fields. onPostExecute reads those fields on the main thread and calls onError or
 * onSuccess. A cancelled task reports only through onCancelled. Like any AsyncTask, an instance
 * can be executed once.
 */
package jp.obnotia.vamp.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request run as an AsyncTask; the callback runs on the main thread.
 */
public class HttpRequest extends AsyncTask<String, Void, Void> {
    public interface Callback {
        void onSuccess(int statusCode, String body);

        void onError(Exception exception, int responseCode, String message);

        void onCancelled();
    }

    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final Callback callback;
    /**
     * Stays -1 until getResponseCode returns. onError therefore gets -1 when the failure came
     * before a status arrived, and the real status when reading the body failed later.
     */
    private int statusCode = -1;
    private String body;
    private Exception exception;

    public HttpRequest(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            statusCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so a 404 still yields its
            // body through onSuccess rather than onError. getErrorStream may return null, hence
            // the check below.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            // With no stream to read, this gives an empty string, not null.
            body = out.toString("UTF-8");
        } catch (Exception e) {
            exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // An exception wins even when a status code was already received.
        if (exception != null) {
            callback.onError(exception, statusCode, exception.getMessage());
        } else {
            callback.onSuccess(statusCode, body);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
