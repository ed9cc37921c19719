/*
 * Registers TaskRunnable objects in the inherited tasks list and runs them on new threads. launch
 * adds the task, sets handler mode 2 and starts a thread; after each run TimedTask calls
 * startThread to start the next one without registering again. Removal marks a task not running
 * before dropping it from the list, so its next onFinish stops instead of rescheduling.
 */
package jp.co.cyberagent.util;

import java.util.ArrayList;

public class TaskScheduler extends TaskDispatcher {

    public static boolean startTask(TaskRunnable task) {
        // An already-registered task is left alone, so repeated calls start no second thread.
        if (isQueued(task))
            return true;

        return launch(task);
    }

    /**
     * Starts one run on a fresh thread with no registration or mode change; TimedTask uses it to
     * repeat a handler-mode task.
     */
    public static boolean startThread(TaskRunnable task) {
        Thread thread = new Thread(task);
        thread.start();

        LogConfig.traceClass(TaskScheduler.class, "startRepeat", "runnable '%s' thread is now started.", task.toString());
        LogConfig.traceClass(TaskScheduler.class, "startRepeat", "'%d' runners are exist.", tasks.size());

        return true;
    }

    /**
     * registers the task if needed, sets its mode and starts it on a new thread
     * @return always true
     */
    public synchronized static boolean launch(TaskRunnable task) {
        if (isQueued(task) == false) {
            tasks.add(task);
        }

        // setMode also sets running and zeroes runCount, so each launch begins a fresh repeat
        // cycle.
        task.setMode(2);

        // start runner
        Thread thread = new Thread(task);
        thread.start();

        LogConfig.traceClass(TaskScheduler.class, "start", "runnable '%s' thread is now started.", task.toString());
        LogConfig.traceClass(TaskScheduler.class, "start", "'%d' runners are exist.", tasks.size());

        return true;
    }

    public static boolean cancelTasksOf(Class clazz) {
        if (hasTasksOf(clazz) == false) {
            return true;
        }

        return removeTasksOf(clazz);
    }

    public static synchronized boolean removeTasksOf(Class clazz) {
        if (clazz == null) {
            return false;
        }

        if (hasTasksOf(clazz) == false) {
            return true;
        }

        ArrayList<TaskRunnable> removeList = new ArrayList<TaskRunnable>();

        for (TaskRunnable runner : tasks) {
            // Matching compares exact class names, so subclasses of clazz are not removed.
            if (StringUtils.equalsStrings(runner.getClass().getName(), clazz.getName())) {
                removeList.add(runner);
            }
        }

        LogConfig.traceClass(TaskScheduler.class, "removeCallbacks", "remove '%d' runners.", removeList.size());

        for (TaskRunnable runner : removeList) {
            unregister(runner);
        }

        return true;
    }

    public static boolean removeTask(TaskRunnable task) {
        if (isQueued(task) == false) {
            return true;
        }

        return unregister(task);
    }

    private static synchronized boolean unregister(TaskRunnable task) {
        if (task == null) {
            LogConfig.errorClass(TaskScheduler.class, "removeCallbacks", "runner is null.");
            return false;
        }

        // set runner to be not running state and remove it from list
        if (tasks.contains(task)) {
            // A thread that is mid-run finishes its current doWork; the cleared flag takes effect
            // at its onFinish.
            task.setRunning(false);

            tasks.remove(task);

            LogConfig.traceClass(TaskScheduler.class, "removeCallbacks", "'%s' is removed.", task.toString());
        }

        return true;
    }
}
