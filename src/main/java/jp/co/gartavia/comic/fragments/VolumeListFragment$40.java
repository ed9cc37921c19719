/*
 * Dialog click listener that dismisses the dialog whichever button was pressed and takes no
 * further action.
 */
package jp.co.gartavia.comic.fragments;

import android.content.DialogInterface;

final class VolumeListFragment$40 implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    VolumeListFragment$40(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
