// Stand-in for the adstir SDK's native ad listener, outside code.
package com.ad_stir.nativead;

public interface AdstirNativeAdListener {
    void onReceive(AdstirNativeAdResponse response);

    void onFailed();
}
