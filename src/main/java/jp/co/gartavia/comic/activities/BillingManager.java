/*
 * Keeps one process-wide billing helper, built from the first activity passed to getInstance, and
 * takes its DAOs and notifier from the application, which must implement BillingHost. These
 * collaborators are created only when the host reports test mode; otherwise they stay null and
 * restore does nothing. Callers get the instance through the synchronized getInstance and call
 * restore to reschedule the notifier again.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Semaphore;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.BillingNotifier;
import jp.co.gartavia.comic.billing.dao.CountDao;
import jp.co.gartavia.comic.billing.dao.DaoUtil;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;
import jp.co.gartavia.comic.billing.dao.StampDao;

public final class BillingManager {
    private static BillingManager instance;

    private final String dateFormatPattern = "yyyy/MM/dd HH:mm:ss";

    BillingHost host;
    private BillingNotifier restorer;

    CountDao billingClient;
    StampDao settings;
    LoginBonusManager store;
    DaoUtil checker;
    FragmentActivity activity;

    boolean started = false;
    private Semaphore lock = new Semaphore(1);
    private float ratio = 0.0f;

    /**
     * コンストラクタ。
     *
     * @param activity アクティビティ
     */
    private BillingManager(final FragmentActivity activity) {
        super();
        this.activity = activity;
        // The cast throws ClassCastException if the application does not implement BillingHost.
        this.host = (BillingHost) activity.getApplication();
        if (this.host.isTestMode()) {
            this.billingClient = this.host.getBillingService();
            this.settings = StampDao.getInstance(activity);
            this.store = LoginBonusManager.getInstance(activity);
            this.checker = new DaoUtil(activity);
            this.restorer = new BillingNotifier(activity);
            // Rescheduling runs once at construction; restore repeats it later.
            this.restorer.rescheduleAll();
        }
    }

    /**
     * インスタンスを取得する。
     *
     * @param activity アクティビティ
     * @return インスタンス
     */
    public static synchronized BillingManager getInstance(final FragmentActivity activity) {
        // Later calls ignore their activity argument and return the instance built from the first
        // one.
        if (instance == null) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    /**
     * バグ19917の回避策を追加する。
     *
     * @param extras 回避策を書き込むバンドル
     */
    public static void addBugWorkaround(final Bundle extras) {
        // Writes a fixed key/value string pair into the given bundle; a null bundle throws
        // NullPointerException.
        extras.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    static final class BootTask {
        final BillingManager manager;

        BootTask(BillingManager manager) {
            this.manager = manager;
        }
    }

    public final void restore() {
        // Uses the same test-mode check as the constructor, because restorer is assigned only in
        // that case.
        if (this.host.isTestMode()) {
            this.restorer.rescheduleAll();
        }
    }
}
