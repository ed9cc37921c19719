/*
 * Decides whether a subscription is active from two times saved in Preferences, and clears both
 * once the last update is too old.
 */
package jp.co.gartavia.comic.billing.support;

import android.content.Context;

import java.util.Date;

import jp.co.gartavia.comic.activities.PurchaseSettings;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public final class SubscriptionChecker {

	/**
	 * 最終更新から3時間以内であれば購読中とみなし、過ぎていれば記録を消去する
	 */
	public static boolean isSubscribed(Context context) {
		if (!PurchaseSettings.subscriptionEnabled) {
			return false;
		}
		Preferences prefs = new Preferences(context);
		long time = new Date().getTime();
		Logger2.e("  current:".concat(String.valueOf(time)));
		long purchaseTime = prefs.getLong("pref_purchase_time", 0L);
		Logger2.e("  purchaseTime:".concat(String.valueOf(purchaseTime)));
		// A stored time later than now, for example after the device clock moved back, returns
		// false without clearing anything.
		if (purchaseTime > time) {
			Logger2.w("  before purchase time");
			return false;
		}
		long lastUpdateTime = prefs.getLong("pref_purchase_last_updatetime", 0L);
		Logger2.e("  lastUpdateTime:".concat(String.valueOf(lastUpdateTime)));
		if (lastUpdateTime > time) {
			Logger2.w("  before last update time");
			return false;
		}
		// 10,800,000 ms is three hours, so an update two hours ago gives 7,200,000 and passes. An
		// update time of 0 that was never saved fails and falls through.
		if (time - lastUpdateTime < 10800000L) {
			Logger2.e("  is subscriptions");
			return true;
		}
		Logger2.w("  is already over");
		// Both times are reset to 0, so later calls stay false until new times are saved.
		prefs.putLong("pref_purchase_last_updatetime", 0L);
		prefs.putLong("pref_purchase_time", 0L);
		return false;
	}
}
