/*
 * Starts an HttpRequest on AsyncTask's shared thread pool, so several requests can run at once
 * instead of queueing on the default serial executor.
 */
package jp.obnotia.vamp.utils;

import android.os.AsyncTask;

/**
 * Runs SDK tasks on the shared thread pool.
 */
public class TaskExecutor {
    public static void execute(HttpRequest request, String[] params) {
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
