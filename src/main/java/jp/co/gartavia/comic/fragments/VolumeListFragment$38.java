package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.DialogInterface;

final class VolumeListFragment$38 implements DialogInterface.OnClickListener {
    final Activity activity;
    final VolumeListFragment fragment;

    VolumeListFragment$38(VolumeListFragment fragment, Activity activity) {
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
