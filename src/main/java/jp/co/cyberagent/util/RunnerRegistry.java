package jp.co.cyberagent.util;

import java.util.ArrayList;
import java.util.List;

public class RunnerRegistry {

    /**
     * list to hold runnable tasks
     */
    protected static List<TaskRunnable> tasks = new ArrayList<TaskRunnable>();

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
