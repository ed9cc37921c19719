/*
 * Login screen for mail address and password. A click first makes sure a store account id exists,
 * creating one through createUser2 when StoreUser.load returns null, and only then calls login,
 * which sends the address, password and id through UserClient.login2. A successful reply is saved
 * in order: DokuhaUser with its point balance, ExDokuhaUser with the mail address and login flag,
 * and the StoreUser fields when present. Network and parse failures alike end in showError.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.raltato.comic.util.Logger2;

/**
 * ログイン画面。成功すると DokuhaUser を保存し、ホストを RESULT_OK で閉じる。
 *
 * <p>
 * Like AccountActivity's login, a store account is created first when none is stored.
 * </p>
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * These views are bound in onCreateView. Click and callback code reads them without checks, so
     * the view must be built before any login runs.
     */
    EditText addressView;
    EditText passwordView;
    TextView errorView;
    Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        addressView = (EditText) view.findViewById(R.id.edit_text_login_address);
        passwordView = (EditText) view.findViewById(R.id.edit_text_login_password);
        errorView = (TextView) view.findViewById(R.id.text_login_error_description);
        loginButton = (Button) view.findViewById(R.id.login_send);
        // The fragment itself is the click listener, so onClick handles only this button.
        loginButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A stored account is reused as is. The create request goes out only when load returns
        // null.
        final StoreUser storeUser = StoreUser.load(getContext());
        if (storeUser != null) {
            login(storeUser.accountId);
            return;
        }
        // No store account yet: create one first, then log in.
        new StoreUserClient().createUser2(getContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The id is parsed before any StoreUser is created, so a reply without
                    // account_id creates nothing and shows the error.
                    String accountId = new JSONObject(response).getString("account_id");
                    StoreUser created = StoreUser.create(getContext());
                    created.accountId = accountId;
                    // The account is saved before login starts, so a later click reuses it even if
                    // this login fails.
                    created.save4();
                    login(accountId);
                } catch (Exception e) {
                    Logger2.logException(e);
                    showError();
                }
            }
        }, errorListener);
    }

    private void login(String accountId) {
        // The field text is read when login starts, and these same values are later stored in
        // DokuhaUser. Edits made while the request is in flight are not saved.
        final String address = addressView.getText().toString();
        final String password = passwordView.getText().toString();
        UserClient.login2(getContext(), "", address, password, true, accountId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger2.d("login onResponse:" + response);
                        try {
                            JSONObject o = new JSONObject(response);
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // so either one counts as a failed login.
                            if (o.isNull("dokuhaUser")) {
                                showError();
                                return;
                            }
                            JSONObject dokuha = o.getJSONObject("dokuhaUser");
                            // dokuha_user_id is read again below for ExDokuhaUser, so both records
                            // hold the same id.
                            DokuhaUser user = DokuhaUser.create(getContext(), dokuha.getLong("dokuha_user_id"), address, password);
                            user.point = dokuha.getDouble("point");
                            user.save2();
                            ExDokuhaUser exUser = new ExDokuhaUser(getContext());
                            exUser.id = dokuha.getLong("dokuha_user_id");
                            exUser.email = dokuha.getString("mail_address");
                            // Only an app_login_flag of exactly 1 sets exLogin. A value of 0, 2 or
                            // any other number clears it.
                            exUser.exLogin = dokuha.getInt("app_login_flag") == 1;
                            exUser.save3();
                            // The store section is optional. Without it, the StoreUser saved
                            // earlier is kept unchanged.
                            if (!o.isNull("storeUser")) {
                                // This reloads the account from storage instead of reusing the one
                                // from onClick, which was saved before login ran.
                                StoreUser storeUser = StoreUser.load(getContext());
                                storeUser.loadFromJson(o.getJSONObject("storeUser"));
                                storeUser.save4();
                            }
                            // The reply can arrive after the fragment has left its activity. In
                            // that case the records stay saved, but no toast or result is given.
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            Toast.makeText(activity, "ログインしました", Toast.LENGTH_LONG).show();
                            // RESULT_OK reaches whoever started the host activity for a result.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } catch (Exception e) {
                            // A throw after some saves leaves those records written. For example,
                            // a missing mail_address keeps the saved DokuhaUser but writes no
                            // ExDokuhaUser.
                            Logger2.logException(e);
                            showError();
                        }
                    }
                }, errorListener);
    }

    /**
     * One instance serves both the create and the login requests.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger2.d("login onErrorResponse:" + error);
            showError();
        }
    };

    private void showError() {
        // Returns early when the fragment is detached, so the toast always has a context. Nothing
        // in this class hides errorView again, so it stays visible across later attempts.
        if (getActivity() == null) {
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), "ログインに失敗しました", Toast.LENGTH_LONG).show();
    }
}
