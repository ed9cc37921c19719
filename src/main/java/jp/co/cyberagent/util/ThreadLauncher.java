package jp.co.cyberagent.util;

/**
 * Starts any Runnable on a fresh, unregistered thread and always reports true.
 */
public class ThreadLauncher extends RunnerRegistry {

    public static boolean runInThread(Runnable runnable) {
        new Thread(runnable).start();
        return true;
    }
}
