/*
 * Sends one batch of pending tag changes from the local database to the base URL's /device/tag and
 * then removes the sent rows. genJson queries the batch into the result field, which postJson and
 * onSuccess read afterwards, so these calls must run in that order on one instance. Rows up to the
 * batch's last id are cleared both on success and on a client error response. A full batch chains
 * a new SendTagTask for the next one.
 */
package net.nortavan.logpush;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバーにデバイスのタグをPOSTするタスクです。
 */
final class SendTagTask extends PostJsonTask {

    private static final String TAG = SendTagTask.class.getSimpleName();
    private Settings settings;
    private String token;
    private LPDbAdapter mDbAdapter;
    private QueryResult result;

    SendTagTask(Settings settings, String token, LPDbAdapter mDbAdapter) {
        this.settings = settings;
        this.token = token;
        this.mDbAdapter = mDbAdapter;
    }

    private static JSONArray buildDeleteTagsJson(Set<String> deleteTags) {
        return new JSONArray(deleteTags);
    }

    private static JSONArray buildTagsJson(Map<String, Object> tags) throws JSONException {
        final JSONArray tagsJSON = new JSONArray();
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("name", entry.getKey());
            if (entry.getValue() instanceof Date) {
                JSONObject value = new JSONObject();
                // Date values become an object holding epoch milliseconds, e.g. a Date of 1000 ms
                // gives {"name":"since","value":{"dateTime":1000}}. Other values, such as strings,
                // are put directly.
                value.put("dateTime", ((Date) entry.getValue()).getTime());
                object.put("value", value);
            } else {
                object.put("value", entry.getValue());
            }
            tagsJSON.put(object);
        }
        return tagsJSON;
    }

    @Override
    public final String getName() {
        return TAG;
    }

    @Override
    protected final JSONObject genJson() throws JSONException {
        // An empty batch returns null, but result still keeps the empty batch.
        result = mDbAdapter.query();
        if (result.isEmpty()) {
            Logger.lib.d(TAG, "tags are empty. Skip sending");
            return null;
        }
        Logger.lib.v(TAG, "result: " + result);

        JSONObject root = new JSONObject();
        JsonUtil.append(root, settings);
        root.put("tags", buildTagsJson(result.getTags()));
        root.put("deleteTagNames", buildDeleteTagsJson(result.getDeleteTags()));
        root.put("token", token);
        return root;
    }

    @Override
    protected final HttpResponse postJson(URL url, JSONObject json) throws IOException {
        HttpResponse response = super.postJson(url, json);
        // A client error clears the batch so the same rows are not sent again. Other failures
        // leave the rows in place for a later attempt.
        if (response.isClientError() && result != null) {
            mDbAdapter.clearUntil(result.getLastId());
        }
        return response;
    }

    @Override
    protected final URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/tag");
    }

    @Override
    protected final void onSuccess(RichHandler handler, HttpResponse response) {
        mDbAdapter.clearUntil(result.getLastId());
        // A full batch means more rows may remain, so a fresh task with default retries sends the
        // next batch; each task keeps its own result.
        if (result.isFull()) {
            handler.postRetryableTask(new SendTagTask(settings, token, mDbAdapter));
        }
    }
}
