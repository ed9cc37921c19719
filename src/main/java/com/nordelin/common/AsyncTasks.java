/*
 * Guards AsyncTask launches: a null task is rejected with IllegalArgumentException, and any other
 * task runs on the shared thread pool instead of the serial executor that execute() uses.
 */
package com.nordelin.common;

import android.os.AsyncTask;

public final class AsyncTasks {
    private AsyncTasks() {
    }

    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> task, P... params) {
        if (task == null) {
            throw new IllegalArgumentException("Unable to execute null AsyncTask.");
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
