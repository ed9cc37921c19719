/*
 * Parses strings into int, long and float without throwing. The parse methods log an error and
 * return 0 on bad input, while the is-methods only report whether the same parse would succeed. A
 * caller that checks first can therefore tell a real 0 from a failure.
 */
package jp.co.cyberagent.util;

import java.util.Random;

public class NumberUtils {

	protected static Random random = new Random();
	
	public static final class NumberParser {
		
		public static float parseFloat(String value) {
			try {
				// Unlike the integer parsers, Float.parseFloat accepts surrounding whitespace and
				// forms such as "NaN" or "1e3".
				return Float.parseFloat(value);
			} catch (Exception e) {
				LogConfig.errorClass(NumberUtils.class, "parseFloat", "failed to parse '%s'.", value);
			}
			return 0;
		}
		
		public static int parseInt(String value) {
			try {
				// Parses in base 10 only; e.g. "0x10" or " 5" fails, is logged, and gives 0.
				return Integer.parseInt(value, 10);
			} catch (Exception e) {
				LogConfig.errorClass(NumberUtils.class, "parseInt", "failed to parse '%s'.", value);
			}
			return 0;
		}

		public static boolean isInt(String value) {
			try {
				// Uses the same base-10 rules as parseInt, so a true answer means parseInt will
				// not log an error.
				Integer.parseInt(value);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		public static boolean isFloat(String value) {
			try {
				Float.parseFloat(value);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		public static boolean isLong(String value) {
			try {
				Long.parseLong(value);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		public static long parseLong(String value) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				LogConfig.errorClass(NumberUtils.class, "parseLong", "failed to parse '%s'.", value);
			}
			return 0;
		}
	
	}
	
	
}
