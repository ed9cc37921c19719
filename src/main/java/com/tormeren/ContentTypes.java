/*
 * Judges from the first URL's file extension whether a creative URL list points at an HTML page.
 */
package com.tormeren;

import java.util.List;

final class ContentTypes {
    private ContentTypes() {
    }

    /** True when the first URL names an HTML page. */
    static boolean isHtml(List<String> urls) {
        if (urls == null || urls.isEmpty() || urls.get(0) == null) return false;
        String path = urls.get(0).toLowerCase();
        int q = path.indexOf('?');
        // The query string is cut off first. So page.HTML?x=1 counts as HTML, while page.html.js
        // does not.
        if (q >= 0) path = path.substring(0, q);
        return path.endsWith(".html") || path.endsWith(".htm");
    }
}
