/*
 * Reports the locale of the app's current configuration, taken from AppContextHolder, as a full
 * string, a language or a country. With no configuration the full string is null, while language
 * and country are empty strings.
 */
package jp.co.cyberagent.util;

import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleUtils {

	public static String getLocaleString() {
		Locale locale = getLocale();
		if (locale == null) return null;
		return locale.toString();
	}
	
	private static Locale getLocale() {
		Configuration config = AppContextHolder.getAppConfiguration();
		if (config == null) return null;
		return config.locale;
	}
	
	public static String getLanguage() {
		Locale locale = getLocale();
		if (locale == null) return "";
		return locale.getLanguage();
	}
	
	public static String getCountry() {
		Locale locale = getLocale();
		if (locale == null) return "";
		return locale.getCountry();
	}
	
}
