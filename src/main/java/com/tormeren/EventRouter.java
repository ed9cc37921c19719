/*
 * Dispatch point for ad lifecycle events; this dispatch ignores every event it receives.
 */
package com.tormeren;

import com.tormeren.core.model.Ad;

/** Routes lifecycle events of an ad; events nobody listens for are dropped. */
class EventRouter {
    void dispatch(Ad ad, SlotController slot, Object event) {
    }
}
