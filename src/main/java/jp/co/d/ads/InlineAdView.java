/*
 * Inline ad that shows content from preloaded slots, or from an HtmlAdUnit built on demand when no
 * spots are configured. show picks or builds the slot, sets the caller's callback as its secondary
 * action, builds its layout, and hands display to an AdContainerCallback stored in container,
 * which hideAd later finishes. Errors go to the forwarder and the callback is failed; every path
 * that passes the activity checks ends with refresh.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class InlineAdView extends AdBase {

    @Override
    final void pauseIfStarted() {
        // Only a started ad moves to PAUSE; other states stay as they are.
        if (this.state == AdState.START) {
            setState(AdState.PAUSE);
        }
    }
    
    @Override
    final boolean isShowing() {
        // With spots, showing means a first slot is available; without spots, it means the ad
        // state is START.
        if(this.spotCount != 0){
            return (getFirstSlot()!=null);
        } else {
            if (this.state == AdState.START)
                return true;
        }
        
        return false;
    }

    @Override
    final void show(final Activity container, final AdAction callback,
        final Point point, final boolean fullscreenFlg, final ViewGroup view,
        final AdListener2 listner, final NativeAdParams nativeAdParams,
        final boolean longclickFlg, final boolean moveFlg, final boolean ctrFlag) {

        // Returns without any callback when there is no activity, or when it has no window and
        // AdScriptUtil reports it not alive.
        if(container==null)return;
        if(container.getWindow() == null) {
            if(!AdScriptUtil.isActivityAlive(container)) {
                return;
            }
        }
        
        // Bounds run from the given point to this ad's right and bottom edges; point (10, 20) with
        // right 330 and bottom 70 gives a 320 by 50 rect.
        final Rect bounds = new Rect(point.x, point.y, this.right, this.bottom);
        AdSlot slot = null;

        if (this.spotCount != 0) {
            slot = getFirstSlot();

            if (slot != null) {
                // A missing first slot leaves slot null, which leads to the AD_NOT_READY branch
                // below.
                slot.secondaryAction = callback;
            }
        } else {
            try {
                slot = new HtmlAdUnit(this,
                    AdEnvironment.getContext(), this.forwarder, false);

                slot.secondaryAction = callback;
                AdEnvironment.getContext();
                slot.loadContent(this);
                
            } catch (AdException ae) {
                this.forwarder.onError(ae.code);

                // Fail the callback and refresh here, because returning skips the display step and
                // the final refresh.
                fail(callback);
                refresh();
                return;
            }

        }

        if (slot != null) {
            try {
                slot.setListener(listner);
                slot.setAdParams(nativeAdParams);
                slot.longClickFlag = longclickFlg;
                
                AdLog.log(null);
                
                final RelativeLayout parent = slot
                    .createLayout(container);

                // Stored so hideAd can later finish this display and remove the layout.
                this.container = new AdContainerCallback(this, view, parent,
                    slot, container);

                slot.display(this, this.container, bounds, moveFlg, ctrFlag);

            } catch (AdException ae) {
                this.forwarder.onError(ae.code);

                fail(callback);
            }

        } else {
            // No slot was ready, so report AD_NOT_READY and still finish the caller's callback on
            // the handler.
            this.forwarder.onError(ErrorCode2.AD_NOT_READY);

            if (callback != null) {
                this.handler.post(new CallbackFinishedRunnable(this, callback));
            }
        }

        refresh();
    }

    @Override
    final void hideAd() {
        if(this.container != null) {
            this.container.onFinished();
        }
    }
    
}
