/*
 * Handles the account-lookup response: it parses the JSON body, reads "account_id", saves it into
 * a StoreUser, and then asks ApiComicClient for wait-comic info on fragment.comicId. Both fields
 * are read by WaitComicInfoCallback through its parent reference. That callback counts the latch
 * down once the wait-comic lookup ends. Every other failure here is reported with a toast.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.android.volley.Response;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ApiComicClient;

import org.json.JSONObject;

/**
 * Handles the account lookup. On success it stores the account id, then requests wait-comic info
 * for fragment.comicId.
 */
final class WaitComicCreateUserListener implements Response.Listener<String> {
    /**
     * Read by WaitComicInfoCallback for the static waitComic field's owner and for
     * chargeMovieButton.
     */
    final VolumeListFragment fragment;
    /**
     * Shared with whatever thread awaits the lookup.
     */
    final CountDownLatch latch;

    WaitComicCreateUserListener(VolumeListFragment fragment, CountDownLatch countDownLatch) {
        this.fragment = fragment;
        this.latch = countDownLatch;
    }

    @Override
    public final void onResponse(String jsonResponse) {
        try {
            // Built from the activity before parsing, so a parse failure still leaves no saved
            // change.
            StoreUser storeUser = StoreUser.create(this.fragment.getActivity());
            JSONObject QResponse = new JSONObject(jsonResponse);
            // getString throws JSONException when the key is missing, which lands in the catch
            // below and shows the failure toast.
            String accountId = QResponse.getString("account_id");
            // An empty account id stops here, and the latch is not counted down on this path. The
            // toast appears only while the activity is attached.
            if (accountId.equals("")) {
                if (this.fragment.getActivity() != null && this.fragment.getActivity().getResources() != null) {
                    Toast.makeText(this.fragment.getActivity(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            // The account id is saved before the request so that storeUser carries it.
            storeUser.accountId = accountId;
            // Saved before the network call, so the id persists even if the wait-comic request
            // fails.
            storeUser.save4();
            new ApiComicClient().getWaitComicInfo(this.fragment.getActivity(), this.fragment.comicId, storeUser, new WaitComicInfoCallback(this));
        } catch (Throwable th) {
            // The null checks keep the toast off a detached fragment whose activity is gone.
            if (this.fragment.getActivity() != null && this.fragment.getActivity().getResources() != null) {
                Toast.makeText(this.fragment.getActivity(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
        }
    }
}
