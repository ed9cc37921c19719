/*
 * Sends device and app attributes together with the advertising ID to the base URL's
 * /device/feature, at most once per day. genJson first checks the time of the last success, stored
 * under featureLastSent, and then loads the token and the advertising ID. Only onSuccess writes
 * the new time, so a send that fails or is skipped leaves the next run free to try again.
 * Returning null is how this task declines to send, just as the other tasks do when they have
 * nothing to send.
 */
package net.nortavan.logpush;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class SendFeatureTask extends PostJsonTask {
    private static final String TAG = SendFeatureTask.class.getSimpleName();
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(1);

    private Settings settings;

    SendFeatureTask(Settings settings) {
        this.settings = settings;
    }

    private boolean isTimeToSend() {
        long now = System.currentTimeMillis();
        Preferences preferences = new Preferences(settings.getContext());
        long last = preferences.getLong("featureLastSent", 0L);
        // The test is strictly greater than one day. With nothing stored, last is 0 and any
        // current time passes. A success 10 hours ago gives 36,000,000 ms, which is below
        // 86,400,000, so the send is skipped.
        boolean result = now - last > INTERVAL;
        Logger.lib.v(TAG, "previousSent: " + last + ", " +
                "now: " + now + ", " +
                "isTimeToSend: " + result);
        return result;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        if (!isTimeToSend()) {
            Logger.lib.d(TAG, "Not time to send");
            return null;
        }

        Context context = settings.getContext();

        String token = new TokenStore(context).loadToken();
        if (token == null) {
            // A missing token is thrown rather than returned as null, so it propagates out of
            // genJson as a RuntimeException.
            throw new RuntimeException("Token is null");
        }

        AdvertisingIdClient.Info info;

        try {
            // Play services forbids this call on the main thread, so genJson must run on a
            // background looper.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesRepairableException e) {
            // I/O and repairable errors propagate as a RuntimeException, while missing Play
            // services is treated as a plain skip.
            throw new RuntimeException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            return null;
        }

        // This skip also leaves featureLastSent unchanged, so the setting is checked again on the
        // next run.
        if (info.isLimitAdTrackingEnabled()) {
            Logger.lib.i(TAG, "AdTracking is limited. abort Sending device tags.");
            return null;
        }

        int appNameId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        // getIdentifier returns 0 when no app_name string exists, and a null appName makes
        // JSONObject.put drop the key.
        String appName = appNameId != 0 ? context.getResources().getString(appNameId) : null;


        JSONObject root = new JSONObject();

        JsonUtil.append(root, settings);
        root.put("token", token);

        JSONObject data = new JSONObject();

        data.put("advertisingId", info.getId());
        data.put("collectedAt", System.currentTimeMillis());
        data.put("appName", appName);
        data.put("appId", context.getPackageName());
        data.put("osLanguage", DeviceInfo.getOsLanguage());
        data.put("osTimezone", DeviceInfo.getOsTimeZone());
        data.put("osVersion", DeviceInfo.getOsVersion());
        data.put("deviceName", DeviceInfo.getDeviceName());

        root.put("data", data);

        return root;
    }

    @Override
    protected void onSuccess(RichHandler handler, HttpResponse response) {
        long time = System.currentTimeMillis();
        Preferences preferences = new Preferences(settings.getContext());
        preferences.putLong("featureLastSent", time);
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/feature");
    }

    @Override
    public String getName() {
        return TAG;
    }
}
