/*
 * Joins a list of strings into one string, putting the separator only between neighbouring items.
 */
package jp.co.cyberagent.util;

import java.util.List;

public class BaseArrayUtils {

    /**
     * Joins the parts in order with the separator between them.
     */
    public static String join(String separator, List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            // Skipping the separator before the first item means [a, b, c] with ", " gives "a, b,
            // c". An empty list gives an empty string, and a null item is written as "null".
            if (i > 0) builder.append(separator);
            builder.append(parts.get(i));
        }
        return builder.toString();
    }
}
