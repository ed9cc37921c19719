// Stand-in for the nend SDK's loaded full-board ad, outside code (the stand-in loader never delivers one).
package net.nend.android;

import android.app.Activity;

public class NendAdFullBoard {
    public Activity shownOn;

    /**
     * Only records the activity, while nend's show displays the ad full screen.
     */
    public void show(Activity activity) {
        shownOn = activity;
    }
}
