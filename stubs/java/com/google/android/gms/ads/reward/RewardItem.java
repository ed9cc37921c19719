// Stand-in for Google Mobile Ads' RewardItem, outside code: Google's Maven only, not Maven Central.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();

    String getType();
}
