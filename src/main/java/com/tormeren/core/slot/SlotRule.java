/*
 * Immutable rule linking ad formats and a slot id to a suppression rate; the formats collection is
 * kept as given, not copied.
 */
package com.tormeren.core.slot;

import com.tormeren.AdFormat;

import java.util.Collection;

public class SlotRule {
    public final Collection<AdFormat> formats;
    public final String slotId;
    public final double suppressionRate;

    public SlotRule(Collection<AdFormat> formats, String slotId, double suppressionRate) {
        this.formats = formats;
        this.slotId = slotId;
        this.suppressionRate = suppressionRate;
    }
}
