/*
 * Unchecked exception thrown by the SDK, for example when no spot ID is configured.
 */
package jp.quatevan.compass.smartphone.sdk.android;

public class CompassSDKRuntimeException extends RuntimeException {
    public CompassSDKRuntimeException(String detailMessage) {
        super(detailMessage);
    }
}
