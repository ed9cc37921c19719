/*
 * Prunes a list of menu titles down to the items that apply in the current state. The
 * application's billing support, premium and debug flags decide which billing entries stay. Its
 * mode, together with the stored user, decides which of login and logout remain. Entries are
 * matched by the text of their string resources, so the list must hold those same strings.
 */
package jp.co.gartavia.comic.navigation;

import android.content.Context;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.UserAccount;

public final class MenuFilter {

    private Context context;

    /**
     * AppStateにアクセスするためのオブジェクト
     */
    private BillingSettings appState;
    private BillingHost appConfig;

    /**
     * コンストラクタ
     *
     * @param context 生存期間はアプリ全体と等しくてOK．
     */
    public MenuFilter(Context context) {
        // Keeps the application context and casts it to both billing interfaces, so the
        // application class must implement BillingSettings and BillingHost.
        this.context = context.getApplicationContext();
        appState = (BillingSettings) context.getApplicationContext();
        appConfig = (BillingHost) context.getApplicationContext();

    }

    /**
     * 折りたたみ時のメニューを構成する項目リストをフィルタリングする．
     * @param titles 初期項目リスト
     */
    public final void removeUnavailableItems(List<String> titles) {

        // -----------------------------------------------------
        // 課金機能がサポートされている場合のみ有効項目

        if (!appConfig.isBillingEnabled()) {

            // ** 課金非対応 **
            // 課金に関連する項目は表示しない
            titles.remove(context.getString(R.string.billing_purchase_item));
            // List.remove(Object) drops only the first equal entry, so a title that appears twice
            // keeps its second copy.
            titles.remove(context.getString(R.string.billing_item_transaction));
            titles.remove(context.getString(R.string.item_settings));

        } else {

            // ** 課金対応 **
            // premiumモードでなければアイテム設定を除く
            if (!appConfig.isPremium()) {
                // With billing enabled, item settings need premium and the transaction history
                // needs debug mode. For example, premium without debug keeps item settings but
                // drops the transaction history.
                titles.remove(context.getString(R.string.item_settings));
            }

            if (!appConfig.isDebugMode()) {
                titles.remove(context.getString(R.string.billing_item_transaction));
            }

        }

        // 外部ブラウザ起動用の擬似項目は削除
        titles.remove(context.getString(R.string.web));

        // -----------------------------------------------------
        // アプリモードに依存する項目の折りたたみ

        switch (appState.getMode()) {

            case DOKUHA:
                // A saved DokuhaUser means someone is signed in, so only logout stays. Otherwise
                // only login stays.
                if (DokuhaUser.load(context) == null) {
                    titles.remove(context.getString(R.string.logout));
                } else {
                    titles.remove(context.getString(R.string.login));
                }
                break;
            case HYBRID:
                // ログインは常に無効
                titles.remove(context.getString(R.string.login));
                // ログアウトはユーザ不在なら無効
                if (new UserAccount.WebUserStorage(context).getUser() == null) {
                    // Hybrid mode never offers login, and logout remains only while a web user is
                    // stored.
                    titles.remove(context.getString(R.string.logout));
                }
                break;
            // NONE hides both login and logout. Any mode not listed here leaves both untouched.
            case NONE:
                titles.remove(context.getString(R.string.login));
                titles.remove(context.getString(R.string.logout));
                break;
            default:
                break;
        }

    }

}
