/*
 * Tracks when a login bonus was last granted, storing the time as encrypted epoch milliseconds in
 * the default SharedPreferences. Both checks read that time back and ask the DateRule from the
 * application's BillingHost to compare it with its reset points. recordGrant stamps the current
 * time, and reset removes it so later checks see the epoch start. The public methods are
 * synchronized on the one shared instance.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Date;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.rule.DateRule;

public final class LoginBonusManager {

    /*
     * singleton boilerplate
     */
    private static LoginBonusManager instance;

    public static synchronized LoginBonusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginBonusManager(context);
        }
        return instance;
    }

    private final DaoUtil daoUtil;
    private final SharedPreferences preferences;
    private boolean isGranted = false;
    private final DateRule repository;

    private LoginBonusManager(Context context) {
        // The application context must implement BillingHost, or construction fails with
        // ClassCastException.
        BillingHost host = (BillingHost) context.getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        daoUtil = new DaoUtil(context);
        repository = host.getBillingState();
    }

    /**
     * 直前に付与した日付を返す。
     */
    private Date getLastGrantedDate() {
        final String KEY_PREV_GRANTED_DATE = "loginbonusdaokey_prev_granted_date";

        String bulkEncrypted = preferences.getString(KEY_PREV_GRANTED_DATE, "");
        if (TextUtils.isEmpty(bulkEncrypted)) {
            // 1970/1/1
            return new Date(0);
        }
        String bulkDecrypted = DaoUtil.decrypt(bulkEncrypted);
        // The stored text must be the decimal millisecond count that recordGrant writes; other
        // content makes decrypt or parseLong throw.
        long millitillevAtLastGranted = Long.parseLong(bulkDecrypted);
        Date lastGrantedDate = new Date(millitillevAtLastGranted);
        return lastGrantedDate;
    }

    public synchronized void ensureCacheDir() {
        daoUtil.cacheDir.exists();
    }

    private synchronized boolean isGrantable() {
        // isBonusReady returns exactly what the rule's isBeforeWeeklyReset says for the last grant
        // date.
        return repository.isBeforeWeeklyReset(getLastGrantedDate());
    }

    public synchronized boolean isBonusReady() {
        if (isGrantable()) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean isGrantedToday() {
        return repository.isBeforeLastReset(getLastGrantedDate());
    }

    public synchronized void recordGrant() {
        final String KEY_PREV_GRANTED_DATE = "loginbonusdaokey_prev_granted_date";
        Date current = new Date();
        // Uses the device clock at this moment, so later checks compare against that clock's time.
        String prevGrantedDate = DaoUtil.encrypt(String.valueOf(current.getTime()));
        preferences.edit().putString(KEY_PREV_GRANTED_DATE, prevGrantedDate).commit();
    }

    /**
     * 付与日を消し、次の判定で付与できる状態に戻す。
     */
    public synchronized void reset() {
        preferences.edit().remove("loginbonusdaokey_prev_granted_date").commit();
    }
}
