/*
 * Closes the house-ad screen on click; passing 0, 0 to overridePendingTransition drops the exit
 * animation, so the screen vanishes at once.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
    final HouseAdActivity activity;

    CloseButtonListener(HouseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
