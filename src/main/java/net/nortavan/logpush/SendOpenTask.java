/*
 * Reports an app open by posting the token and the push token to the base URL's /device/open,
 * together with the fields JsonUtil.append adds from the settings. Nothing is stored on success.
 */
package net.nortavan.logpush;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class SendOpenTask extends PostJsonTask {

    private static final String TAG = SendOpenTask.class.getSimpleName();

    private final Settings settings;
    private final String token;
    private final String pushToken;

    SendOpenTask(Settings settings, String token, String pushToken) {
        this.settings = settings;
        this.token = token;
        this.pushToken = pushToken;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        JSONObject root = new JSONObject();

        JsonUtil.append(root, settings);
        root.put("token", token);
        // A null pushToken makes JSONObject.put leave the key out.
        root.put("pushToken", pushToken);

        return root;
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/open");
    }

    @Override
    public String getName() {
        return TAG;
    }
}
