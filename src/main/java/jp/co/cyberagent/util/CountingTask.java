/*
 * Holds the run state used by the task hierarchy: a counter bumped on each start, a running flag,
 * and a mode where 1 means thread and 2 means handler.
 */
package jp.co.cyberagent.util;

public abstract class CountingTask extends RunnableTask {
    protected long runCount = 0;
    protected boolean running = false;
    protected int mode = 0;

    public final void setRunning(boolean running) {
        this.running = running;
    }

    protected final boolean isThreadMode() {
        return mode == 1;
    }

    protected final boolean isHandlerMode() {
        return mode == 2;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Setting a mode also restarts the count, so a relaunched task counts its runs from zero.
     */
    public final void setMode(int mode) {
        this.mode = mode;

        // if mode is set, automatically change running flag to true
        running = true;
        runCount = 0;
    }

    @Override
    protected void onStart() {
        runCount++;
    }

    @Override
    protected void onFinish() {

    }
}
