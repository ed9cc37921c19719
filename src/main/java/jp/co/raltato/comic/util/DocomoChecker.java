package jp.co.raltato.comic.util;

import android.text.TextUtils;

/**
 * DoCoMo端末を判定
 */
public final class DocomoChecker {

	/** Copyright notices to look for */
	private static String[] copyrightNotices = { "NTT DOCOMO, INC. All Rights Reserved" };

	/** Android info */
	public String deviceInfo = null;
	/** The instance */
	private static DocomoChecker instance;

	/**
	 * Constructor.
	 */
	private DocomoChecker() {
	}

	/**
	 * Returns the singleton.
	 * 
	 * @return DocomoChecker
	 */
	public synchronized static DocomoChecker getInstance() {
		if (instance == null) {
			instance = new DocomoChecker();
		}
		return instance;
	}

	/**
	 * ドコモ端末かの判定
	 * 
	 * @return TRUE: DOCOMO端末
	 */
	public synchronized boolean isDocomoBuild() {
		// deviceInfo is never filled here; callers must set it first. Null or empty gives false.
		if (TextUtils.isEmpty(this.deviceInfo)) {
			// 取得できない場合FALSE
			return false;
		}
		// Case-sensitive substring match; any one notice found anywhere in deviceInfo is enough.
		for (final String notice : copyrightNotices) {
			if (this.deviceInfo.contains(notice)) {
				return true;
			}
		}
		return false;
	}
}
