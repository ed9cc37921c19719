/*
 * Hosts a fragment that asks for an email address and sends a password reset request. The activity
 * hides its action bar and adds the fragment once. The fragment checks that the field is
 * non-empty, hides the keyboard, and posts the address with the app info parameters on the shared
 * Volley queue. On success it shows a toast and pops the back stack; on failure it shows a
 * not-found message.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.raltato.comic.util.Logger2;

/**
 * パスワードリセット画面。
 *
 */
public final class PasswordResetActivity extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		// Added only on first creation, so a recreated activity keeps the restored fragment
		// instead of getting a duplicate.
		if (savedInstanceState ==  null) {
			Bundle args = new Bundle();
			Fragment f = Fragment.instantiate(this, PasswordResetFragment.class.getName(), args);
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, null).commit();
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

	/**　パスワードリセットフラグメント。 */
	public static class PasswordResetFragment extends Fragment {

		/** mailAddressText */
		private TextView addressField;
		/**
		 * Used by both the validation path and the error path: it shows the empty-input or
		 * not-found message and is hidden again on success.
		 */
		private TextView errorText;
		private Button sendButton;
		/** mailAddressInput */
		private EditText addressInput;
		/** activity */
		private Activity activity;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Captured here for the click and error handlers, which use it to reach resources and
			// the input method service.
			this.activity = getActivity();
			new UserAccount.LocalUserStorage(getContext()).getUser();
			// Inflated without a parent, so no container supplies layout parameters for the root
			// view.
			View view = inflater.inflate(R.layout.fragment_ex_password_reset, null);
			// addressField and addressInput are looked up with the same id, so both refer to one
			// view; the click handler reads the address through addressField.
			this.addressField = (TextView) view.findViewById(R.id.edit_text_reset_address);
			this.addressInput = (EditText) view.findViewById(R.id.edit_text_reset_address);
			this.errorText = (TextView) view.findViewById(R.id.text_reset_error_description);
			addressField.requestFocus();
			this.sendButton = (Button) view.findViewById(R.id.reset_send);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Logger2.i("mAccountAddressText:" + addressField.getText().toString());
					InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the check, so it closes whether or not the
					// request is sent.
					inputMethodManager.hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Only an exactly empty string is rejected; a value made of spaces passes and
					// is sent as is.
					if (addressField.getText().toString().equals("")) {
						errorText.setText(activity.getResources().getString(R.string.ex_password_error_description));
						errorText.setVisibility(View.VISIBLE);
					} else {
						new UserClient();
						Context context = getContext();
						String address = addressField.getText().toString();
						// The response can arrive after the fragment is detached, which is why
						// getContext and getFragmentManager are null-checked before use.
						Response.Listener<String> listener = new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger2.i("onCommand reader_user resetPassword onResponse:" + response);
								errorText.setVisibility(View.GONE);
								if (getContext() != null && getContext().getResources() != null)
									Toast.makeText(getContext(), "メールを送信しました", Toast.LENGTH_LONG).show();
								if (getFragmentManager() != null)
									getFragmentManager().popBackStack();
							}
						};
						Response.ErrorListener errorListener = new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Logger2.i("onCommand reader_user resetPassword onErrorResponse:" + volleyError);
								// Every Volley error, whether a network failure or a server
								// rejection, is shown as the not-found message.
								errorText.setText(activity.getResources().getString(R.string.ex_password_error_not_found));
								errorText.setVisibility(View.VISIBLE);
							}
						};
						Logger2.v("+ resetPassword(Context, ReaderUser, Listener, ErrorListener)");
						ApiRequest request = new ApiRequest(context, Request.Method.POST,
								"https://api.reader.example/reader-users/reset-password", listener, errorListener);
						// The POST body carries the common app info parameters plus mail_address.
						request.addParams(ApiUrlBuilder.getAppInfoParams(context));
						request.addParam("mail_address", address);
						// getRequestQueue is BaseApplication's static queue, which stays null
						// until the application's onCreate has run.
						ComicApplication.getRequestQueue().add(request);
					}
				}
			});
			return view;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Logger2.i("+ onCreate()");
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		@Override
		public void onResume() {
			super.onResume();
			Logger2.i("+ onResume()");
		}

		@Override
		public void onPause() {
			super.onPause();
			Logger2.i("+ onPause()");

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
	}

}
