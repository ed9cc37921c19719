/*
 * Holds the slot rules in a list that is final but still mutable.
 */
package com.tormeren.core.slot;

import java.util.ArrayList;
import java.util.List;

public class SlotConfig {
    public final List<SlotRule> rules = new ArrayList<SlotRule>();
}
