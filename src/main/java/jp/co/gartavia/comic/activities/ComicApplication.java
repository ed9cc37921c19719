/*
 * Adds billing host behavior on top of the base application. Most billing answers are fixed
 * constants: no test mode, billing off, subscribed, free reading on and every volume purchased.
 * After the base setup it creates the date rule and the product catalog, and it sets the static
 * initialized flag only once both are assigned. When MainActivity, VolumeListActivity or
 * PageViewerActivity is created, a purchase restore is started. Subclasses must still provide the
 * database setup and override getPublicKey, which otherwise throws.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import jp.co.gartavia.billing.manager.item.ItemLookup;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingMarker;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.ProductCatalog;
import jp.co.gartavia.comic.billing.dao.CountDao;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.billing.rule.DateRule;
import jp.co.gartavia.comic.billing.rule.DefaultDateRule;
import jp.co.gartavia.comic.billing.service.BillingRestoreService;
import jp.co.raltato.comic.util.Logger2;

/**
 * 個別アプリケーション共通クラス。
 */
public abstract class ComicApplication extends BaseApplication
        implements BillingHost, BillingMarker, BillingSettings {
    private ItemLookup tracker;

    private DateRule billingObserver;

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the request queue and database are set up before
        // ProductCatalog is built with this context.
        super.onCreate();

        this.billingObserver = new DefaultDateRule();
        // The catalog is published through a static field and also kept as the lookup that
        // getItemFactory returns.
        ProductCatalog.instance = new ProductCatalog(this);
        this.tracker = ProductCatalog.instance;

        // Set only after the policy and tracker are assigned, so a true value means
        // getBillingState() and getItemFactory() are non-null.
        initialized = true;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public Class<?> getLoginClass() {
        return PortalSplashLogoActivity.class;
    }

    /**
     * 購入アイテム画面のクラスを取得する。
     *
     * @return 購入アイテム画面のクラス
     */
    @Override
    public Class<?> getActivityClass() {
        return PurchaseItemActivity.class;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public DateRule getBillingState() {
        return this.billingObserver;
    }

    @Override
    public AppStore getMode() {
        return AppStore.NONE;
    }

    @Override
    public TicketDao getPurchaseManager() {
        return TicketDao.getInstance(this);
    }

    @Override
    public CountDao getBillingService() {
        return CountDao.getInstance(this);
    }

    @Override
    protected abstract void configureDatabase();

    public static boolean initialized = false;

    @Override
    public boolean isBillingEnabled2() {
        return false;
    }

    @Override
    public boolean isSubscribed() {
        return true;
    }

    @Override
    public boolean isBillingEnabled() {
        return false;
    }

    @Override
    public boolean isFreeReadEnabled() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean hasVolumePurchased(long volumeId) {
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only these three activity types start a restore. Each creation of one starts it again,
        // including recreation after a configuration change.
        super.onActivityCreated(activity, savedInstanceState);

        if (activity instanceof MainActivity
                || activity instanceof VolumeListActivity
                || activity instanceof PageViewerActivity) {

            Logger2.e("restore purchase");

            BillingRestoreService.startRestore(activity);
            return;
        }
    }

    @Override
    public String getPublicKey() {
        // Throws on every call unless a subclass overrides it, so any billing code that asks for
        // the key fails here.
        throw new UnsupportedOperationException("サブクラスでオーバーライドしてください。");
    }

    @Override
    public ItemLookup getItemFactory() {
        return this.tracker;
    }
}
