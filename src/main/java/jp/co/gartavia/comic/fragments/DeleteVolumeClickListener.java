/*
 * Dialog button handler that starts VolumeListFragment's deleteRunnable on a new thread. It stores
 * the new progress dialog in the fragment's progressDialog field, where it can later be dismissed
 * through the fragment.
 */
package jp.co.gartavia.comic.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.co.gartavia.comic.R;

final class DeleteVolumeClickListener implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    DeleteVolumeClickListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deletion runs on a background thread. The dialog is not cancelable, so it stays until
        // dismissed from code.
        new Thread(this.fragment.deleteRunnable).start();
        // Any dialog already held in progressDialog is replaced by this one.
        this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
        this.fragment.progressDialog.setMessage(this.fragment.getString(R.string.deleting));
        this.fragment.progressDialog.setCancelable(false);
        this.fragment.progressDialog.show();
    }
}
