/*
 * Hosts the account screen. The activity hides its action bar and, on a fresh start only, adds
 * AccountFragment as the whole content view. The fragment inflates one layout holding a login form
 * and a registration form, and keeps its fields in package-visible members. It wires three click
 * handlers: LoginClickListener, CreateClickListener, and an inline handler that slides a
 * password-reset fragment in. The listeners in this package read those fields directly, and their
 * network callbacks write back to the error views, so every field must be assigned in onCreateView
 * before any button can be tapped.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;

public final class AccountActivity extends AppCompatActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the theme to supply an action bar, because getSupportActionBar() returns null
        // when there is none.
        getSupportActionBar().hide();

        // Runs only on first creation. After a configuration change the fragment manager restores
        // the existing fragment, and adding one here as well would stack a second copy on
        // android.R.id.content.
        if(savedInstanceState == null) {
            final Bundle args = new Bundle();

            // The args bundle is empty, and AccountFragment reads no arguments.
            final Fragment accountFragment = Fragment.instantiate(this, AccountFragment.class.getName(), args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content,
                            accountFragment, null)
                    .commit();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Holds the view references shared with the click listeners and their response listeners,
     * which reach in through the package-visible fields rather than through getters.
     */
    public static class AccountFragment extends Fragment {

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Set from getActivity() in onCreateView. The success listeners use it to build
         * ExDokuhaUser and to get the input-method service.
         */
        Activity activity;
        TextView loginAddressView;
        EditText loginPasswordView;
        TextView loginErrorView;
        TextView createErrorView;
        EditText createAddressView;
        EditText createPasswordView;
        EditText createPasswordConfirmView;

        RadioGroup sexRadioGroup;
        Spinner generationSpinner;

        /**
         * Besides logging in, this button supplies the window token that every success listener
         * uses to hide the keyboard, including those on the registration path.
         */
        Button loginButton;
        private TextView resetPasswordView;
        private Button createButton;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Logger2.d("+ onCreate()");
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger2.d("+ onResume()");
        }

        @Override
        public void onPause() {
            super.onPause();

            Logger2.d("+ onPause()");
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Captured when the view is built, so it stays null until onCreateView has run once.
            activity = getActivity();

            StoreUser storeUser = StoreUser.load(getContext());

            // Inflated without a parent, so layout params on the XML root are not applied; the
            // fragment manager attaches the returned view itself.
            View parentView = inflater.inflate(R.layout.fragment_ex_login, null);

            loginAddressView = parentView.findViewById(R.id.edit_text_login_address);
            loginPasswordView = parentView.findViewById(R.id.edit_text_login_password);
            loginErrorView = parentView.findViewById(R.id.text_login_error_description);
            // Puts the cursor in the login address field so typing starts there.
            loginAddressView.requestFocus();

            createErrorView = parentView.findViewById(R.id.text_create_error_description);
            createAddressView = parentView.findViewById( R.id.edit_text_create_address );
            createPasswordView = parentView.findViewById( R.id.edit_text_create_password );
            createPasswordConfirmView = parentView.findViewById( R.id.edit_text_create_password_onemore);
            sexRadioGroup = parentView.findViewById(R.id.text_create_sex_button);
            generationSpinner = parentView.findViewById(R.id.text_create_generation_button);

            loginButton = parentView.findViewById(R.id.login_send);
            // Each listener is given this fragment so that it, and the response listeners it
            // creates, read the field values at click time.
            loginButton.setOnClickListener(new LoginClickListener(this));
            resetPasswordView = parentView.findViewById(R.id.text_reset_password);
            resetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    Logger2.d("mResetPassword");

                    final Bundle args = new Bundle();
                    // The reset fragment is added on top rather than replacing this form, and it
                    // goes on the back stack, so Back removes it and shows the form again. This
                    // requires the hosting activity's layout to contain R.id.content_main.
                    final Fragment passwordReset = Fragment.instantiate(getActivity(), PasswordResetActivity.PasswordResetFragment.class.getName(), args);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                            .add(R.id.content_main, passwordReset, null)
                            .commit();
                }
            });
            createButton = parentView.findViewById(R.id.create_send);
            createButton.setOnClickListener(new CreateClickListener(this));

            return parentView;
        }
    }
}
