/*
 * Second step of registration when no store account was stored. It receives the createUser2
 * response, stores the new account id on a fresh StoreUser, and then sends the same createUser
 * request that CreateClickListener would have sent. Sex and generation are rebuilt from the values
 * captured at click time. The address and password are read again from the fields, so any edits
 * made while the first request ran are what get sent.
 */
package jp.co.gartavia.comic.activities;

import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

final class CreateWithAccountListener implements Response.Listener<String> {
    final CreateClickListener clickListener;
    /**
     * The radio button id checked at click time, or -1 when none was checked.
     */
    final int checkSexRadioId;
    final String[] generations;
    /**
     * Already checked at click time to lie between 1 and generations.length - 1, which keeps the
     * array index below in range.
     */
    final int generationId;

    CreateWithAccountListener(CreateClickListener clickListener, int checkSexRadioId, String[] generations, int generationId) {
        this.clickListener = clickListener;
        this.checkSexRadioId = checkSexRadioId;
        this.generations = generations;
        this.generationId = generationId;
    }

    @Override
    public final void onResponse(final String response) {
        try {
            // Created before the id is checked, but saved only once a non-empty id has arrived.
            final StoreUser storeUser = StoreUser.create(clickListener.fragment.getContext());
            final String storeUserId = (new JSONObject(response)).getString("account_id");
            // An empty account_id stops here with a not-found toast and saves nothing. A missing
            // key throws into the catch instead.
            if (storeUserId.equals("")) {
                if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
                    Toast.makeText(clickListener.fragment.getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }
            Logger2.d("createUser setAccountId:" + storeUserId);
            storeUser.accountId = storeUserId;
            storeUser.save4();

            String sex = "";
            if (checkSexRadioId != -1) {
                final RadioButton rb = clickListener.fragment.sexRadioGroup.findViewById(checkSexRadioId);
                // Uses the same label-to-value mapping as CreateClickListener, so the two must be
                // changed together.
                if (rb.getText().toString().equals("男性")) {
                    sex = "male";
                } else if (rb.getText().toString().equals("女性")) {
                    sex = "female";
                }
            }

            final UserClient dokuhaUserClient = new UserClient();
            dokuhaUserClient.createUser(
                    clickListener.fragment.getContext(),
                    clickListener.fragment.createAddressView.getText().toString(),
                    clickListener.fragment.createPasswordView.getText().toString(),
                    sex,
                    generations[generationId],
                    storeUser.accountId,
                    new CreateWithAccountSuccessListener(this),
                    new CreateWithAccountErrorListener(this));
        } catch (final Throwable t) {
            // Failures in parsing or in building the request show the
            // dokuha_user_fail_to_check_point string, and the registration error view is left as
            // it was.
            if (clickListener.fragment.getContext() != null && clickListener.fragment.getContext().getResources() != null) {
                Toast.makeText(clickListener.fragment.getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.e("createUser t:" + t);
        }
    }
}
