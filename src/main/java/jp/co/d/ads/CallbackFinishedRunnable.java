/*
 * Runnable that calls the given callback's onFinished on whichever thread runs it; the callback
 * must not be null.
 */
package jp.co.d.ads;

final class CallbackFinishedRunnable implements Runnable {
    final InlineAdView owner;
    final AdAction callback;

    CallbackFinishedRunnable(InlineAdView owner, AdAction callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onFinished();
    }
}
