/*
 * Every callback is an empty default, so an app subclass overrides only the events it handles.
 */
package jp.co.d.ads;

/**
 * Events of one spot for the app; override the ones needed. onDismissed is the close of a
 * full-screen ad.
 */
public abstract class AdListener2 {

    public void onLoaded() {
    }

    public void onFinished() {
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
