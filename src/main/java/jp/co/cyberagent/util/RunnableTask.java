/*
 * Runnable base declaring start, work and finish hooks, with an empty run.
 */
package jp.co.cyberagent.util;

public abstract class RunnableTask implements Runnable {

    @Override
    public void run() {

    }

    protected abstract void onStart();
    public abstract void doWork();
    protected abstract void onFinish();

}
