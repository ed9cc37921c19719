/*
 * Builds a GET request to the Compass API from the request Bundle's entries, runs it in the
 * background, and returns the JSON response flattened into a Bundle of strings. The base URL comes
 * from the compass_api_url string resource. Any status other than 200 and any I/O or JSON error is
 * thrown from doInBackground to BaseAsyncTask, which delivers the outcome to the Callback given at
 * construction.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.BaseAsyncTask;

/**
 * Compass API を呼び出し、レスポンスの JSON を文字列値の {@link Bundle} にして返すタスクです.
 * <p>
 * API の URL は文字列リソース {@code compass_api_url} です.
 */
class CompassHttpAsyncTask extends BaseAsyncTask<Bundle, Void, Bundle> {

    private static final int TIMEOUT_MS = 10000;

    CompassHttpAsyncTask(final Context context, final Callback<Bundle> callback) {
        super(context, callback);
    }

    @Override
    protected Bundle doInBackground(final Bundle request) throws Throwable {
        // Every key in the request becomes a query parameter, userAgent included, and is read with
        // getString. A non-string value therefore contributes a null value.
        final Uri.Builder builder = Uri.parse(getContext().getString(R.string.compass_api_url)).buildUpon();
        for (String key : request.keySet()) {
            builder.appendQueryParameter(key, request.getString(key));
        }

        final HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The same userAgent entry is also sent as the User-Agent header.
            connection.setRequestProperty("User-Agent", request.getString("userAgent"));

            final int status = connection.getResponseCode();
            // Only exactly 200 is accepted; 204 or any other 2xx also throws.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new CompassSDKRuntimeException("Compass API status " + status);
            }

            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();

            // A body that is not a JSON object throws JSONException here.
            final JSONObject json = new JSONObject(out.toString("UTF-8"));
            final Bundle response = new Bundle();
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // optString turns numbers and booleans into their text form and nested objects or
                // arrays into JSON text. For example, {"id":5} becomes the string "5".
                response.putString(key, json.optString(key));
            }
            return response;
        } finally {
            // Runs on both success and failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
