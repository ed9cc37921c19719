// Stand-in for the adstir SDK's video ads initializer, outside code: remembers the last media ID.
package com.ad_stir.interstitial;

import android.app.Activity;

public class AdstirVideoAds {
    public static String mediaId;

    /**
     * Only the media ID is kept. The activity and spot numbers are ignored and no video is
     * prepared, unlike the adstir SDK, which sets up those spots for loading.
     */
    public static void init(Activity activity, String mediaId, int... spotNos) {
        AdstirVideoAds.mediaId = mediaId;
    }
}
