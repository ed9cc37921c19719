/*
 * Kinds of creative, each carrying a lowercase label string.
 */
package com.tormeren;

/** Kind of creative. */
public enum AdType {
    MOVIE("movie"), IMAGE("image");

    public final String label;

    AdType(String label) {
        this.label = label;
    }
}
