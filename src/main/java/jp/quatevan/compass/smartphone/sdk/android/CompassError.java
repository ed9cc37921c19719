/*
 * Pairs a failure Code with an optional Throwable, both fixed at construction. The one-argument
 * constructor leaves the Throwable null, so callers of getThrowable must expect null.
 */
package jp.quatevan.compass.smartphone.sdk.android;

/**
 * Compass 広告のロード失敗の内容です.
 */
public class CompassError {

    /**
     * The four load-failure kinds also passed as CompassCallback.onLoadFailure's code argument.
     */
    public enum Code {
        ERROR_SYSTEM, RESPONSE_IS_NULL, FAILURE_RTB, INVALID_AD_TYPE
    }

    private final Code errorCode;

    private final Throwable throwable;

    public CompassError(final Code errorCode) {
        this(errorCode, null);
    }

    public CompassError(final Code errorCode, final Throwable throwable) {
        this.errorCode = errorCode;
        this.throwable = throwable;
    }

    public Code getErrorCode() {
        return errorCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
