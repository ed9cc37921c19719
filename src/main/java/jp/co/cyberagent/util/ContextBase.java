/*
 * Keeps one static list of contexts that is shared by all callers and only grows through
 * registration. setContext is synchronized and skips nulls and repeats; the other two methods read
 * the list as it stands.
 */
package jp.co.cyberagent.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the context chain: the registry of Application and Activity contexts, oldest first.
 */
public class ContextBase {

    /**
     * Kept in registration order; nothing in this class removes an entry.
     */
    protected static List<Context> contextList = new ArrayList<Context>();

    /**
     * Adds the context once; later lookups prefer the newest one.
     */
    public static synchronized void setContext(Context context) {
        // contains compares with equals, so registering the same context twice leaves one entry.
        if (context == null || contextList.contains(context)) {
            return;
        }
        contextList.add(context);
    }

    public static boolean isSingleContext() {
        return contextList.size() == 1;
    }

    public static Context getSingleContext() {
        // Index 0 is the first context registered. An empty list throws IndexOutOfBoundsException,
        // so check isSingleContext first.
        return contextList.get(0);
    }
}
