/*
 * Reports each ad load result and each show, keyed by an int id. CompassFragment implements it and
 * relays every call to its host Activity when that Activity implements it too.
 */
package jp.quatevan.compass.smartphone.sdk.android;

/**
 * アプリに通知する広告コールバックインターフェース
 */
public interface CompassCallback {

    void onLoadSuccess(int id);

    void onLoadFailure(int id, CompassError.Code code, Throwable throwable);

    void onShow(int id);
}
