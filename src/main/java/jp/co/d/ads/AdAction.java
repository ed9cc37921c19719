/*
 * Base for callbacks in the ad flow. Subclasses override only the events they need, and run lets
 * an instance be posted to a Handler.
 */
package jp.co.d.ads;

/**
 * Step or event sink in the ad flow; every event is a no-op unless overridden.
 */
abstract class AdAction implements Runnable {

    @Override
    public void run() {
    }

    public void onFinished() {
    }

    public void onLoaded() {
    }

    public void onDismissed() {
    }

    public void onResumed() {
    }

    public void onClicked() {
    }

    public void onError(ErrorCode2 error) {
    }
}
