/*
 * Holds the supported formats, initially every AdFormat, in a mutable EnumSet.
 */
package com.tormeren;

import java.util.Collection;
import java.util.EnumSet;

/** SDK settings. */
final class AdConfig {
    final Collection<AdFormat> supportedFormats = EnumSet.allOf(AdFormat.class);
}
