/*
 * Lets the user see and copy their store account ID, register a password for it, and take over
 * another account by its ID and password, all from one fragment hosted full-screen by the
 * activity. Each button handler reloads the stored StoreUser and, when none exists, first asks
 * StoreUserClient.createUser2 for a new account ID and saves it, then chains the password or
 * import request inside that callback. Responses arrive asynchronously, so every handler rereads
 * the text fields at response time and checks getContext() before showing a toast, because the
 * fragment may be detached by then. Results are persisted through StoreUser.save4 and
 * ExDokuhaUser.save3.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAccountImportActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		// Only on first creation: after a configuration change the fragment manager restores the
		// fragment it already holds, and adding another here would stack a second copy over it.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			Fragment fragment = Fragment.instantiate(this, AccountImportFragment.class.getName(), args);
			// The fragment is placed in the activity's root content view, so it fills the screen
			// with no layout of the activity's own.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, null).commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static class AccountImportFragment extends Fragment {
		TextView accountIdText;
		EditText passwordText;
		private Button copyButton;
		private Button passwordSendButton;

		private Button importSendButton;

		EditText importAccountText;
		EditText importPasswordText;

		private boolean checked = false;

		/**
		 * Builds the view, prefills the account ID and any saved password from the stored user,
		 * and wires the copy, password and import buttons; returns the inflated view for the
		 * fragment manager to attach.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view;

			StoreUser mStoreUser = StoreUser.load(getContext());

			// Inflated without a parent, so nothing is attached here; the fragment manager
			// attaches the returned view.
			view = inflater.inflate(R.layout.fragment_store_import, null);

			accountIdText = (TextView) view.findViewById(R.id.account_id);
			passwordText = (EditText) view.findViewById(R.id.edit_text_password);
			accountIdText.requestFocus();
			// With no stored user both fields keep their layout defaults; the user only gets an ID
			// once a button handler creates one.
			if (mStoreUser != null) {
				accountIdText.setText(mStoreUser.accountId);
				if(!TextUtils.isEmpty(mStoreUser.password)){
					passwordText.setText(mStoreUser.password);
				}
			}
			importAccountText = (EditText) view.findViewById(R.id.edit_text_import_account);
			importPasswordText = (EditText) view.findViewById(R.id.edit_text_import_password);
			checked=false;

			copyButton = (Button) view.findViewById(R.id.btn_copy);
			copyButton.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					// Copies whatever the account ID view shows at click time, including an empty
					// value when no user exists yet.
					ClipData.Item item = new ClipData.Item(accountIdText.getText());
					Logger2.e("copy mAccountIdText.getText():" + accountIdText.getText());
					String[] mimeType = new String[1];
					mimeType[0] = ClipDescription.MIMETYPE_TEXT_URILIST;
					ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
					ClipboardManager cm =
							(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(cd);
					// Guards the toast because the listener can fire while the fragment has no
					// context.
					if (getContext() != null && getContext().getResources() != null) {
						Toast.makeText(getContext(), "クリップボードにコピーしました。", Toast.LENGTH_SHORT).show();
					}
				}
			});

			passwordSendButton = (Button) view.findViewById(R.id.password_send);
			passwordSendButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Reloaded at click time instead of reusing the user from onCreateView, so a
					// user created by an earlier click is found here.
					final StoreUser mStoreUser = StoreUser.load(getContext());
					if (mStoreUser != null) {
						mStoreUser.password = passwordText.getText().toString();
						StoreUserClient storeUserClient = new StoreUserClient();
						// The request sends the user with the new password set on it; the password
						// is saved locally only in the success callback, so a failed request
						// leaves the stored password unchanged.
						storeUserClient.setPassword2(getContext(),mStoreUser, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Logger2.e("setPassword" + " onResponse()");
									StoreUser mStoreUser = StoreUser.load(getContext());
									// The field is read again at response time, so text edited
									// between the click and the response is what gets saved.
									mStoreUser.password = passwordText.getText().toString();
									mStoreUser.save4();
									if (getContext() != null && getContext().getResources() != null) {
										Toast.makeText(getContext(), "パスワードを登録しました。", Toast.LENGTH_SHORT).show();
									}
								}
							}, ErrorListeners.errorListenerWithToast(getActivity(),""));
					} else {
						// No stored user yet: create one first, then register the password
						StoreUser.load(getContext());
						StoreUserClient storeUserClient= new StoreUserClient();
						// Two-step chain: create an account, save its ID, then register the
						// password for it in the nested request.
						storeUserClient.createUser2(getContext(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger2.e("createUser" + " onResponse()");
								try {
									StoreUser mStoreUser = StoreUser.create(getContext());
									JSONObject json = (new JSONObject(response));
									String storeUserId = json.getString("account_id");
									// An empty account_id aborts with a not-found toast before
									// accountId is set or save4 is called.
									if (storeUserId.equals("")) {
										if (getContext() != null && getContext().getResources() != null) {
											Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Logger2.e("createUser storeUserId:" + storeUserId);
									mStoreUser.accountId = storeUserId;
									// The new ID is persisted before the password request, so a
									// failure there still leaves a stored user with an ID and the
									// next click takes the existing-user branch.
									mStoreUser.save4();
									mStoreUser.password = passwordText.getText().toString();
									StoreUserClient storeUserClient = new StoreUserClient();
									storeUserClient.setPassword2(getContext(), mStoreUser, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											Logger2.e("setPassword" + " onResponse()");
											StoreUser mStoreUser = StoreUser.load(getContext());
											mStoreUser.password = passwordText.getText().toString();
											mStoreUser.save4();
											if (getContext() != null && getContext().getResources() != null) {
												Toast.makeText(getContext(), "パスワードを登録しました。", Toast.LENGTH_SHORT).show();
											}
										}
									}, ErrorListeners.errorListenerWithToast(getActivity(),""));

								} catch (Throwable t) {
									if (getContext() != null && getContext().getResources() != null) {
										Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
									}
									Logger2.e("createUser t:" + t);
								}
							}

        }, ErrorListeners.errorListenerWithToast(getContext(),""));
					}
				}
			});

			importSendButton = (Button) view.findViewById(R.id.import_send);
			importSendButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The import branch mirrors the password branch: an existing user imports
					// directly, otherwise an account is created first.
					final StoreUser mStoreUser = StoreUser.load(getContext());
					if (mStoreUser != null) {
						// Importing the account that is already in use is rejected
						if (importAccountText.getText().toString().equals(mStoreUser.accountId)) {
							Toast.makeText(getContext(), "通信に失敗しました、少し時間を置いてからお試しください", Toast.LENGTH_LONG).show();
							return;
						}
						StoreUserClient storeUserClient = new StoreUserClient();
						// Sends the current user along with the entered ID and password of the
						// account to take over.
						storeUserClient.dataImport2(getContext(),mStoreUser, importAccountText.getText().toString(), importPasswordText.getText().toString(), new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										Logger2.e("dataImport" + " onResponse");
										try {
											JSONObject o = (new JSONObject(response));
											// get throws when the key is absent, landing in the
											// JSONException handler; a JSON null comes back from
											// getString as the text null, so for example
											// {"dokuhaUser": null, "storeUser": {...}} skips this
											// block and still imports the store user.
											if (o.get("dokuhaUser") != null&&!o.getString("dokuhaUser").equals("null")) {
												Logger2.e("dataImport" + " o.get(dokuhaUser) != null");
												JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
												ExDokuhaUser mExDokuhaUser = new ExDokuhaUser(getContext());
												Logger2.d("dataImport dokuha_user_id:"+dokuhaUser.getLong("dokuha_user_id"));
												mExDokuhaUser.id = dokuhaUser.getLong("dokuha_user_id");
												mExDokuhaUser.email = dokuhaUser.getString("mail_address");
												// Only the value 1 sets exLogin; 0 or any other
												// integer clears it.
												mExDokuhaUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
												mExDokuhaUser.save3();
											}

											// The stored user is overwritten with the server's
											// storeUser object and the import password, so after
											// this the device holds the imported account rather
											// than the one it had.
											StoreUser mStoreUser = StoreUser.load(getContext());
											mStoreUser.loadFromJson(o.getJSONObject("storeUser"));
											mStoreUser.password = importPasswordText.getText().toString();
											mStoreUser.save4();
											if (getContext() != null && getContext().getResources() != null) {
												Toast.makeText(getContext(), "アカウントを引き継ぎました。", Toast.LENGTH_SHORT).show();
											}
											// Refreshes the shown ID and password so a later copy
											// or password click acts on the imported account.
											accountIdText.setText(mStoreUser.accountId);
											passwordText.setText(mStoreUser.password);
											// The result is passed by calling the target fragment
											// directly, and only when a target was set on this
											// fragment.
											Fragment targetFragment = getTargetFragment();
											if (targetFragment != null) {
												targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
											}
											return;
										} catch (JSONException e) {
											Logger2.e("dataImport" + " e:" + e);
										}
									}
								}, ErrorListeners.errorListenerWithToast(getActivity(),""));
					} else {
						// No stored user yet: create one first, then import the account
						StoreUser.load(getContext());
						StoreUserClient storeUserClient= new StoreUserClient();
						// Two-step chain: create an account, save its ID, then import with it as
						// the current user.
						storeUserClient.createUser2(getContext(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger2.e("createUser" + " onResponse()");
								try {
									StoreUser mStoreUser = StoreUser.create(getContext());
									JSONObject json = (new JSONObject(response));
									String storeUserId = json.getString("account_id");
									if (storeUserId.equals("")) {
										if (getContext() != null && getContext().getResources() != null) {
											Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Logger2.e("createUser storeUserId:" + storeUserId);
									mStoreUser.accountId = storeUserId;
									// Saved before the import request so the import runs against,
									// and a failure still leaves, a persisted user.
									mStoreUser.save4();
									StoreUserClient storeUserClient = new StoreUserClient();
									storeUserClient.dataImport2(getContext(), mStoreUser, importAccountText.getText().toString(), importPasswordText.getText().toString(), new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											try {
												// Same handling as the existing-user import, except
												// that a JSONException here is not logged.
												JSONObject o = (new JSONObject(response));
												if (o.get("dokuhaUser") != null&&!o.getString("dokuhaUser").equals("null")) {
													Logger2.e("dataImport" + " o.get(dokuhaUser) != null");
													JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
													ExDokuhaUser mExDokuhaUser = new ExDokuhaUser(getContext());
													mExDokuhaUser.id = dokuhaUser.getLong("dokuha_user_id");
													mExDokuhaUser.email = dokuhaUser.getString("mail_address");
													mExDokuhaUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
													mExDokuhaUser.save3();
												}
												Logger2.e("dataImport" + " o.get(storeUser) != null");
												StoreUser mStoreUser = StoreUser.load(getContext());
												mStoreUser.loadFromJson(o.getJSONObject("storeUser"));
												mStoreUser.password = importPasswordText.getText().toString();
												mStoreUser.save4();
												if (getContext() != null && getContext().getResources() != null) {
													Toast.makeText(getContext(), "アカウントを引き継ぎました。", Toast.LENGTH_SHORT).show();
												}
												accountIdText.setText(mStoreUser.accountId);
												passwordText.setText(mStoreUser.password);
												Fragment targetFragment = getTargetFragment();
												if (targetFragment != null) {
													targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
												}
												return;
											} catch (JSONException e) {
												// Malformed response is ignored
											}
										}
									}, ErrorListeners.errorListenerWithToast(getActivity(),""));

								} catch (Throwable t) {
									if (getContext() != null && getContext().getResources() != null) {
										Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
									}
									Logger2.e("createUser t:" + t);
								}
							}
						}, ErrorListeners.errorListenerWithToast(getContext(),""));
					}
				}
			});
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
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

		/**
		 * Results delivered to this fragment are ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){

		}

	}
}
