/*
 * String checks for empty values and for time-stamp and percentage offsets, both tested after
 * trimming, plus conversion of a time stamp to milliseconds.
 */
package com.nordelin.common.util;

import java.util.regex.Pattern;

public final class Strings {
    private static final Pattern ABSOLUTE = Pattern.compile("\\d{1,2}:\\d{2}:\\d{2}(\\.\\d{1,3})?");
    /**
     * Accepts 0 to 99 with one or two digits, or 100; "05%" passes and "101%" does not.
     */
    private static final Pattern PERCENTAGE = Pattern.compile("((\\d{1,2})|(100))%");

    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm". */
    public static boolean isAbsoluteTracker(String s) {
        return s != null && ABSOLUTE.matcher(s.trim()).matches();
    }

    /** "N%" with N from 0 to 100. */
    public static boolean isPercentageTracker(String s) {
        return s != null && PERCENTAGE.matcher(s.trim()).matches();
    }

    /**
     * "HH:MM:SS[.mmm]" to milliseconds.
     */
    public static int parseAbsoluteOffset(String s) {
        // Assumes the input already passed isAbsoluteTracker; other text fails with
        // IllegalArgumentException or NumberFormatException.
        String[] parts = s.trim().split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid offset: " + s);
        }
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        String[] seconds = parts[2].split("\\.");
        int millis = 0;
        if (seconds.length > 1) {
            // Pads the fraction to three digits and drops any extra: "01:02:03.5" is
            // ((1*60+2)*60+3)*1000+500 = 3723500 ms.
            String ms = (seconds[1] + "00").substring(0, 3);
            millis = Integer.parseInt(ms);
        }
        return ((hours * 60 + minutes) * 60 + Integer.parseInt(seconds[0])) * 1000 + millis;
    }
}
