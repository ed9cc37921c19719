/*
 * Packages an owner ad, a callback and a slot list into a Runnable; running it has no effect.
 */
package jp.co.d.ads;

import java.util.List;

final class PendingSpotsRunnable implements Runnable {
    final AdBase owner;
    final AdAction callback;
    final List<AdSlot> units;

    PendingSpotsRunnable(AdBase owner, AdAction callback, List<AdSlot> units) {
        this.owner = owner;
        this.callback = callback;
        this.units = units;
    }

    @Override
    public final void run() {
    }
}
