/*
 * Dialog button handler that closes the activity handed in at construction, whichever button was
 * pressed.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final VolumeListFragment fragment;

    FinishActivityClickListener(VolumeListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Finishes the activity captured at construction, not whichever activity the fragment
        // holds at click time.
        this.activity.finish();
    }
}
