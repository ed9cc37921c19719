/*
 * Turns the spot API's response into a SpotEnvironment in three steps. fetch downloads the raw
 * text, unwrap removes a JSONP callback wrapper, and parse reads the JSON fields. Failures become
 * AdException: NETWORK for transport problems and RESPONSE for malformed data. decode is a
 * separate, lenient parser that returns null instead of throwing.
 */
package jp.co.d.ads;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Spot API: GET the spot environment, strip its JSONP wrapper, read its JSON.
 */
final class AdSpotApi {

    /**
     * Adds the publisher, media and spot ids to the query. Any status but 200 or any I/O
     * failure is NETWORK.
     */
    static Object fetch(AdBase base, String url) throws AdException {
        // Uri.Builder appends pid, mid and asid after any query the url already has and
        // percent-encodes the values.
        String request = Uri.parse(url).buildUpon().appendQueryParameter("pid", base.publisherId)
                .appendQueryParameter("mid", base.mediaId)
                .appendQueryParameter("asid", base.spotId).build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request).openConnection();
            // Connecting and reading each time out after 10 seconds; the IOException this raises
            // becomes NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", AdEnvironment.getUserAgent());
            // getResponseCode sends the request, and its own IOException goes to the catch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLog.error("status " + connection.getResponseCode(), "fetch");
                throw new AdException(ErrorCode2.NETWORK);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Bytes are decoded only after all of them are read, so a multibyte UTF-8 character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            AdLog.error(e.toString(), "fetch");
            throw new AdException(ErrorCode2.NETWORK);
        } finally {
            // Runs on success and on both error paths, including the AdException thrown for a bad
            // status.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * "callback({...});" gives "{...}"; plain JSON is returned trimmed.
     */
    static String unwrap(String text) {
        String body = text.trim();
        int open = body.indexOf('(');
        int brace = body.indexOf('{');
        // The wrapper is removed only when a parenthesis comes before any brace. For cb({"a":1});
        // the parenthesis is at 2 and the brace at 3, and the text between the first ( and the
        // last ) is {"a":1}.
        if (open >= 0 && (brace < 0 || open < brace)) {
            int close = body.lastIndexOf(')');
            // When no closing parenthesis follows the opening one, the trimmed text is returned
            // unchanged.
            if (close > open) return body.substring(open + 1, close).trim();
        }
        return body;
    }

    static SpotEnvironment parse(String json) throws AdException {
        try {
            JSONObject data = new JSONObject(json);
            SpotEnvironment environment = new SpotEnvironment();
            // html is required; if it is missing, JSONException is thrown and becomes RESPONSE.
            environment.html = data.getString("html");
            environment.baseUrl = data.optString("baseUrl", null);
            // A missing width or height defaults to 320 by 50; spot count, refresh and expiry
            // default to 0.
            environment.width = data.optInt("width", 320);
            environment.height = data.optInt("height", 50);
            environment.spotCount = data.optInt("spotCount", 0);
            environment.refreshSeconds = data.optInt("refreshInterval", 0);
            environment.expireSeconds = data.optInt("expire", 0);
            if (data.has("targeting")) {
                // A targeting value that is not an object also throws JSONException here.
                environment.targeting = ConditionGroup.parse(data.getJSONObject("targeting"), null);
            }
            return environment;
        } catch (JSONException e) {
            AdLog.error("spot environment format error.", "parse");
            throw new AdException(ErrorCode2.RESPONSE);
        }
    }

    /**
     * JSON text to its org.json value; null when it is not JSON.
     */
    static Object decode(String text) {
        try {
            // nextValue can return a JSONObject, JSONArray, String, Number, Boolean or
            // JSONObject.NULL, so callers must check the type.
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
