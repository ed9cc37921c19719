/*
 * Adds two scheduling patterns to an Android Handler: periodic runs of a plain Runnable and
 * retryable runs of a RetryableTask. Periodic runs wrap the Runnable in one that reposts itself
 * after each run. Retryable runs build a RetryableExecution bound to this handler and post its
 * Runnable. All of this work runs on this handler's looper thread. Each post method returns the
 * object needed to cancel it, or null when the post was refused.
 */
package net.nortavan.logpush;

import android.os.Handler;
import android.os.Looper;

import lombok.NonNull;

/**
 * Handlerの機能を拡張します。
 */
class RichHandler extends Handler {

    RichHandler(Looper looper) {
        super(looper);
    }
    /**
     * このHandlerを実行スレッドとして、周期的にrunnableを呼び出すRunnableを作成します。<br />
     * 1回分の実行時間はhandlerのスレッドを占有します。
     * @param runnable every毎に呼び出されるRunnableです。
     * @param every 実行間隔を指定します。
     * @return postPeriodically()では有用ですが、その他の場合は不要です。
     */
    Runnable createPeriodicRunnable(@NonNull final Runnable runnable, final long every) {
        if (runnable == null) throw new NullPointerException("runnable");

        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Reposts in finally, so a run that throws is still rescheduled. The gap is
                    // measured from the end of a run, so the real period is every plus the run's
                    // duration. Because the repost follows the wrapped run, removing the wrapper
                    // from inside that run does not stop it.
                    postDelayed(this, every);
                }
            }
        };
    }

    /**
     * このHandlerを実行スレッドとして、周期的にrunnableを呼び出すRunnableをキューイングします。
     * @param runnable every毎に呼び出されるRunnableです。
     * @param every 実行間隔を指定します。
     * @param initialDelay 最初にrunnableを呼び出すまでの遅延実行時間(ms)
     * @return キューイングされたPeriodicRunnableです。キャンセルする場合にはRemoveする必要があります。
     */
    Runnable postPeriodically(@NonNull Runnable runnable, long every, long initialDelay) {
        if (runnable == null) throw new NullPointerException("runnable");

        Runnable periodicRunnable = createPeriodicRunnable(runnable, every);
        // Returns the wrapper, not the argument, because only the wrapper is queued;
        // removeCallbacks must be given this value.
        if (postDelayed(periodicRunnable, initialDelay)) {
            return periodicRunnable;
        } else {
            return null;
        }
    }

    Runnable postPeriodically(@NonNull Runnable runnable, long every) {
        if (runnable == null) throw new NullPointerException("runnable");
        return postPeriodically(runnable, every, 0);
    }

    /**
     * リトライ機能付き実行タスクをキューイングします。
     * @param retryableTask リトライ可能な実行タスクです。
     * @param delayMillis 実行までの遅延時間を指定します。
     * @param maxRetry この回数の分、リトライします。
     * @param initialRetryDelay 最初にリトライするまでのディレイです。以降はこのディレイに対して指数関数的にバックオフします。
     * @return キューイングされたRetryableExecutionです。
     */
    <T> RetryableExecution postRetryableTask(@NonNull final RetryableTask<T> retryableTask, final long delayMillis, final int maxRetry, final long initialRetryDelay) {
        if (retryableTask == null) throw new NullPointerException("retryableTask");

        // The execution holds this handler and posts all of its retries back here.
        RetryableExecution<T> exec = new RetryableExecution<T>(this, retryableTask, maxRetry, initialRetryDelay);
        if (exec.startDelayed(delayMillis)) {
            return exec;
        } else {
            return null;
        }
    }

    /**
     * 指定した遅延時間で、デフォルトのリトライ間隔、リトライ回数でリトライ可能実行タスクをキューイングします。
     */
    <T> RetryableExecution postRetryableTask(RetryableTask<T> retryableTask, final long delayMis) {
        return postRetryableTask(retryableTask, delayMis, RetryableExecution.DEFAULT_MAX_RETRY, RetryableExecution.DEFAULT_INITIAL_RETRY_DELAY);
    }
    /**
     * 遅延は0msで、デフォルトのリトライ間隔、リトライ回数でリトライ可能実行タスクをキューイングします。
     */
    <T> RetryableExecution postRetryableTask(RetryableTask<T> retryableTask) {
        return postRetryableTask(retryableTask, 0);
    }

    <T> RetryableExecution postDelayed(RetryableTask<T> retryableTask, long delay) {
        // Unlike postRetryableTask, this passes maxRetry 0, so a retryable failure stops after the
        // single attempt. It overloads Handler.postDelayed and is chosen by argument type.
        return postRetryableTask(retryableTask, delay, 0, RetryableExecution.DEFAULT_INITIAL_RETRY_DELAY);
    }

    <T> RetryableExecution post(RetryableTask<T> retryableTask) {
        return postDelayed(retryableTask, 0);
    }

    /**
     * キューイングされているRetryableExecutions全てを削除します。<br />
     * @param retryableExecution 削除するRetryableExecution
     */
    <T> void removeRetryableExecutions(@NonNull final RetryableExecution<T> retryableExecution) {
        if (retryableExecution == null) throw new NullPointerException("retryableExecution");
        // Removes only pending posts of the execution's Runnable, which includes a scheduled
        // retry. A run already in progress finishes and may schedule another.
        removeCallbacks(retryableExecution.getRunnable());
    }
}
