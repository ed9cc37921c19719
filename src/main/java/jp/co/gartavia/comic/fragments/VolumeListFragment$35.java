/*
 * Handles a successful Volley response carrying the user's purchase data. It loads the stored user
 * and parses the JSON into the fragment's static store, rental and part arrays. It appends each
 * matching Ex array and hands the merged arrays to ComicContentManager. Because the arrays are
 * static, every VolumeListFragment instance shares the result. Any failure along the way lands in
 * the catch and shows a toast.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.StoreUser;

import org.json.JSONArray;
import org.json.JSONObject;

final class VolumeListFragment$35 implements Response.Listener<String> {
    final VolumeListFragment fragment;

    VolumeListFragment$35(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String jsonResponse) {
        try {
            StoreUser.load(this.fragment.getContext());
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // getJSONArray throws when a key is absent or not an array, so a missing "store",
            // "rental" or "part" ends in the catch; fields assigned before the failure keep their
            // new values.
            VolumeListFragment.storePurchased = jsonObject.getJSONArray("store");
            VolumeListFragment.rentalPurchased = jsonObject.getJSONArray("rental");
            VolumeListFragment.partPurchased = jsonObject.getJSONArray("part");
            // The "Ex" arrays are appended to the matching base lists.
            if (jsonObject.getJSONArray("storeEx") != null) {
                JSONArray storeExJSONArray = jsonObject.getJSONArray("storeEx");
                int i = 0;
                while (i < storeExJSONArray.length()) {
                    // put appends in place, so a 3-element store array plus a 2-element storeEx
                    // leaves storePurchased with 5 entries, base items first.
                    VolumeListFragment.storePurchased.put(storeExJSONArray.get(i));
                    i++;
                }
            }
            if (jsonObject.getJSONArray("rentalEx") != null) {
                JSONArray rentalExJSONArray = jsonObject.getJSONArray("rentalEx");
                int i = 0;
                while (i < rentalExJSONArray.length()) {
                    VolumeListFragment.rentalPurchased.put(rentalExJSONArray.get(i));
                    i++;
                }
            }
            if (jsonObject.getJSONArray("partEx") != null) {
                JSONArray partExJSONArray = jsonObject.getJSONArray("partEx");
                for (int i = 0; i < partExJSONArray.length(); i++) {
                    VolumeListFragment.partPurchased.put(partExJSONArray.get(i));
                }
            }
            // The managers are fed only after all three merges finish, so they never see a
            // partially appended list.
            ComicContentManager.setRecentVolumes(VolumeListFragment.storePurchased);
            ComicContentManager.setDownloadedVolumes(VolumeListFragment.rentalPurchased);
            ComicContentManager.setUnreadPages(VolumeListFragment.partPurchased);
        } catch (Throwable th) {
            // The toast is shown only while the fragment still has a context with resources.
            if (this.fragment.getContext() != null && this.fragment.getContext().getResources() != null) {
                Toast.makeText(this.fragment.getContext(), R.string.dokuha_user_fail_to_check_point, 1).show();
            }
        }
    }
}
