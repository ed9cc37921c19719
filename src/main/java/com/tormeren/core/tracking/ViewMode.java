/*
 * Enum that tells normal view presentation from full-screen presentation.
 */
package com.tormeren.core.tracking;

public enum ViewMode {
    NORMAL, FULL_SCREEN
}
