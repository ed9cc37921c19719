// Stand-in for Google Mobile Ads' MediationAdRequest, outside code: Google's Maven only, not Maven Central.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
