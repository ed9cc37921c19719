/*
 * Click handler that starts an activity from VolumeListFragment's host. The fragment's
 * chargeChecker must be set before a click arrives.
 */
package jp.co.gartavia.comic.fragments;

import android.content.Intent;
import android.view.View;

final class CountDownPurchaseClickListener implements View.OnClickListener {
    final VolumeListFragment fragment;

    CountDownPurchaseClickListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens whichever activity class the charge checker reports at click time.
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), this.fragment.chargeChecker.getActivityClass()));
    }
}
