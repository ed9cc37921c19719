/*
 * Callback type whose show method displays an end card over an activity.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;

public interface EndCard {
    void show(Activity activity);
}
