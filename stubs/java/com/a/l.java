// Stand-in for outside code: the entry point of an ad network SDK (obfuscated package com.a) that
// plays interstitial / pre-roll ads. No ad is shown here; every load reports that nothing was filled.
package com.a;

import android.app.Activity;
import android.widget.RelativeLayout;

public final class l {

    private l() {
    }

    /** Registers the ad spot for the activity. */
    public static void a(Activity activity, String spotId) {
    }

    /** Loads the ad of the spot into parent and reports the result to listener. */
    public static void a(Activity activity, String spotId, String adType, RelativeLayout parent,
                         k tag, Boolean closeOnFinish, m listener) {
        if (listener != null) {
            listener.a(new j(j.Status.Empty));
        }
    }
}
