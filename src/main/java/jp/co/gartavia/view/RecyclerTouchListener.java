/*
 * Turns touches on a RecyclerView into per-item click and long-press calls on a
 * PageChangeListener, identified by adapter position. The RecyclerView hands every touch to
 * onInterceptTouchEvent, which feeds a GestureDetector; a finished single tap reports onClick
 * there, while a long press reports onLongClick from the detector's own callback.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView のアイテム一つ一つをクリックできるようにするクラス
 */

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * The detector is built once here. getChildAdapterPosition can give RecyclerView.NO_POSITION
     * for a child that is being removed, and the listener receives that value unchanged.
     */
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final PageChangeListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public final void onLongPress(MotionEvent motionevent) {
                View view1 = recyclerView.findChildViewUnder(motionevent.getX(), motionevent.getY());
                if (view1 != null && listener != null)
                    listener.onLongClick(recyclerView.getChildAdapterPosition(view1));
            }

            // Returning true makes the detector's onTouchEvent return true for the up event of a
            // tap, and that return value is what fires onClick in onInterceptTouchEvent.
            @Override
            public final boolean onSingleTapUp(MotionEvent motionevent) {
                return true;
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionevent) {
        View view = recyclerView.findChildViewUnder(motionevent.getX(), motionevent.getY());
        if (view != null && listener != null && gestureDetector.onTouchEvent(motionevent))
            listener.onClick(recyclerView.getChildAdapterPosition(view));
        // Always false, so the RecyclerView keeps scrolling and its children still receive
        // touches; for the same reason onTouchEvent below is not reached.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionevent) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private PageChangeListener listener;
    private GestureDetector gestureDetector;
}
