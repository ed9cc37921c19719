/*
 * Holds the launcher's static SDK key; hasSdkKey is true whenever the field is non-null, including
 * an empty string.
 */
package jp.co.velnelin.launcher;

public class RewardConfig extends RewardBase {

	protected static String[] sdkKeys;
	protected static String  sdkKey;

	public static String getSdkKey() {
		return sdkKey;
	}

	public static boolean hasSdkKey() {
		return sdkKey != null;
	}
}
