/*
 * Lifecycle states of a slot; SlotController changes them only under its lock.
 */
package com.tormeren;

/** State of an ad slot. */
public enum AdState {
    NOT_LOADED, LOADING, LOADED, CLOSED, ERROR
}
