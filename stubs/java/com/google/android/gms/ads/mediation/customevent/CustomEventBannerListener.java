// Stand-in for Google Mobile Ads, outside code: CustomEventBannerListener (Google's Maven only, not Maven Central).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {

    void onAdLoaded(View view);
}
