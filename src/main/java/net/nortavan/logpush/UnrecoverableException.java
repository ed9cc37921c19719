package net.nortavan.logpush;

/**
 * 回復不能な例外
 */
class UnrecoverableException extends TaskException {

    /**
     * コンストラクタ
     *
     * @param message メッセージ
     * @param cause   原因
     */
    UnrecoverableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * コンストラクタ
     *
     * @param cause 原因
     */
    UnrecoverableException(Throwable cause) {
        // Passes a null message, so only the cause describes the failure.
        super(null, cause);
    }

    /**
     * コンストラクタ
     *
     * @param message メッセージ
     */
    UnrecoverableException(String message) {
        // Passes a null cause; the message alone describes the failure.
        super(message, null);
    }
}
