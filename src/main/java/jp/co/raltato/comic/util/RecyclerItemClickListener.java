package jp.co.raltato.comic.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemClickListener implements RecyclerView.l {

    private GestureDetector gestureDetector;
    private ItemClickCallback callback;

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    public RecyclerItemClickListener(Context context, final ItemClickCallback callback) {
        this.callback = callback;

        this.gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
    }

    @Override
    public boolean a(RecyclerView recyclerView, MotionEvent motionEvent) {
        Logger2.i("+ onInterceptTouchEvent()");
        View view = recyclerView.a(motionEvent.getX(), motionEvent.getY());
        if (view != null && callback != null && gestureDetector.onTouchEvent(motionEvent)) {
            callback.onItemClick(RecyclerView.d(view));
        }
        return false;
    }

    @Override
    public void a(MotionEvent e) {
        Logger2.i("+ onTouchEvent()");
    }
}
