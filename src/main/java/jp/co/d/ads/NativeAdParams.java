/*
 * Holds options for native ad requests, defaulting to enabled with one requested ad, and turns
 * them into a JSON object on request.
 */
package jp.co.d.ads;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdParams {
    Boolean enabled;
    private int requestAdCount;

    public NativeAdParams() {
        super();
        this.enabled = Boolean.valueOf(true);
        this.requestAdCount = 1;
    }

    /**
     * Only requestAdCount is written and enabled is left out; no member of this class changes the
     * count, so the result is {"requestAdCount":1}. A JSONException is logged and rethrown as an
     * AdException with RESPONSE.
     */
    final JSONObject toJson() throws AdException {
        JSONObject data = new JSONObject();
        try {
            data.put("requestAdCount", this.requestAdCount);
            return data;
        } catch (JSONException e) {
            e.getMessage();
            AdLog.error("NativeAdParams data to ad view data create.", "parse");
            throw new AdException(ErrorCode2.RESPONSE);
        }
    }
}
