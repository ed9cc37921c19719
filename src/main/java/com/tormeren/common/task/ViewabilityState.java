/*
 * Single-constant enum used as a Runnable whose run does nothing.
 */
package com.tormeren.common.task;

/**
 * Action run after a seek when nothing else is asked for.
 */
public enum ViewabilityState implements Runnable {
    DEFAULT;

    @Override
    public void run() {
    }
}
