package net.nortavan.logpush;

/**
 * 指数バックオフでのリトライが可能なタスクです。
 */
abstract class RetryableTask<T> {

    /**
     * 実行するタスクです。
     * @return finished時に渡される値です。nullを許可します。
     * @throws RetryableException リトライするべき例外です。
     * @throws UnrecoverableException リトライせずに中止するへき例外です。
     */
    abstract T attempt(RichHandler handler) throws TaskException;

    /**
     * attempt()がUnrecoverableExceptionか、その他のTaskExceptionを投げた場合に呼ばれます。<br />
     * デフォルトでは何もしません。
     *
     * @param e attempt()が投げた例外です。
     */
    void onGiveUp(Throwable e) {
    }

    /**
     * attempt()が正常に終了した場合に呼ばれます。<br />
     * デフォルトでは何もしません。
     */
    void onFinished(T value) {
    }

    /**
     * リトライ時に表示するためのタスク名です。
     */
    abstract String getName();
}
