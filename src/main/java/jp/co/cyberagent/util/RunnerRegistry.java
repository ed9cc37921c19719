package jp.co.cyberagent.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunnerRegistry {

    /**
     * list to hold runnable tasks; copy-on-write, since this class and TaskScheduler lock different
     * monitors while reading and changing it
     */
    protected static List<TaskRunnable> tasks = new CopyOnWriteArrayList<TaskRunnable>();

    /**
     * Reads the shared list size without synchronization.
     */
    public static int count() {
        return tasks.size();
    }

    /**
     * Compares class names, so only exact classes match, not subclasses.
     */
    public synchronized static boolean hasTasksOf(Class clazz) {
        if (clazz == null) {
            return false;
        }

        for (TaskRunnable task : tasks) {
            if (StringUtils.equalsStrings(task.getClass().getName(), clazz.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the list's equals lookup, which is identity unless a task overrides equals.
     */
    public static boolean isQueued(TaskRunnable task) {
        return tasks.contains(task);
    }
}
