package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class UriSchemeHandler$22 implements Response.Listener<String> {
    final String val$comicMasterId;
    final String val$email;
    final String val$password;
    final String val$returnUrl;
    final UriSchemeHandler this$0;

    UriSchemeHandler$22(UriSchemeHandler this$0, String email, String password, String returnUrl, String comicMasterId) {
        this.this$0 = this$0;
        this.val$email = email;
        this.val$password = password;
        this.val$returnUrl = returnUrl;
        this.val$comicMasterId = comicMasterId;
    }

    @Override
    public final void onResponse(String response) {
        try {
            StoreUser storeUser = StoreUser.create(this.this$0.activity);
            String storeUserId = new JSONObject(response).getString("account_id");
            if (storeUserId.equals("")) {
                if (!(this.this$0.activity == null || this.this$0.activity.getResources() == null)) {
                    Toast.makeText(this.this$0.activity, R.string.dokuha_user_not_found, 1).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }
            Logger2.i("onCommand store_user create storeUserId:" + storeUserId);
            storeUser.accountId = storeUserId;
            storeUser.save4();
            UserClient client = new UserClient();
            UserClient.login2(this.this$0.activity, this.val$email, "", this.val$password, false, storeUser.accountId, new UriSchemeHandler$22$1(this, client), new UriSchemeHandler$22$2(this));
        } catch (Throwable t) {
            if (!(this.this$0.activity == null || this.this$0.activity.getResources() == null)) {
                Toast.makeText(this.this$0.activity, R.string.dokuha_user_fail_to_check_point, 1).show();
            }
            Logger2.e("createUser t:" + t);
        }
    }
}
