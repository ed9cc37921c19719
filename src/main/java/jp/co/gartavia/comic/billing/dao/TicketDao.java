/*
 * Tracks how many reading tickets remain, stored under one key as a DaoUtil-encrypted string, with
 * 1 assumed before anything is saved. Tickets are added from a history entry's point amount and
 * used one at a time. Using one also restarts the CountDao countdown, and a ticket is available
 * only when some remain and that countdown is at zero. Results go to BillingSender callbacks with
 * a success flag of true.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.model.HistoryEntry;

/**
 * 読むチケットをこのアプリ内で所持している数を管理します
 */
public class TicketDao {

	public synchronized static TicketDao getInstance(Context context) {

		if (instance == null) {

			instance = new TicketDao(context);
		}
		return instance;
	}
	
	private static TicketDao instance;

	private final SharedPreferences prefs;
	private final DaoUtil cipher;
	final CountDao countDao;

	protected final int defaultRemain;

	protected TicketDao(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The passed context itself is cast to BillingHost, and its CountDao ties ticket use to
		// the countdown.
		this.countDao = ((BillingHost) context).getBillingService();
		cipher = new DaoUtil(context);
		context.getApplicationContext();
		defaultRemain = 1;
	}
	
	private final static String SAVE_COUNT = "billingdaokey_remain";
	
	public final synchronized int getRemain() {
		
		final String value = prefs.getString(SAVE_COUNT, "");
		// Example: nothing stored gives 1; a stored 3 followed by addRemain with pointAmount 2
		// gives 5.
		final int ret = (TextUtils.isEmpty(value)) ? defaultRemain : Integer.parseInt(DaoUtil.decrypt(value));
				
		return ret;
	}
	
	public synchronized void queryRemain(BillingSender.Callback<Integer> callback) {
		if (callback != null) {
			callback.onResult(true, getRemain());
		}
	}
	
	public synchronized void addRemain(HistoryEntry history) {
		int remain = getRemain();
		setRemain(remain + history.pointAmount);
	}

	public final synchronized void grant(HistoryEntry history) {
		addRemain(history);
	}
	
	public final synchronized boolean isUnlimited() {
		// Any remaining count of 999 or more is treated as unlimited.
		return 999 <= getRemain();
	}

	public final synchronized boolean isAvailable() {
		return (getRemain() > 0) && (countDao.getCount() == 0);
	}

	/**
	 * 1枚消費し、カウントダウンをリセットする
	 */
	public synchronized void consume(final BillingSender.Callback<Integer> callback) {
		// No lower bound is checked here, so from 0 the stored value becomes -1. Unlike
		// queryRemain, this method needs a non-null callback.
		setRemain(getRemain() - 1);
		// Sets the CountDao count to 1,800,000, so isAvailable stays false until that count is
		// back to 0.
		this.countDao.reset();
		callback.onResult(true, getRemain());
	}
	
	public synchronized void reportRemain(BillingSender.Callback<Integer> callback) {
		callback.onResult(true, getRemain());
	}
	
	protected final void setRemain(int remain) {
		String value = String.valueOf(remain);
		prefs.edit().putString(SAVE_COUNT, DaoUtil.encrypt(value)).commit();
	}
	
	
}
