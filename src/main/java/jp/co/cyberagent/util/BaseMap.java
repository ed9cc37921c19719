/*
 * HashMap from string keys to any values; putEntry stores a text value and hands back the earlier
 * value as text.
 */
package jp.co.cyberagent.util;

import java.util.HashMap;

/**
 * パラメータ格納コンテナの基底
 */
public class BaseMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the text held before, or null.
	 */
	public final String putEntry(String key, String value) {
		Object old = put(key, value);
		// An earlier value that is not text comes back through toString, so a stored Integer 5
		// returns "5".
		return old == null ? null : old.toString();
	}
}
