/*
 * Posts TaskRunnable instances to one shared main-looper Handler, so each one runs on the UI
 * thread after its delay; stop cancels any posts still pending.
 */
package jp.co.cyberagent.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread-mode runner: reruns a task on the main looper after its delay.
 */
public final class TaskRunner {

    /**
     * Built when the class loads, so callers on any thread post to the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void execute(TaskRunnable task, int delayMs) {
        handler.postDelayed(task, delayMs);
    }

    public static void stop(TaskRunnable task) {
        // removeCallbacks cancels only posts that have not started yet; a run already under way is
        // not interrupted.
        handler.removeCallbacks(task);
        task.setRunning(false);
    }
}
