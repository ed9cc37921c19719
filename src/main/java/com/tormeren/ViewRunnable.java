/*
 * Runs execute() inside run() and sends any Throwable, Errors included, to ErrorLogger instead of
 * letting it propagate.
 */
package com.tormeren;

/** Runnable whose failures are logged instead of thrown. */
abstract class ViewRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    abstract void execute();
}
