/*
 * Registers the token with the server by posting it, together with the settings fields, to the
 * base URL's /device. Only after a successful response is the token saved with its settings
 * through TokenStore and a SendTagTask queued. Pending tags are therefore sent only once the
 * device is registered.
 */
package net.nortavan.logpush;

import java.net.MalformedURLException;
import java.net.URL;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

final class SendTokenTask extends PostJsonTask {

    private static final String TAG = SendTokenTask.class.getSimpleName();

    private final TokenStore store;
    private final Settings settings;
    private final String token;

    SendTokenTask(@NonNull TokenStore store, @NonNull Settings settings, @NonNull String token) throws MalformedURLException {
        if (store == null) throw new NullPointerException("store");
        if (settings == null) throw new NullPointerException("settings");
        if (token == null) throw new NullPointerException("token");

        this.store = store;
        this.settings = settings;
        this.token = token;
    }

    @Override
    protected final JSONObject genJson() throws JSONException {
        JSONObject root = new JSONObject();

        JsonUtil.append(root, settings);
        root.put("token", token);

        return root;
    }

    @Override
    protected final URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device");
    }

    @Override
    public final String getName() {
        return TAG;
    }

    @Override
    protected final void onSuccess(RichHandler handler, HttpResponse response) {
        store.saveTokenWithSettings(token, settings);
        // The tag task gets its own LPDbAdapter built from the settings' context.
        handler.postRetryableTask(new SendTagTask(settings, token, new LPDbAdapter(settings.getContext())));
    }
}
