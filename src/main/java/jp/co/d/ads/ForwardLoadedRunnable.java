/*
 * Delivers a load event to the AdBase listener, checking again for null because the listener may
 * be cleared after posting.
 */
package jp.co.d.ads;

final class ForwardLoadedRunnable implements Runnable {
    final AdEventForwarder forwarder;

    ForwardLoadedRunnable(AdEventForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public final void run() {
        if (this.forwarder.adBase.listener != null) {
            this.forwarder.adBase.listener.onLoaded();
        }
    }
}
