// Stand-in for Google Mobile Ads' CustomEventInterstitialListener, outside code: Google's Maven only, not Maven Central.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {

    void onAdLoaded();
}
