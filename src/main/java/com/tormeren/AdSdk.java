/*
 * Eagerly created singleton holding the state every slot shares: the app-level error that blocks
 * loading, plus the beacon builder and sender; enable() sets that error to null.
 */
package com.tormeren;

import com.tormeren.core.MediaConfig;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's process-wide entry: slots may load once the app has enabled it. */
public final class AdSdk {
    private static final AdSdk instance = new AdSdk();

    /** App-level error every slot checks before loading (SlotController.startLoading): set until enable(). */
    final AtomicReference<MediaConfig> errorRef = new AtomicReference<MediaConfig>(MediaConfig.INVALID_STATE);

    /** One beacon queue for all slots: any slot's flush also sends what a closed slot left queued. */
    final BeaconBuilder beaconBuilder = new BeaconBuilder(AdSource.HOST + "beacon");
    /**
     * Built on the shared builder, so every slot sends through the same queue.
     */
    final BeaconSender beaconSender = new BeaconSender(beaconBuilder);

    public static AdSdk getInstance() {
        return instance;
    }

    public void enable() {
        errorRef.set(null);
    }
}
