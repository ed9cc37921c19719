/*
 * Places an inline ad's layout on screen when the ad loads and removes it when the ad finishes. On
 * load the layout goes into the given container, or, when there is none, into the activity's
 * content view, offset by the slot's size; then the slot is loaded. On finish it marks the slot
 * displayed, notifies the owner's forwarder, passes the slot's secondary action to owner.fail, and
 * clears the owner's reference to this callback.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

final class AdContainerCallback extends AdAction {
    final InlineAdView owner;
    final ViewGroup container;
    final RelativeLayout layout;
    final AdSlot unit;
    final Activity activity;

    @Override
    public final void onFinished() {
        this.unit.state = AdState2.DISPLAYED;

        this.owner.forwarder.onFinished();

        this.owner.fail(this.unit.secondaryAction);

        // After this, the owner's hideAd does nothing until show installs a new callback.
        this.owner.container = null;
        
        // The layout is detached only when the owner has spots; without a container it is removed
        // from whatever parent it has.
        if (owner.spotCount > 0) {
            if (this.container != null) {
                this.container.removeView(this.layout);
            } else if (this.layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.layout.getParent()).removeView(this.layout);
            }
        }
    }

    AdContainerCallback(InlineAdView owner, ViewGroup container,
        RelativeLayout layout, AdSlot slot, Activity activity) {
        
        this.owner = owner;
        this.container = container;
        this.layout = layout;
        this.unit = slot;
        this.activity = activity;
    }

    @Override
    public final void onLoaded() {

        AdLog.log(null);

        FrameLayout.LayoutParams param = new FrameLayout
            .LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        if (this.container != null) {
            this.container.addView(layout);
        } else {
            // The top margin takes the slot height and the left margin takes the slot width.
            param.topMargin = unit.getHeight();
            param.leftMargin = unit.getWidth();
            param.gravity = Gravity.TOP;
            // With no container and a missing or dead activity, the layout is never attached, but
            // the slot still loads.
            if(activity!=null){
                if(AdScriptUtil.isActivityAlive(this.activity)) {
                    this.activity.addContentView(layout,param);
                }
            }
        }

        this.unit.load();
    }

    @Override
    public final void onResumed() {
        this.owner.forwarder.onResumed();
    }
}
