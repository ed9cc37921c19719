/*
 * Rebuilds a slash-separated path by passing each segment through StringUtils.normalize and
 * joining the results with "/".
 */
package jp.co.cyberagent.util;

import java.util.ArrayList;

public final class PathNormalizer {

    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();

        String[] segments = StringUtils.split("\\/", path);

        if (segments == null || segments.length == 0) {
            // A split that gives no segments returns the input unchanged.
            return path;
        }

        for (String segment : segments) {
            list.add(StringUtils.normalize(segment));
        }

        // if path string ends with /, keep its string end as it was
        if (path.endsWith("/")) {
            // Joining a, b and this empty entry gives "a/b/".
            list.add("");
        }

        return Tracker.join("/", list);
    }

}
