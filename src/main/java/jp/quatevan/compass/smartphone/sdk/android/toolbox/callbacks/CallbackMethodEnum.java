package jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks;

/**
 * Callback Enum initial marker
 */
public interface CallbackMethodEnum {
}
