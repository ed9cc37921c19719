/*
 * Dialog button listener that closes the dialog on click and does nothing else, whatever button
 * index arrives.
 */
package jp.co.gartavia.comic.fragments;

import android.content.DialogInterface;

final class VolumeListFragment$26 implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    VolumeListFragment$26(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
