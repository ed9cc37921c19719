/*
 * Turns taps on RecyclerView rows into adapter-position callbacks without taking touch events away
 * from the list. A GestureDetector whose onSingleTapUp returns true marks the up event of a single
 * tap. onInterceptTouchEvent looks for the child under each event and, on such a tap, reports that
 * child's adapter position. It always returns false, so scrolling and the children's own handling
 * continue.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickCallback callback;

    /**
     * Receives the adapter position of the tapped row. That can be RecyclerView.NO_POSITION when
     * the view no longer maps to an adapter item.
     */
    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    public RecyclerItemClickListener(Context context, final ItemClickCallback callback) {
        this.callback = callback;

        this.gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Returning true makes gestureDetector.onTouchEvent report true only for
                        // the up event that completes a single tap.
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        Logger2.i("+ onInterceptTouchEvent()");
        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The checks run left to right, so the detector is fed only events that land on a child
        // while a callback is set. Events outside any child never reach it.
        if (view != null && callback != null && gestureDetector.onTouchEvent(motionEvent)) {
            callback.onItemClick(recyclerView.getChildAdapterPosition(view));
        }
        // Returning false leaves the event with RecyclerView, so this listener observes taps but
        // never consumes them.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // RecyclerView calls this only after onInterceptTouchEvent has returned true, which this
        // class never does.
        Logger2.i("+ onTouchEvent()");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
