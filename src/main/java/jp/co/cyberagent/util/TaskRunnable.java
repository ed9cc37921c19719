package jp.co.cyberagent.util;

public abstract class TaskRunnable extends TimedTask {

    /**
     * Final, so every run counts, checks timeout and reschedules in this fixed order.
     */
    @Override
    public final void run() {
        onStart();

        doWork();

        // call stop every time for status is changed
        onFinish();
    }

}
