/*
 * Routes a menu title to its screen. handleMenuItem compares the title with string resources in a
 * fixed order. The matching branch does one of these: builds an Intent that is started at the end,
 * starts a screen itself, opens a URL through openWebPage or HouseAdActivity.launch, clears the
 * stored user on logout, or fetches store items before opening the purchase screen. The
 * application must implement BillingSettings and BillingHost, which supply the mode and the
 * purchase activity class. The caller sets fragment, requestCode and logoutListener before use;
 * fragment is required for the DOKUHA login item.
 */
package jp.co.gartavia.comic.navigation;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AboutActivity;
import jp.co.gartavia.comic.activities.AmazonGiftCodeHistoryActivity;
import jp.co.gartavia.comic.activities.AppSettingsActivity;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.HelpActivity;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.ItemHistoryActivity;
import jp.co.gartavia.comic.activities.ItemSettingsActivity;
import jp.co.gartavia.comic.activities.NotifitySettingsActivity;
import jp.co.gartavia.comic.activities.PointHistoryActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.activities.RewardWallActivity;
import jp.co.gartavia.comic.activities.SearchListActivity;
import jp.co.gartavia.comic.activities.SettingsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.activities.StorePointHistoryActivity;
import jp.co.gartavia.comic.activities.StoreTutorialViewerActivity;
import jp.co.gartavia.comic.activities.ZendeskActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.StorePurchaseClient;
import jp.co.gartavia.comic.model.dto.StorePurchaseDatabase;
import jp.co.gartavia.comic.model.dto.StorePurchaseInfos;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * メニュー項目の遷移先に移動するクラス
 *
 *
 * 使い方：
 * Activityのメソッドから呼び出す．
 *
 * MenuNavigator navigator = new MenuNavigator(activity);
 * navigator.handleMenuItem(title);
 */
public final class MenuNavigator {

    /**
     * Called after a logout has cleared the user, refreshed the options menu and shown the success
     * toast.
     */
    public interface LogoutListener {
        void onLogout();
    }

    /**
     * Optional. When null, logout still clears the user, refreshes the menu and shows the toast.
     */
    public LogoutListener logoutListener;

    //--------------------------------------------------
    // 外部設定
    //--------------------------------------------------

    /**
     * 呼び出し親のActivity。
     */
    AppCompatActivity activity;

    /**
     * 呼び出し親のFragment。
     */
    public Fragment fragment;

    /**
     * startActivityForResultを用いる場合にRequestCodeを設定する。
     *
     * デフォルト値は-1
     */
    public int requestCode = -1;



    //--------------------------------------------------
    // 遷移先展開のためのオブジェクト
    //--------------------------------------------------

    /**
     * AppStateにアクセスするためのオブジェクト
     */
    private BillingSettings appState;
    /**
     * The same application object as appState, used here as BillingHost to get the purchase
     * activity class.
     */
    private BillingHost appConfig;


    //--------------------------------------------------
    // methods
    //--------------------------------------------------

    /**
     * コンストラクタ
     * @param parentActivity
     */
    public MenuNavigator(AppCompatActivity parentActivity) {

        // The application is cast to both interfaces, so construction fails with a
        // ClassCastException if it does not implement them.
        this.activity = parentActivity;
        this.appState = ((BillingSettings) activity.getApplication());
        this.appConfig = ((BillingHost) activity.getApplication());

    }


