package jp.co.raltato.comic.util;

/**
 * Enables/disables application features.
 */
public final class AppFlags {

	/** Is application enabled */
	public static boolean enabled = true;

	/** Does nothing. */
	public static void reset() {
	}
}
