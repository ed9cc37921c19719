// Stand-in for the nend SDK's native ad client, outside code: every ad request reports no fill.
package net.nend.android;

import android.content.Context;

public class NendAdNativeClient {
    public final int spotId;
    public final String apiKey;

    public NendAdNativeClient(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public interface Callback {
        void onSuccess(NendAdNative ad);

        void onFailure(NendError error);
    }

    public enum NendError {
        FAILED_AD_REQUEST
    }

    /** No ad network here: every request reports no fill. */
    public void loadAd(Callback callback) {
        // The failure reaches the callback before loadAd returns, while nend's client answers only
        // after its network request.
        callback.onFailure(NendError.FAILED_AD_REQUEST);
    }
}
