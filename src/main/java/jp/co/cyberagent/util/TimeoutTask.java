/*
 * Stops a repeating task once a time limit passes: startTime is stamped on the first start only,
 * and timeoutAt holds a duration added to it, with -1 or less meaning no limit.
 */
package jp.co.cyberagent.util;

public abstract class TimeoutTask extends CountingTask {
    protected long startTime = -1;
    protected long timeoutAt = -1;

    @Override
    protected void onFinish() {
        super.onFinish();

        boolean timeout = false;

        if (timeoutAt <= -1)
            return;

        if (isRunning() == false) {
            return;
        }

        // With startTime 10000 and timeoutAt 5000, any finish after time 15000 clears running.
        if (System.currentTimeMillis() > timeoutAt + startTime) {
            timeout = true;
        }

        if (timeout) {
            LogConfig.traceObject(this, "onTimeout", "runnable is timeout.");
        }

        setRunning(timeout == false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // setMode does not reset startTime, so a relaunched task keeps its first stamp.
        if (startTime > -1)
            return;

        startTime = System.currentTimeMillis();
    }
}
