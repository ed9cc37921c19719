/*
 * Copies typed Lists of contexts, activities or applications into new arrays of the matching
 * element type, keeping list order; an empty list gives a zero-length array.
 */
package jp.co.cyberagent.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class ContextArrays extends BaseArrayUtils {

    /**
     * Each converter calls list.size() first, so a null list throws NullPointerException rather
     * than returning null.
     */
    public static Context[] toContextArray(List<Context> list) {
        Context[] contexts = new Context[list.size()];

        for (int i = 0; i < list.size(); i++) {
            contexts[i] = list.get(i);
        }

        return contexts;
    }

    public static Activity[] toActivityArray(List<Activity> list) {
        Activity[] contexts = new Activity[list.size()];

        for (int i = 0; i < list.size(); i++) {
            contexts[i] = list.get(i);
        }

        return contexts;
    }

    public static Application[] toApplicationArray(List<Application> list) {
        Application[] contexts = new Application[list.size()];

        for (int i = 0; i < list.size(); i++) {
            contexts[i] = list.get(i);
        }

        return contexts;
    }
}
