/*
 * Plays a one-off overlay that fades in three hint images one after another and closes when a
 * touch is released.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;

public class TutorialOverlayActivity extends AppCompatActivity {

    private static int[] overlayImageIds = {
        R.id.image_move,
        R.id.image_toolbar,
        R.id.image_zoom,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        for (int i = 0; i < overlayImageIds.length; ++i) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            // Offsets grow by 250 ms per image: the first starts at 250, the second at 500 and the
            // third at 750.
            animation.setStartOffset((i + 1) * 250);
            findViewById(overlayImageIds[i]).startAnimation(animation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is passed on to the default handling. Lifting the finger closes the overlay
        // and consumes the event.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                finish();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
