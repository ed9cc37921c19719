/*
 * Full-screen spot that puts one slot's web layout and a close button into a full-screen dialog.
 * show takes a preloaded ready slot, or builds and loads one when the spot has no preloaded slots,
 * and then passes it the callback, listener and params. The dialog appears only when the slot's
 * display step calls back onLoaded. Closing it by any means marks the slot used, reports dismissal
 * and refreshes the slot list. Only one dialog is tracked, so a show while one is open does
 * nothing.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Full-screen spot: shows a slot in a dialog with a close button; closing reports onDismissed.
 */
final class DialogAdView extends AdBase {

    /**
     * The open dialog, or null; the dismiss listener resets it so show can run again.
     */
    private Dialog dialog;

    @Override
    final void pauseIfStarted() {
        // Only a started spot is paused; other states are left as they are.
        if (this.state == AdState.START) {
            setState(AdState.PAUSE);
        }
    }

    @Override
    final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    final void show(Activity activity, AdAction callback, Point point, boolean fullscreen, ViewGroup view,
                    AdListener2 listener, NativeAdParams params, boolean longClick, boolean move, boolean noCache) {
        // These early returns report no error and skip the final refresh.
        if (activity == null || !AdScriptUtil.isActivityAlive(activity) || isShowing()) return;
        AdSlot slot = null;
        try {
            // With preloaded slots, only a ready one is used; otherwise a new slot that is not
            // preloaded is built and loaded for this show.
            if (this.spotCount != 0) {
                slot = getFirstSlot();
            } else {
                slot = new HtmlAdUnit(this, AdEnvironment.getContext(), this.forwarder, false);
                slot.loadContent(this);
            }
            if (slot == null) throw new AdException(ErrorCode2.AD_NOT_READY);
            final AdSlot shown = slot;
            shown.secondaryAction = callback;
            shown.setListener(listener);
            shown.setAdParams(params);
            // createLayout detaches the web view from any earlier parent before adding it here.
            RelativeLayout layout = shown.createLayout(activity);
            Button close = new Button(activity);
            // U+00D7, the multiplication sign, serves as the close glyph.
            close.setText("\u00d7");
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(close, closeParams);
            final Dialog shownDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            shownDialog.setContentView(layout);
            close.setOnClickListener(v -> shownDialog.dismiss());
            // Runs on every dismissal, whether from the close button or hideAd. The slot becomes
            // DISPLAYED, so refresh removes it and, while the spot is started, preloads a
            // replacement.
            shownDialog.setOnDismissListener(d -> {
                shown.state = AdState2.DISPLAYED;
                dialog = null;
                forwarder.onDismissed();
                fail(shown.secondaryAction);
                refresh();
            });
            // Assigned before display, so hideAd can reach the dialog once it is shown.
            dialog = shownDialog;
            // HtmlAdUnit.display calls onLoaded synchronously, and load then shows the ad at once
            // or when the page finishes. The rectangle spans the spot's pixel size set in
            // onEnvironment.
            shown.display(this, new AdAction() {
                @Override
                public void onLoaded() {
                    shownDialog.show();
                    shown.load();
                }
            }, new Rect(0, 0, this.right, this.bottom), move, noCache);
        } catch (AdException ae) {
            // Any failure, including AD_NOT_READY when no slot is ready, reaches the listener and
            // still posts the callback.
            this.forwarder.onError(ae.code);
            fail(callback);
        }
        // Runs after both success and failure, removing used slots and filling the preload list
        // back up.
        refresh();
    }

    @Override
    final void hideAd() {
        if (dialog != null) {
            // Dismissing fires the dismiss listener, so hiding also marks the slot used and
            // reports onDismissed.
            dialog.dismiss();
        }
    }
}
