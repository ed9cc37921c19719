/*
 * Validates the registration form and starts account creation. Every check only sets createError,
 * so all checks run, and any failure shows the error view and a toast without sending a request.
 * With valid input and no stored DokuhaUser, it calls UserClient.createUser directly when a
 * StoreUser exists. Otherwise it first creates a store account, and CreateWithAccountListener
 * repeats the registration once an account id arrives.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.raltato.comic.util.Logger2;

final class CreateClickListener implements View.OnClickListener {
    final AccountActivity.AccountFragment fragment;

    CreateClickListener(AccountActivity.AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {

        // An empty address sets the flag here; the regex below would reject it as well.
        boolean createError = fragment.createAddressView.getText().toString().isEmpty();
        final String address = fragment.createAddressView.getText().toString();
        final Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$");
        final Matcher matcher = pattern.matcher(address);
        if (!matcher.matches()) {
            createError = true;
        }
        final String password = fragment.createPasswordView.getText().toString();
        // Requires at least six characters: "abcde" fails and "abcdef" passes.
        if (password.length() < 6) {
            createError = true;
        }
        // An exact comparison, so a difference in case or a trailing space in the confirmation
        // field counts as an error.
        if (!fragment.createPasswordView.getText().toString().equals(fragment.createPasswordConfirmView.getText().toString())) {
            createError = true;
        }

        String sex = "";
        // RadioGroup returns -1 when nothing is checked.
        final int checkSexRadioId = fragment.sexRadioGroup.getCheckedRadioButtonId();
        if (checkSexRadioId != -1) {
            final RadioButton rb = fragment.sexRadioGroup.findViewById(checkSexRadioId);
            // The value sent is derived from the checked button's label text, so changing the
            // labels in the layout changes it. A checked button with any other label leaves sex
            // empty without flagging an error.
            if (rb.getText().toString().equals("男性")) {
                sex = "male";
            } else if (rb.getText().toString().equals("女性")) {
                sex = "female";
            }
        } else {
            createError = true;
        }

        String generation = "";
        int generationId = fragment.generationSpinner.getSelectedItemPosition();
        final String[] generations = fragment.getResources().getStringArray(R.array.ex_create_generation_array);
        // Position 0 counts as no choice. For example, with a five-item array, positions 1 to 4
        // pick that string and position 0 sets the error.
        if (generationId > 0 && generationId < generations.length) {
            generation = generations[generationId];
        } else {
            createError = true;
        }

        Logger2.e("createUser sex:" + sex + " generationId:" + generationId + " createError:" + createError);

        if (!createError) {
            // When a DokuhaUser is already stored, a valid form sends nothing and shows nothing.
            final DokuhaUser dokuhaUser = DokuhaUser.load(fragment.getContext());

            if (dokuhaUser == null) {
                final StoreUser storeUser = StoreUser.load(fragment.getContext());

                if (storeUser != null) {
                    final UserClient dokuhaUserClient = new UserClient();
                    dokuhaUserClient.createUser(
                            fragment.getContext(),
                            fragment.createAddressView.getText().toString(),
                            fragment.createPasswordView.getText().toString(),
                            sex,
                            generation,
                            storeUser.accountId,
                            new CreateSuccessListener(this),
                            new CreateErrorListener(this));
                } else {

                    // No store account yet: create one first, then register
                    final StoreUserClient storeUserClient = new StoreUserClient();
                    // Passes the radio id, the generation array and the position rather than the
                    // derived strings, so CreateWithAccountListener re-derives them later. A
                    // failure of this first request goes to ErrorListeners.errorListenerWithToast,
                    // not to this form's error view.
                    storeUserClient.createUser2(fragment.getContext(),
                            new CreateWithAccountListener(this, checkSexRadioId, generations, generationId),
                            ErrorListeners.errorListenerWithToast(fragment.getContext(), "")
                    );
                }
            }

        } else {
            // Only a successful registration callback hides this view again.
            fragment.createErrorView.setVisibility(View.VISIBLE);
            if (fragment.getContext() != null && fragment.getContext().getResources() != null) {
                Toast.makeText(fragment.getContext(), "登録に失敗しました", Toast.LENGTH_LONG).show();
            }
        }
    }
}
