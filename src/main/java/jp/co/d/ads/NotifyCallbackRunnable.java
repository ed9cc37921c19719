/*
 * Runnable that calls the callback's onFinished when run and does nothing if the callback is null.
 */
package jp.co.d.ads;

final class NotifyCallbackRunnable implements Runnable {
    final AdBase owner;
    final AdAction callback;

    NotifyCallbackRunnable(AdBase owner, AdAction callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback != null)
            this.callback.onFinished();
    }
}
