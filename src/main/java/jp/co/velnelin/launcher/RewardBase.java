/*
 * Holds offerwall launch settings in shared static fields and turns two of the text settings into
 * Android values for layout use.
 */
package jp.co.velnelin.launcher;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Offerwall launch settings.
 */
public class RewardBase {

	protected static String ownerId;
	protected static String url;
	protected static String apiKey;
	protected static String loadingMsg;
	protected static String buttonString;
	protected static String title;
	protected static String bkColor;
	protected static String buttonGravity;
	protected static String fromId;

	/**
	 * Colour text such as "#RRGGBB" or "red".
	 */
	public static int getBkColor() {
		// bkColor must hold valid colour text; unknown text makes parseColor throw
		// IllegalArgumentException.
		return Color.parseColor(bkColor);
	}

	/**
	 * "left", "right" or "center" (any case); other text gives Gravity.NO_GRAVITY.
	 */
	public static int getButtonGravity() {
		// A null buttonGravity matches none of the checks, since the literal is the receiver, and
		// gives NO_GRAVITY.
		if ("left".equalsIgnoreCase(buttonGravity)) return Gravity.LEFT;
		if ("right".equalsIgnoreCase(buttonGravity)) return Gravity.RIGHT;
		if ("center".equalsIgnoreCase(buttonGravity)) return Gravity.CENTER;
		return Gravity.NO_GRAVITY;
	}
}
