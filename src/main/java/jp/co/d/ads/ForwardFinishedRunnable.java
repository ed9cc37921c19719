/*
 * Delivers a finish to the AdBase listener, checking for null again because the listener may be
 * cleared after posting.
 */
package jp.co.d.ads;

final class ForwardFinishedRunnable implements Runnable {
    final AdEventForwarder forwarder;

    ForwardFinishedRunnable(AdEventForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public final void run() {
        if (this.forwarder.adBase.listener != null) {
            this.forwarder.adBase.listener.onFinished();
        }
    }
}
