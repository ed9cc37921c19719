/*
 * Null-tolerant string helpers built on StringHelper: an emptiness check, a regex split and NFC
 * normalization.
 */
package jp.co.cyberagent.util;

import java.text.Normalizer;

public class StringUtils extends StringHelper {

    public static boolean isEmpty(String value) {
        // Null counts as empty, but whitespace does not, so " " is not empty.
        return value == null || value.length() == 0;
    }

    /**
     * Splits the text by the regular expression. Null text gives null.
     */
    public static String[] split(String regex, String value) {
        if (value == null) {
            return null;
        }
        // String.split drops trailing empty pieces, so split(",", "a,b,,") gives [a, b]. The
        // separator is a regex, so a dot must be escaped to split on a literal dot.
        return value.split(regex);
    }

    /**
     * Unicode NFC form of one path segment.
     */
    public static String normalize(String segment) {
        if (segment == null) {
            return null;
        }
        // NFC merges a base letter and a combining mark into one precomposed character, so two
        // encodings of the same accented segment compare equal.
        return Normalizer.normalize(segment, Normalizer.Form.NFC);
    }
}