    /**
     * メニュー項目のタイトルと画面が対応づけられている必要がある．
     *
     * @return Intentを用いて画面を起動した場合はtrue, それ以外はfalse
     */
    public final boolean handleMenuItem(String title) {

        // A null title matches nothing and starts nothing.
        if (title == null) {
            return false;
        }

        Resources res = activity.getResources();

        // Only branches that assign this make the method return true. Branches that start a screen
        // themselves, open a web page, log out or request store items return false even though
        // they acted, as do titles that match no branch.
        Intent intent = null;

        // Branches are tested from top to bottom and the first equal resource string wins, so two
        // resources with the same text always reach the earlier branch.
        if (title.equals(res.getString(R.string.about))) {

            // -----------------------------------------------
            // Aboutアプリの表示

            Intent pageIntent = new Intent(activity, AboutActivity.class);
            activity.startActivity(pageIntent);

        } else if (title.equals(res.getString(R.string.settings))) {

            // -----------------------------------------------
            // アプリ設定
            intent = new Intent(activity, SettingsActivity.class);

        } else if (title.equals(res.getString(R.string.app_settings))) {

            // -----------------------------------------------
            // アプリ設定
            intent = new Intent(activity, AppSettingsActivity.class);

        } else if (title.equals(res.getString(R.string.notifity_settings))) {

            // -----------------------------------------------
            // 通知設定
            intent = new Intent(activity, NotifitySettingsActivity.class);

        }else if (title.equals(res.getString(R.string.item_settings))) {

            // -----------------------------------------------
            // アイテム設定
            intent = new Intent(activity, ItemSettingsActivity.class);

        } else if (title.equals(res.getString(R.string.question_billing))) {

            // -----------------------------------------------
            // アイテム問合せ
            intent = new Intent(activity, ZendeskActivity.class);


        } else if (title.equals(res.getString(R.string.faq))) {

            // -----------------------------------------------
            // アイテムFAQ

            openWebPage(activity.getString(R.string.url_faq), res.getString(R.string.faq));

        } else if (title.equals(res.getString(R.string.billing_purchase_item))) {

            // The billing host names the purchase screen's class, so this item opens whatever
            // Activity it returns.
            Intent pageIntent = new Intent(activity , appConfig.getActivityClass() );
            activity.startActivity(pageIntent);

        } else if (title.equals(res.getString(R.string.billing_item_transaction))) {
            // Started directly, so this item returns false.
            Intent pageIntent = new Intent(activity, ItemHistoryActivity.class);
            activity.startActivity(pageIntent);

        } else if (title.equals(res.getString(R.string.member_point_history))) {
            // 会員ポイント履歴
            intent = new Intent(activity, PointHistoryActivity.class);

        } else if (title.equals(res.getString(R.string.web))) {
            // 何もしない

        } else if (title.equals(res.getString(R.string.login))) {

            // -----------------------------------------------
            // ログイン

            switch (appState.getMode()) {
                case DOKUHA:
                    // Launched through the fragment field, which the caller must set before a
                    // DOKUHA login. In any other mode the login item does nothing.
                    Intent pageIntent = new Intent(activity, DokuhaLoginActivity.class);
                    // -1 means no result is wanted. Any other value sends the result back to the
                    // fragment's onActivityResult with that code.
                    if (requestCode != -1) {
                        fragment.startActivityForResult(pageIntent, requestCode);
                    } else {
                        fragment.startActivity(pageIntent);
                    }
                    break;
                default:
                    break;
            }

        } else if (title.equals(res.getString(R.string.logout))) {

            // -----------------------------------------------
            // ログアウト

            switch (appState.getMode()) {
                case HYBRID:
                    // The stored web user is cleared unconditionally, and invalidateOptionsMenu
                    // rebuilds the options menu so it reflects the signed-out state.
                    new UserAccount.WebUserStorage(activity).clear();
                    activity.invalidateOptionsMenu();
                    if (activity != null && activity.getResources() != null) {
                        Toast.makeText(activity, R.string.logout_success, Toast.LENGTH_SHORT).show();
                    }

                    if (logoutListener != null) {
                        logoutListener.onLogout();
                    }

                    break;
                case DOKUHA:
                    // When no DOKUHA user is stored, nothing happens: no toast and no listener
                    // call.
                    DokuhaUser user = DokuhaUser.load(activity);
                    if (user != null) {
                        user.clear2();
                        activity.invalidateOptionsMenu();
                        if (activity != null && activity.getResources() != null) {
                            Toast.makeText(activity, R.string.logout_success, Toast.LENGTH_SHORT).show();
                        }

                        if (logoutListener != null) {
                            logoutListener.onLogout();
                        }

                    }
                    break;
                default:
                    break;
            }


        } else if (title.equals(res.getString(R.string.manga_sapuri))) {

            // ---------------------------------
            // 漫画さぷり

            openWebPage(activity.getString(R.string.url_manga_sapuri), res.getString(R.string.manga_sapuri));

        } else if (title.equals(res.getString(R.string.official_blog))) {

            // ---------------------------------
            // 公式ブログ

            openWebPage(activity.getString(R.string.url_official_blog), res.getString(R.string.official_blog));

        } else if (title.equals(res.getString(R.string.official_twitter))) {

            // ---------------------------------
            // Twitter

            openWebPage(activity.getString(R.string.url_official_twitter), res.getString(R.string.official_twitter));

        } else if (title.equals(res.getString(R.string.official_facebook))) {

            // ---------------------------------
            // Facebook

            openWebPage(activity.getString(R.string.url_official_facebook), res.getString(R.string.official_facebook));

        } else if (title.equals(res.getString(R.string.recruitment))) {

            // ---------------------------------
            // 採用情報

            openWebPage(activity.getString(R.string.url_recruitment), res.getString(R.string.recruitment));

        } else if (title.equals(res.getString(R.string.earn_point))) {

            // ---------------------------------
            // ポイントを稼ぐ

            Intent pageIntent = new Intent(activity, RewardWallActivity.class);
            activity.startActivity(pageIntent);

        } else if (title.equals(res.getString(R.string.help))) {

            // ---------------------------------
            // ヘルプ

            intent = new Intent(activity, HelpActivity.class);

        } else if (title.equals(res.getString(R.string.manual))) {

            // -----------------------------------------------
            // マニュアル
            openWebPage(activity.getString(R.string.url_manual), res.getString(R.string.manual));

        } else if (title.equals(res.getString(R.string.amazon_gift_code_transaction))) {

            // This screen has its own start helper, so the branch returns false.
            AmazonGiftCodeHistoryActivity.start(activity);

        } else if (title.equals(res.getString(R.string.amazon_gift_code_policy))) {

            // -----------------------------------------------
            // Amazonギフト券利用規約

            HouseAdActivity.launch(
                    activity,
                    res.getString(R.string.amazon_policy),
                    "");

        } else if (title.equals(res.getString(R.string.dont_show_cm))) {

            // -----------------------------------------------
            // 広告を非表示

            PurchaseSubscriptionsActivity.launch(activity);

        } else if (title.equals(res.getString(R.string.how_to_cancellation))) {

            // -----------------------------------------------
            // 広告非表示設定の解約

            HouseAdActivity.launch(activity,
                    res.getString(R.string.agreement_subscription),
                    res.getString(R.string.how_to_cancellation));

        } else if (title.equals(res.getString(R.string.billing_terms))) {

            // -----------------------------------------------
            // 課金利用規約
            HouseAdActivity.launch(
                    activity,
                    res.getString(R.string.url_agreement),
                    res.getString(R.string.billing_terms));
        } else if (title.equals(res.getString(R.string.search))){
            //検索
            intent = new Intent(activity, SearchListActivity.class);
        }else if (title.equals(res.getString(R.string.store_point_history))) {
            //ストアポイント履歴
            intent = new Intent(activity, StorePointHistoryActivity.class);
        }else if (title.equals(res.getString(R.string.store_point_qes))) {
            //ストアポイントチュートリアル
            intent = new Intent(activity, StoreTutorialViewerActivity.class);
        }else if(title.equals(res.getString(R.string.store_point_purchase))){
            //ストアポイント購入
            final StorePurchaseClient client;
            // Asks the server for the store items and returns false at once without waiting. The
            // purchase screen opens only after a successful response has been parsed.
            client = new StorePurchaseClient();
            client.createStorePurchase(activity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject result = null;
                    try {
                        result = new JSONObject(response);
                        // Before launch, the store_item array goes into a static field of the
                        // purchase screen. The whole response is also mapped by Jackson into
                        // StorePurchaseInfos and saved.
                        PurchaseStoreItemActivity.items = result.getJSONArray("store_item");
                        // The purchase screen reads the items from StorePurchaseDatabase.
                        StorePurchaseDatabase.with(activity).SetStorePurchaseInfos(new ObjectMapper()
                                .readValue(response, StorePurchaseInfos.Builder.class).build());
                        PurchaseStoreItemActivity.launch(activity);
                    } catch (JSONException | IOException e) {
                        // A malformed response is only printed, so the purchase screen never
                        // opens.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors are only logged, and no screen opens.
                    Logger2.e("getDialogMessage volleyError:" + volleyError);
                }
            });
        }else if (title.equals(res.getString(R.string.store_point_import))){
            //ストアアカウントの引き継ぎ
            intent = new Intent(activity, StoreAccountImportActivity.class);
        }else if (title.equals(res.getString(R.string.store_point_faq))){
            //ストアポイントFAQ
            openWebPage(activity.getString(R.string.url_point_faq), res.getString(R.string.store_point_faq));
        }
        // Started from the Activity itself, whatever fragment and requestCode hold.
        if (intent != null) {
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts HouseAdActivity with the URL and the display title as extras. The policy,
     * cancellation and terms items call HouseAdActivity.launch instead.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(activity, HouseAdActivity.class);
        intent.putExtra(HouseAdActivity.EXTRA_URL, url);
        intent.putExtra(HouseAdActivity.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

}
