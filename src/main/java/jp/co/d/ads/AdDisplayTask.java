/*
 * Wraps one display request as an AdAction whose run forwards every captured argument to the
 * content's show method. The constructor stores its arguments unchanged and fixes closeOnDisplay
 * and forceReload to false, so show always receives false for both.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

final class AdDisplayTask extends AdAction {
    final AdEnvironment adManager;
    final Activity activity;
    final AdAction action;
    final AdBase content;
    final boolean closeOnDisplay;
    final ViewGroup container;
    final boolean forceReload;
    final Boolean expandable;
    final AdListener2 listener;
    final NativeAdParams params;
    final Point point;
    final boolean clickable;

    AdDisplayTask(AdEnvironment adManager, AdBase content, Activity activity, AdAction action, Point point, boolean clickable, ViewGroup container, AdListener2 listener, NativeAdParams params, Boolean expandable) {
        super();
        this.closeOnDisplay = false;
        this.forceReload = false;
        this.adManager = adManager;
        this.content = content;
        this.activity = activity;
        this.action = action;
        this.point = point;
        this.clickable = clickable;
        this.container = container;
        this.listener = listener;
        this.params = params;
        this.expandable = expandable;
    }

    @Override
    public final void run() {
        // expandable is unboxed here, so a null passed to the constructor is not caught at
        // construction and surfaces as a NullPointerException only when run executes.
        this.content.show(this.activity, this.action, this.point, this.clickable, this.container, this.listener, this.params, this.expandable.booleanValue(), this.closeOnDisplay, this.forceReload);
    }
}
