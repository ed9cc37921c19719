/*
 * Extends BillingFactory with accessors for an activity class, per-volume purchase status,
 * premium, subscription, debug, test, notification and countdown flags, a DateRule and two DAOs.
 */
package jp.co.gartavia.comic.app;

import jp.co.gartavia.billing.manager.BillingFactory;
import jp.co.gartavia.comic.billing.rule.DateRule;
import jp.co.gartavia.comic.billing.dao.CountDao;
import jp.co.gartavia.comic.billing.dao.TicketDao;

public interface BillingHost extends BillingFactory {

    Class<?> getActivityClass();

    boolean hasVolumePurchased(long volumeId);
    boolean isPremium();
    DateRule getBillingState();
    boolean isSubscribed();
    boolean isDebugMode();
    /**
     * Returns a TicketDao despite the method name.
     */
    jp.co.gartavia.comic.billing.dao.TicketDao getPurchaseManager();
    CountDao getBillingService();
    /** 時間リセット通知を出すかどうか */
    boolean isNotificationEnabled();
    /** 課金のテストモードかどうか */
    boolean isTestMode();
    /** 読書チケットとカウントダウンを使うかどうか */
    boolean isCountDownEnabled();

}
