/*
 * Keeps one creative view and re-parents it; SlotController creates a new holder each time a
 * player becomes ready.
 */
package com.tormeren;

import android.view.ViewGroup;

/** Moves the creative view between its inline and full-screen parents. */
final class PlayerHolder {
    final BaseCreativeView player;

    PlayerHolder(BaseCreativeView player) {
        this.player = player;
    }

    void attachView(PlayerView view) {
        // Detaching first is required, because Android refuses to add a view that already has a
        // parent.
        ViewUtils.removeFromParent(player);
        view.addView(player, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
