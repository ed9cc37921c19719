/*
 * Delivers a dismissal to the AdBase listener, checking for null again because the listener may be
 * cleared after posting.
 */
package jp.co.d.ads;

final class ForwardDismissedRunnable implements Runnable {
    final AdEventForwarder forwarder;

    ForwardDismissedRunnable(AdEventForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public final void run() {
        if (this.forwarder.adBase.listener != null) {
            this.forwarder.adBase.listener.onDismissed();
        }
    }
}
