/*
 * Delivers a stored error code to the AdBase listener. AdEventForwarder posts it only when no slot
 * is still displayable or loading.
 */
package jp.co.d.ads;

final class ForwardErrorRunnable implements Runnable {
    final AdEventForwarder forwarder;
    final ErrorCode2 error;
    
    ForwardErrorRunnable(AdEventForwarder forwarder,ErrorCode2 error) {
        this.forwarder = forwarder;
        this.error = error;
    }
    
    @Override
    public final void run() {
        if (this.forwarder.adBase.listener != null) 
            this.forwarder.adBase.listener.onError(error);
    }
}
