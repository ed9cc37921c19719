/*
 * Runs a RetryableTask on a RichHandler and reposts the same Runnable with doubling delays while
 * attempts fail in a retryable way. Each run counts one attempt and calls attempt(). It then
 * passes the result to onFinished, gives up through onGiveUp, or calls scheduleRetry. The attempt
 * counter and the current delay persist across runs, so one instance covers the whole retry
 * sequence and never resets them.
 */
package net.nortavan.logpush;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;

/**
 * RetryableTaskを実行し、指数バックオフでリトライをスケジュールします。
 */
final class RetryableExecution<T> {

    public static final int DEFAULT_MAX_RETRY = 8;
    public static final long DEFAULT_INITIAL_RETRY_DELAY = TimeUnit.SECONDS.toMillis(2);

    private static final String TAG = RetryableExecution.class.getSimpleName();

    private final RetryableTask task;
    private final RichHandler handler;
    private final int maxRetry;
    private final AtomicInteger tries = new AtomicInteger(0);
    private long retryDelay;

    /**
     * Handlerに渡す実行体です。
     */
    private final Runnable runnable;

    /**
     * The same Runnable is posted for the first run and for every retry, so removing it from the
     * handler cancels whichever run is pending.
     */
    public final Runnable getRunnable() {
        return runnable;
    }

    RetryableExecution(@NonNull final RichHandler handler, @NonNull final RetryableTask<T> task, int maxRetry, long retryDelay) {
        this.task = task;
        this.handler = handler;
        this.maxRetry = maxRetry;
        this.retryDelay = retryDelay;

        this.runnable = new Runnable() {
            @Override
            public void run() {
                tries.incrementAndGet();

                // RetryableException and any RuntimeException lead to a retry.
                // UnrecoverableException and other TaskExceptions end the task through onGiveUp.
                try {
                    T result = task.attempt(handler);
                    callOnFinished(result, task);
                } catch (RetryableException e) {
                    scheduleRetry();
                } catch (UnrecoverableException e) {
                    callOnGiveUp(e, task);
                } catch (TaskException e) {
                    Logger.lib.e(TAG, "Unexpected TaskException", e);
                    callOnGiveUp(e, task);
                } catch (RuntimeException e) {
                    Logger.lib.i(TAG, "Exception occurred during attempt()", e);
                    scheduleRetry();
                }
            }
        };
    }

    RetryableExecution(@NonNull RichHandler handler, @NonNull RetryableTask<T> task) {
        this(handler, task, DEFAULT_MAX_RETRY, DEFAULT_INITIAL_RETRY_DELAY);
    }

    /**
     * onGiveUp()を呼び出します。
     */
    private static <T> void callOnGiveUp(Exception e, @NonNull RetryableTask<T> task ) {
        try {
            Logger.lib.i(TAG, "Give up", e);
            task.onGiveUp(e);
        } catch (RuntimeException ex) {
            Logger.lib.e(TAG, ex);
        }
    }

    /**
     * A RuntimeException thrown by onFinished is logged here, so it never reaches the retry branch
     * of the runnable.
     */
    private static <T> void callOnFinished(T result, @NonNull RetryableTask<T> task) {
        try {
            task.onFinished(result);
            Logger.lib.d(TAG, task.getName() + " finished");
        } catch (RuntimeException e) {
            Logger.lib.e("Failed to call onFinished()", e);
        }
    }

    final boolean start() {
        // Returns Handler.post's result, which is false when the looper is exiting.
        return handler.post(runnable);
    }

    final boolean startDelayed(long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    private void scheduleRetry() {
        // tries already counts the attempt just made. With maxRetry 8 the task runs at most 9
        // times (1 + 8 retries), and with maxRetry 0 it never retries. Stopping here only logs a
        // warning; onGiveUp is not called.
        if (tries.get() > maxRetry) {
            Logger.lib.w(TAG, task.getName() + " was tried " + tries.get() + " times. Retry stopped.");
            return;
        }

        Logger.lib.d(TAG, "Retry " + task.getName() + " in " + retryDelay + " msec");
        handler.postDelayed(runnable, retryDelay);
        // The delay doubles after each scheduled retry. With the 2 s default, the retries wait 2,
        // 4, 8 and so on, up to 256 s for the eighth.
        retryDelay = nextDelay(retryDelay);
    }

    private long nextDelay(long previousDelay) {
        return previousDelay * 2;
    }
}
