/*
 * Decides whether a daily stamp may be granted and records each grant, keeping a running stamp
 * count and the last grant time in default shared preferences as DaoUtil-encrypted strings. A
 * grant is allowed only when the last grant time falls before the most recent reset reported by
 * the application's DateRule. Because a grant stores the current time, the next request is refused
 * until the rule's next reset has passed. grant checks and records under the instance monitor and
 * reports the outcome through a GrantListener.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Date;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.rule.DateRule;
import jp.co.raltato.comic.util.Logger2;

public final class StampDao {

	public synchronized static StampDao getInstance(Context context) {

		if (instance == null) {
			instance = new StampDao(context);
		}
		return instance;
	}

	private static StampDao instance;

	private StampDao(Context context) {
		final BillingHost app = (BillingHost) context.getApplicationContext();
		dailyLimit = 5;
		initialCount = 0;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		cipher = new DaoUtil(context);
		rule = app.getBillingState();
	}

	private final DateRule rule;
	private final int dailyLimit;
	private final int initialCount;
	private final SharedPreferences prefs;
	private final DaoUtil cipher;

	public final synchronized void checkReset() {
		// initialCount is 0, so both branches store a count of 0.
		if (cipher.cacheDir.exists()) {
			setCount(0);
		} else {
			setCount(initialCount);
		}
	}

	private final static String SAVE_COUNT = "stampdaokey_daily_stamp_count";
	private synchronized int getCount() {
		final String value = prefs.getString(SAVE_COUNT, "");
		final int ret = (TextUtils.isEmpty(value)) ? 0 : Integer.parseInt(DaoUtil.decrypt(value));
		return ret;
	}
	
	/**
	 * スタンプが取得可能かの判定
	 */
	public final synchronized boolean canGrant() {
		Logger2.v("Stamp StampDao canGrant");
		// Only a preview of the outcome; grant repeats the same check itself before recording
		// anything.
		return rule.isBeforeLastReset(getPrevGrantedDate());
	}

	public final synchronized void grant(GrantListener listener) {
		if (rule.isBeforeLastReset(getPrevGrantedDate())) {
			// Increments the count and stamps the current time, which lies after the last reset,
			// so later checks fail until the next reset.
			setCount(getCount() + 1);
			final String value = String.valueOf(new Date().getTime());
			prefs.edit().putString(SAVE_PREV_GRANTED_DATE, DaoUtil.encrypt(value)).commit();
			// The listener must be non-null and is called while the monitor is still held.
			listener.onGranted();
		} else {
			listener.onDenied();
		}
	}

	/**
	 * セーブ処理
	 */
	private void setCount(int count) {
		Logger2.v("Stamp StampDao saveStampCount count:" + count);
		final String value = String.valueOf(count);
		prefs.edit().putString(SAVE_COUNT, DaoUtil.encrypt(value)).commit();
	}

	private final static String SAVE_PREV_GRANTED_DATE = "stampdaokey_prev_granted_daily_date";
	private Date getPrevGrantedDate() {
		final String value = prefs.getString(SAVE_PREV_GRANTED_DATE, "");
		if (TextUtils.isEmpty(value)) {
			// With no stored grant, the method returns the epoch, which lies before any reset, so
			// the first grant is allowed.
			return new Date(0);
		} else {
			// A value that does not decrypt to a number makes parseLong throw.
			final long prev = Long.parseLong(DaoUtil.decrypt(value));
			return new Date(prev);
		}
	}

	public interface GrantListener {
		public void onGranted();

		public void onDenied();
	}

}
