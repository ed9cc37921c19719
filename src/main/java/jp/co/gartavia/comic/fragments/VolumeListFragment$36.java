/*
 * Volley error callback that reports a failed request through the shared toast error listener with
 * a generic network error message.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.raltato.comic.util.Logger2;

final class VolumeListFragment$36 implements Response.ErrorListener {
    final VolumeListFragment fragment;

    VolumeListFragment$36(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Activity activity = this.fragment.getActivity();
        // A null or finishing activity only logs a warning, so no toast is built for a closing
        // screen.
        if (activity == null || activity.isFinishing()) {
            Logger2.w("  activity is finished!!");
        } else {
            ErrorListeners.errorListenerWithToast(activity, this.fragment.getString(R.string.general_network_error)).onErrorResponse(error);
        }
    }
}
