/*
 * Builds an error report and posts it as JSON to the fixed ERROR_URL, which does not depend on the
 * Settings base URL the other tasks use. The report carries the error text, OS name and version,
 * device name, and memory totals read from this process's Debug.MemoryInfo.
 */
package net.nortavan.logpush;

import android.os.Debug;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class SendErrorTask extends PostJsonTask {

    public static final String ERROR_URL = "https://sdk-api.example/error";
    private static final String TAG = SendErrorTask.class.getSimpleName();

    private final String error;

    SendErrorTask(String error) {
        this.error = error;
    }


    @Override
    protected final JSONObject genJson() throws JSONException {

        JSONObject root = new JSONObject();
        root.put("error", error);
        root.put("os", "Android");
        root.put("osVersion", DeviceInfo.getOsVersion());
        root.put("name", DeviceInfo.getDeviceName());

        // getMemoryInfo fills the object passed in, and the totals it exposes are in kilobytes.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        root.put("totalMemory", memoryInfo.getTotalPss());
        root.put("usedMemory", memoryInfo.getTotalPrivateDirty());
        root.put("maxMemory", memoryInfo.getTotalSharedDirty());

        return root;
    }

    @Override
    protected final URL getUrl() throws MalformedURLException {
        return new URL(ERROR_URL);
    }

    @Override
    public final String getName() {
        return TAG;
    }
}
