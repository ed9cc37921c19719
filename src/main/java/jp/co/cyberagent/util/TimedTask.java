/*
 * Decides after each run whether a task repeats. runType is passed as the delay, and a negative
 * value makes the task run once. Thread mode hands the task to TaskRunner; handler mode sleeps
 * runType milliseconds on the current thread, then starts a new thread through TaskScheduler.
 */
package jp.co.cyberagent.util;

public abstract class TimedTask extends TimeoutTask {
    protected int runType = -1;

    /**
     * schedules the next run according to the mode, or stops the task
     */
    @Override
    protected final void onFinish() {
        // TimeoutTask runs first, so an expired task is already marked not running when the checks
        // below read the flag.
        super.onFinish();

        if (runType < 0) {
            cleanup();
            return;
        }

        if (isRunning() == false) {
            cleanup();
            return;
        }

        if (isThreadMode()) {
            TaskRunner.execute((TaskRunnable) this, runType);
            return;
        }

        if (isHandlerMode()) {
            DeviceWakeHelper.sleep(runType);
            TaskScheduler.startThread((TaskRunnable) this);
            return;
        }

        LogConfig.error(this, "end", "invalid type.");

        cleanup();
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Because CountingTask increments runCount first, the trace fires at runs 100, 200 and so
        // on.
        if (runCount % 100 == 0 && runCount > 0) {
            LogConfig.traceObject(this, "execute", "running as %s, '%d' times.", mode == 1 ? "handler" : "thread", runCount);
        }

    }

    private void cleanup() {
        if (isThreadMode()) {
            TaskRunner.stop((TaskRunnable) this);
            return;
        }

        if (isHandlerMode()) {
            TaskScheduler.removeTask((TaskRunnable) this);
            TaskCleanup.clean();
            return;
        }
    }
}
