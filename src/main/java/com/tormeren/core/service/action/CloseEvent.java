/*
 * Event object with no data; only its type carries meaning.
 */
package com.tormeren.core.service.action;

/** Lifecycle event routed to the ad's actions. */
public class CloseEvent {
    public CloseEvent() {
    }
}
