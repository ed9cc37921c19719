/*
 * Static helpers for views: detaching a view from its parent, freeing an ImageView's bitmap, and
 * checking on-screen state and visible area.
 */
package com.tormeren;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class ViewUtils {
    private ViewUtils() {
    }

    /** Detaches the view and frees the bitmap it shows. */
    static void release(View view) {
        if (view == null) return;
        removeFromParent(view);
        if (view instanceof ImageView) {
            // The drawable is read before it is cleared, and cleared before the recycle, so the
            // view never draws a recycled bitmap. A view that is not an ImageView is only
            // detached.
            Drawable d = ((ImageView) view).getDrawable();
            ((ImageView) view).setImageDrawable(null);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }

    static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    static boolean isOnScreen(Context context, View view) {
        // True only when the view and its ancestors are visible, its window is visible, and some
        // part of it lies inside the visible screen area.
        return view.isShown() && view.getWindowVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    /** Visible area of the view in px². */
    static double visibleArea(View view) {
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) return 0;
        // The multiplication is done in double so it cannot overflow int; for example, a 300 by
        // 250 px visible rect gives 75000.0.
        return (double) r.width() * r.height();
    }
}
