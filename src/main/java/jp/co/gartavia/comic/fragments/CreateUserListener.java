/*
 * Handles the server's reply to account creation, which CreateUserListener receives as a raw JSON
 * string. An empty "account_id" means no user was found: a long toast is shown and the fragment
 * switches to its empty-message state. Otherwise the id is written into the StoreUser built from
 * the activity and saved with save4. Then a history request starts whose success goes to the
 * fragment's shared historyListener and whose failure goes to CreateUserErrorListener. Any
 * exception along the way, such as bad JSON, is logged after a "fail to check point" toast.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

final class CreateUserListener implements Response.Listener<String> {

    final PointHistoryFragment2 fragment;

    CreateUserListener(PointHistoryFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(final String strResponse) {
        Logger2.d("createUser onResponse(" + strResponse + ")");
        try {
            // Built before parsing so the returned id can be set on it and saved before the
            // history request uses it.
            StoreUser oldStoreUser = StoreUser.create(fragment.getActivity());

            JSONObject obj = new JSONObject(strResponse);
            // getString throws when the key is absent, which lands in the catch below; only a
            // present but empty value takes the "not found" branch.
            String storeUserId = obj.getString("account_id");
            if (storeUserId.equals("")) {
                // ユーザーが登録されていない、というエラーを表示する.
                if (fragment.getActivity() != null && fragment.getActivity().getResources() != null) {
                    Toast.makeText(fragment.getActivity(),
                            R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.d("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                fragment.setViewState(2);
                return;
            }

            Logger2.d("createUser storeUserId:".concat(String.valueOf(storeUserId)));
            // The id is saved before the history request, so a later load of StoreUser finds it
            // and the fragment skips account creation next time.
            oldStoreUser.accountId = storeUserId;
            oldStoreUser.save4();

            // ユーザーのポイント履歴を取りに行く.
            StoreUserClient client = new StoreUserClient();
            // The same historyListener the fragment uses directly, so both paths share one parsing
            // route; its error side wraps this listener so failures reach this fragment.
            StoreUserClient.getHistory(fragment.getActivity(), oldStoreUser, fragment.historyListener,
                    new CreateUserErrorListener(this));
        } catch (final Throwable t) {
            if (fragment.getActivity() != null && fragment.getActivity().getResources() != null) {
                Toast.makeText(fragment.getActivity(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.d("createUser t:".concat(String.valueOf(t)));
        }
    }
}
