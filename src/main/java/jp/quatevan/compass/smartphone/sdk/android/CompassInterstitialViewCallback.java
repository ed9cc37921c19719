package jp.quatevan.compass.smartphone.sdk.android;

/**
 * インタースティシャル広告コールバックインターフェース
 */
public interface CompassInterstitialViewCallback extends CompassCallback {

    /**
     * インタースティシャル広告の非表示時のイベントを通知します。
     */
    void onDismiss(int id);
}
