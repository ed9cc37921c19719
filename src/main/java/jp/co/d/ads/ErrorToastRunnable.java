/*
 * Shows a long test-mode toast naming the error code and the ad's spot id, using the AdEnvironment
 * context. AdEventForwarder posts it to the ad's handler.
 */
package jp.co.d.ads;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final AdEventForwarder forwarder;
    final ErrorCode2 error;
    
    ErrorToastRunnable(AdEventForwarder forwarder,ErrorCode2 error) {
        this.forwarder = forwarder;
        this.error = error;
    }
    
    @Override
    public final void run() {
        Toast.makeText(AdEnvironment.getContext(),
                "AdVendor Test Mode Message \n[error] "+error
                +"\n[spot id] "+forwarder.adBase.spotId,Toast.LENGTH_LONG).show();
    }
}
