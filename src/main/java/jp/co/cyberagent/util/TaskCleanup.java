/*
 * Only writes a trace line through LogConfig with the runner count reported by
 * TaskScheduler.count().
 */
package jp.co.cyberagent.util;

/**
 * Housekeeping after a handler-mode task is removed.
 */
public final class TaskCleanup {

    public static void clean() {
        LogConfig.traceClass(TaskCleanup.class, "clean", "'%d' runners are exist.", TaskScheduler.count());
    }
}
