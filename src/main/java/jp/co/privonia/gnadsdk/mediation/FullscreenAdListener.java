package jp.co.privonia.gnadsdk.mediation;

import jp.co.privonia.gnadsdk.common.SdkException;

/**
 * Located on this interface to notify the application of events in the SDK.
 */
public interface FullscreenAdListener {

    /**
     * This notification method is called when the ad successfully loaded.
     */
    public void onAdLoaded();

    /**
     * This notification method is called if the SDK fails to retrieve the advertisement.
     *
     * @param exception error
     */
    public void onAdFailed(SdkException exception);
}
