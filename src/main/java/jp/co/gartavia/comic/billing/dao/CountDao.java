/*
 * Keeps a countdown value and the time of its last reset in the default shared preferences, each
 * written as a DaoUtil-encrypted string and read back by decrypting and parsing. reset stores the
 * full interval as the count, records the time and notifies the listener. checkReset instead
 * zeroes the count when the DaoUtil cache directory exists. One shared instance serves every
 * caller, and a one-permit semaphore lets other code delay a reset through acquireLock and
 * releaseLock.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.concurrent.Semaphore;

import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.rule.DateRule;
import jp.co.raltato.comic.util.Logger2;

public class CountDao {
	
	/**
	 * Lazily creates the single instance from the first context passed; contexts passed on later
	 * calls are ignored.
	 */
	public synchronized static CountDao getInstance(Context context) {
		if (instance == null) {
			instance = new CountDao(context);
		}
        return instance;
	}
	
	protected CountDao(Context context) {
		cipher = new DaoUtil(context);
		app = (BillingHost) context.getApplicationContext();
		rule = app.getBillingState();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 30 * 60 * 1000 = 1,800,000, which is thirty minutes in milliseconds; reset stores
		// exactly this value as the count.
		resetIntervalMs = 30 * 60 * 1000;
	}
	
	private static CountDao instance;
	
	private final DaoUtil cipher;
	private final SharedPreferences prefs;
	private final BillingHost app;
	private final DateRule rule;
	public final int resetIntervalMs;
	private final Semaphore lock = new Semaphore(1);
	
	public ResetListener listener;
	
	public final synchronized void checkReset() {
		if (cipher.cacheDir.exists()) {
			setCount(0); //リセット操作
			setPreviousResetDate(new Date());
		} else {
			reset();
		}
	}
	
	public final synchronized void reset() {
		
		final int reset = resetIntervalMs;
		try {
		
			// Waits for the single permit, so while a caller holds it through acquireLock the
			// reset waits until releaseLock.
			lock.acquire();
			
			setCount(reset);
			setPreviousResetDate(new Date());

			if (listener != null) {
				listener.onReset();
			}

		} catch (InterruptedException e) {
			Logger2.i(e.toString());
			//ignore.
		} finally {
			lock.release();
		}
	
	}
	
	public final synchronized void acquireLock() throws InterruptedException {
		lock.acquire();
	}
	
	public final synchronized void releaseLock() {
		lock.release();
	}
	
	private static final String SAVE_COUNT = "countdaokey_countdown";
	private static final String SAVE_PREVIOUS_RESET_DATE = "countdaokey_previous_reset_date";
	
	public final synchronized int getCount() {

		final String value = prefs.getString(SAVE_COUNT, "");

		// When nothing is stored yet, the .kfb file is read as a boolean, with an empty read
		// counting as false, but both branches return 0, so the countdown starts at zero.
		if (TextUtils.isEmpty(value)) { //まだ何もない場合

			String onExternal = cipher.readFile(".kfb");
			boolean hasVisited = (TextUtils.isEmpty(onExternal)) ? false : Boolean.valueOf(onExternal).booleanValue();

			if (hasVisited) {
				//訪問済みだった場合
				return 0;
			} else {
				//新規の場合
				return 0;
			}

		} else {
			// A stored value that does not decrypt to an integer makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(DaoUtil.decrypt(value));
		}
	}
	
	public final synchronized void setCount(int count) {

		String value = String.valueOf(count);
		// commit writes synchronously, so the new count is saved before the method returns.
		prefs.edit().putString(SAVE_COUNT, DaoUtil.encrypt(value)).commit();

	}
	
	private void setPreviousResetDate(Date lastClickDate) {
		String value = String.valueOf(lastClickDate.getTime());
		prefs.edit().putString(SAVE_PREVIOUS_RESET_DATE, DaoUtil.encrypt(value)).commit();
	}
	
	public interface ResetListener {
		public void onReset();
	}
	
}
