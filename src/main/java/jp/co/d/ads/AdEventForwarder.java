/*
 * Relays ad events from slots to the AdBase listener by posting each call to the base's handler,
 * so the listener runs on that handler's thread. Finish, dismiss and error also clear the loading
 * flag. An event is dropped when no listener is set at posting time, and each runnable checks
 * again before calling.
 */
package jp.co.d.ads;

final class AdEventForwarder extends AdAction {

    final AdBase adBase;

    AdEventForwarder(AdBase adBase) {
        this.adBase = adBase;
    }

    @Override
    public final void onFinished() {
        this.adBase.loading.set(false);
        if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardFinishedRunnable(this));
        }
    }

    @Override
    public final void onLoaded() {
        if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardLoadedRunnable(this));
        }
    }

    @Override
    public final void onDismissed() {
        this.adBase.loading.set(false);
        if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardDismissedRunnable(this));
        }
    }

    @Override
    public final void onResumed() {
        if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardResumedRunnable(this));
        }
    }

    @Override
    public final void onClicked() {
        if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardClickedRunnable(this));
        }
    }
    
    @Override
    public final void onError(ErrorCode2 error) {

        this.adBase.loading.set(false);

        // Only an authority error moves the whole ad into the ERROR state.
        if (error == ErrorCode2.AUTHORITY) {
            this.adBase.setState(AdState.ERROR);
        }
        
        // In test mode a toast shows the error unless the ad is started or paused.
        if (AdEnvironment.isTestMode()) {
            if (this.adBase.state != AdState.START && this.adBase.state != AdState.PAUSE) {
                this.adBase.handler.post(new ErrorToastRunnable(this, error));
            }
        }
        
        // Forward the error only when no slot is still displayable or loading
        boolean errorReady = true;
        // One displayable or loading slot is enough to hold the error back; an empty slot list
        // lets it through.
        for (final AdSlot slot : adBase.slots) {
            AdState2 state = slot.state;
            if (state == AdState2.DISPLAYABLE || state == AdState2.LODING) {
                errorReady = false;
            }
        }
        
        if (errorReady) {
            if (this.adBase.listener != null) {
            this.adBase.handler.post(new ForwardErrorRunnable(this, error));
            }
        }
    }
}
