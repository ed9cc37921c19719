/*
 * Callable that runs the string given at construction through AdSpotApi.decode and returns
 * whatever that call produces.
 */
package jp.co.d.ads;

import java.util.concurrent.Callable;

final class DecodeTask implements Callable {
    final AdSlot owner;
    final String result;

    DecodeTask(AdSlot owner, String s) {
        this.owner = owner;
        result = s;
    }

    @Override
    public final Object call() {
        return AdSpotApi.decode(result);
    }
}
