// Stand-in for Google Mobile Ads' custom-event lifecycle, outside code: Google's Maven only, not Maven Central.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
