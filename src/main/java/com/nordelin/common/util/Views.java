/*
 * View helpers: whether an activity draws with hardware acceleration, and detaching a view from
 * its parent.
 */
package com.nordelin.common.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

public final class Views {
    private Views() {
    }

    public static boolean hasHardwareAcceleration(Activity activity) {
        // The window flag is checked first; without it, the application's manifest flag decides.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
            return true;
        }
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0;
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A null view, or a parent that is not a ViewGroup, is left untouched.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
