/*
 * Handles a failed history request that CreateUserListener started after getting an account id:
 * when the fragment still has an activity, it posts CreateUserErrorRunnable to the UI thread, and
 * otherwise it drops the error.
 */
package jp.co.gartavia.comic.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CreateUserErrorListener implements Response.ErrorListener {

    final CreateUserListener createUserListener;

    CreateUserErrorListener(CreateUserListener createUserListener) {
        this.createUserListener = createUserListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        if (createUserListener.fragment.getActivity() != null) {
            createUserListener.fragment.getActivity().runOnUiThread(new CreateUserErrorRunnable(this));
        }
    }
}
