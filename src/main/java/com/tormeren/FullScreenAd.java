/*
 * Builds the full-screen presentation of a slot: a no-title full-screen Dialog whose content is a
 * FrameLayout. The layout holds a PlayerView with a hidden EndCardView above it.
 * SlotController.onTapAtPosition constructs it, then sets the content, the dismiss listener and
 * which layer shows, and finally posts ShowTask, so the dialog appears only after setup. Control
 * taps go to the ControlActionHandler. Every dismissal calls the controller's exitFullScreen
 * through DismissListener, which restores inline mode.
 */
package com.tormeren;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormeren.core.model.Ad;
import com.tormeren.core.model.control.ControlAction;

/**
 * Full-screen dialog with the creative, its progress and the end card.
 */
final class FullScreenAd {
    final Ad.EndCards endCards;
    final SlotController controller;
    final Dialog dialog;
    final View rootView;
    final BaseCreativeView player;
    final Handler handler;
    private final PlayerHolder playerHolder;
    private final PlayerView playerView;
    private final EndCardView endCardView;
    /**
     * Only showEndCard and showVideo write this flag.
     */
    private boolean endCardShown = false;

    FullScreenAd(Context context, PacingPolicy pacing, BaseCreativeView player, SlotController controller, AdEntry entry,
                 Ad.EndCards endCards, PlayerHolder playerHolder, HtmlCallbacks htmlCallbacks,
                 final ControlActionHandler controlActionHandler) {
        this.endCards = endCards;
        this.controller = controller;
        this.player = player;
        this.playerHolder = playerHolder;
        // Bound to the main looper, so ShowTask runs on the UI thread whichever thread built this
        // object.
        this.handler = new Handler(Looper.getMainLooper());
        this.dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        playerView = new PlayerView(context);
        // The controls act through the handler; closing also takes the dialog down.
        playerView.setControlListener(new PlayerView.ControlListener() {
            @Override
            public void onControlAction(ControlAction action, int playerPosition) {
                controlActionHandler.onControlAction(action, playerPosition);
                // The handler runs first, so it acts on CLOSE before dismiss sets off
                // DismissListener and exitFullScreen.
                if (action.type == ControlAction.Type.CLOSE) dialog.dismiss();
            }
        });
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        endCardView = new EndCardView(context);
        endCardView.setVisibility(View.GONE);
        // Added after the player view, so it draws on top when visible.
        root.addView(endCardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootView = root;
    }

    void seekTo(int position) {
        // Delegates to the creative; for an image creative, seek does nothing.
        player.seek(position);
    }

    void showEndCard() {
        endCardShown = true;
        endCardView.setVisibility(View.VISIBLE);
    }

    void showVideo() {
        endCardShown = false;
        endCardView.setVisibility(View.GONE);
        if (playerHolder != null) {
            // Moves the creative view out of its inline parent into this dialog's player view. It
            // goes in at index 0, so the progress bar and close button stay above it.
            playerHolder.attachView(playerView);
        }
    }

    void replay() {
        // Returns to the video before reloading, so the end card does not cover the restarted
        // playback.
        showVideo();
        controller.reload();
    }

    boolean isEndCardShown() {
        return endCardShown;
    }

    void onRedirect(boolean skipOnRedirect) {
        // Goes through the controller's tap path. That path queues the click URLs and starts the
        // redirect thread at the player's current position.
        controller.handleTapAtPosition();
        // Dismissing also triggers exitFullScreen through DismissListener, so the slot returns to
        // inline mode.
        if (skipOnRedirect) {
            dialog.dismiss();
        }
    }

    void updateProgress(int position, int duration) {
        playerView.updateProgress(position, duration);
    }

    static final class DismissListener implements DialogInterface.OnDismissListener {
        private final FullScreenAd screen;

        DismissListener(FullScreenAd screen) {
            this.screen = screen;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Passes the player's position at dismissal, so the EXIT_FULL_SCREEN beacon reports
            // where the user left.
            screen.controller.exitFullScreen(screen.player.getPosition());
        }
    }

    static final class ShowTask implements Runnable {
        private final FullScreenAd screen;

        ShowTask(FullScreenAd screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            // Runs as a later main-thread message, after onTapAtPosition has finished its setup.
            screen.dialog.show();
        }
    }
}
