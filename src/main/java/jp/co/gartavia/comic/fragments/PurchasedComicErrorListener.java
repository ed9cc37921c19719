/*
 * Reports a failed purchased-comic request from PurchaseResponseListener as a network-error toast,
 * reaching the fragment through that parent listener.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.client.ErrorListeners;

/**
 * Error handler for the purchased-comic request. It stays silent when the activity is gone or
 * finishing, because getString and the toast need it.
 */
final class PurchasedComicErrorListener implements Response.ErrorListener {
    final PurchaseResponseListener parent;

    PurchasedComicErrorListener(PurchaseResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Activity activity = this.parent.fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // errorListenerWithToast builds a toast-showing listener with the given message, and the
        // error is handed to it at once.
        ErrorListeners.errorListenerWithToast(activity, this.parent.fragment.getString(R.string.general_network_error)).onErrorResponse(error);
    }
}
