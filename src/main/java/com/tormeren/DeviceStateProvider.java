/*
 * Process-wide holder of the device state, starting as ALLOWED. The field is volatile, so a set on
 * one thread is seen by readers on other threads.
 */
package com.tormeren;

/** Device restriction state for restricted campaigns. */
final class DeviceStateProvider {
    private static volatile DeviceState state = DeviceState.ALLOWED;

    private DeviceStateProvider() {
    }

    static DeviceState current() {
        return state;
    }

    static void set(DeviceState newState) {
        state = newState;
    }
}
