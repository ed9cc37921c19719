// Stand-in for the nend SDK's native ad client, outside code: the app never asks it for an ad.
package net.nend.android;

import android.content.Context;

public class NendAdNativeClient {
    public final int spotId;
    public final String apiKey;

    public NendAdNativeClient(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }
}
