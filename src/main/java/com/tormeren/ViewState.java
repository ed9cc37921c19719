/*
 * Mutable holder for the sound setting kept for a view; it starts null.
 */
package com.tormeren;

import com.tormeren.core.model.Ad;

/** Persisted view settings. */
final class ViewState {
    Ad.SoundSetting soundSetting;

    ViewState() {
    }
}
