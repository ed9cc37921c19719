// Stand-in for the maio SDK's listener base class, outside code: every callback does nothing.
package jp.maio.sdk.android;

public abstract class MaioAdsListener implements MaioAdsListenerInterface {
    @Override
    public void onInitialized() {
    }

    @Override
    public void onChangedCanShow(String zoneId, boolean newValue) {
    }

    @Override
    public void onOpenAd(String zoneId) {
    }

    @Override
    public void onStartedAd(String zoneId) {
    }

    @Override
    public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
    }

    @Override
    public void onClosedAd(String zoneId) {
    }

    @Override
    public void onClickedAd(String zoneId) {
    }

    @Override
    public void onFailed(FailNotificationReason reason, String zoneId) {
    }
}
