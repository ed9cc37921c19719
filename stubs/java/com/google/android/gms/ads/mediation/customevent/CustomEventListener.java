// Stand-in for Google Mobile Ads' CustomEventListener, outside code: Google's Maven only, not Maven Central.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdFailedToLoad(int errorCode);
}
