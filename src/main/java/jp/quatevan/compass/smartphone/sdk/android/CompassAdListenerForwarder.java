/*
 * Receives ad lifecycle events so they can be passed on to an outside listener: the load result,
 * click, show and close. CompassFragment keeps one instance through setForwarder.
 */
package jp.quatevan.compass.smartphone.sdk.android;

/**
 * 広告イベントを外部（AdMob 等）のリスナーへ転送するインターフェース
 */
public interface CompassAdListenerForwarder {

    void onLoadSuccess();

    void onLoadFailure(CompassError.Code code, Throwable throwable);

    void onAdClick();

    void onShow();

    void onAdClosed();
}
