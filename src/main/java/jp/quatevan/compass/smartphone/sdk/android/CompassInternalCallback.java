/*
 * Internal callback that adds load success with a show flag, ad click and ad close to the
 * CompassCallback events.
 */
package jp.quatevan.compass.smartphone.sdk.android;

/**
 * 内部処理で呼ばれるコールバック
 *
 */
public interface CompassInternalCallback extends CompassCallback {

    /**
     * CompassAdへの ロード 成功の通知
     */
    void onLoadSuccess(int id, boolean isNeedShow);

    void onAdClick();

    void onAdClosed();
}
