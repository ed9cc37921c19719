/*
 * Turns each control action from the full-screen player into a call on the owning SlotController,
 * passing along the player position the action came with. Most cases call the controller directly.
 * REDIRECT first reads the ad's end-card settings to decide whether the full-screen ad should skip
 * on redirect, and PAUSE_RESUME reads the player's state to choose between pausing and resuming.
 */
package com.tormeren;

import com.tormeren.core.model.Ad;
import com.tormeren.core.model.control.ControlAction;

/**
 * Maps full-screen control actions to calls on the owning SlotController.
 */
final class ControlActionHandler implements PlayerView.ControlListener {
    final SlotController owner;
    final BaseCreativeView player;
    final Ad.Creatives creatives;

    ControlActionHandler(SlotController owner, BaseCreativeView player, Ad.Creatives creatives) {
        this.owner = owner;
        this.player = player;
        this.creatives = creatives;
    }

    @Override
    public final void onControlAction(ControlAction action, int playerPosition) {
        switch (action.type) {
            case CLOSE:
                owner.handleClose(playerPosition);
                return;
            // NONE only leaves the switch, so like default it does nothing.
            case NONE:
                break;
            case OPEN_URL:
                String url = action.url;
                // An action with no URL is dropped rather than forwarded.
                if (url == null) {
                    return;
                }
                owner.openUrl(playerPosition, action.url);
                return;
            case REPLAY:
                // If no full-screen ad is attached, replay does nothing.
                if (owner.getFullScreenAd() != null) {
                    owner.getFullScreenAd().replay();
                }
                return;
            case REDIRECT:
                if (owner.getFullScreenAd() != null) {
                    // Stays false when the chosen end card has neither a companion nor an HTML
                    // part.
                    boolean skipOnClose = false;
                    // Once the end card is shown, the secondary end card's setting applies,
                    // otherwise the primary's, and a companion's flag wins over the HTML one.
                    // Example: end card shown and secondary has only HTML with skipOnRedirect
                    // true, so onRedirect(true) is called.
                    if (owner.getFullScreenAd().isEndCardShown()) {
                        Ad.EndCards.Details details0 = creatives.endCards.secondary;
                        if (details0.companion != null) {
                            skipOnClose = details0.companion.skipOnRedirect;
                        } else if (details0.html != null) {
                            skipOnClose = details0.html.skipOnRedirect;
                        }
                    } else {
                        Ad.EndCards.Details details0 = creatives.endCards.primary;
                        if (details0.companion != null) {
                            skipOnClose = details0.companion.skipOnRedirect;
                        } else if (details0.html != null) {
                            skipOnClose = details0.html.skipOnRedirect;
                        }
                    }
                    owner.getFullScreenAd().onRedirect(skipOnClose);
                }
                return;
            case PAUSE_RESUME:
                // Toggles on the player's own paused state.
                if (player.isPaused()) {
                    owner.resumePlayer();
                    return;
                }
                owner.pausePlayer();
                break;
            case PLAY_IN_FULLSCREEN:
                owner.onTapAtPosition(playerPosition);
                return;
            case TOGGLE_SOUND:
                owner.updateSoundSetting(!owner.soundEnabled.get());
                return;
            default:
                return;
        }
    }
}
