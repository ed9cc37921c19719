// Stand-in for the nend SDK's native ad type, outside code: the PR label choice and binding an ad (none is served).
package net.nend.android;

import android.view.ViewGroup;

public class NendAdNative {
    /** Never reached: the stand-in client serves no ad. */
    public void intoView(ViewGroup container, NendAdNativeViewBinder binder) {
    }

    public enum AdvertisingExplicitly {
        PR,
        SPONSORED,
        AD,
        PROMOTION
    }
}
