/*
 * Recursively empties a view tree, clearing nested groups before their parents.
 */
package jp.obnotia.vamp.player.internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /** Detaches every view of the tree, children first. */
    public static void releaseViews(ViewGroup group) {
        // Walks the children from last to first and recurses into each nested group, so every
        // descendant group is emptied before this group's removeAllViews detaches its direct
        // children.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                releaseViews((ViewGroup) child);
            }
        }
        group.removeAllViews();
    }
}
