/*
 * Adds int access to the string-valued parameter map: ints are stored as decimal text and read
 * back by parsing that text.
 */
package jp.co.cyberagent.util;

import jp.co.cyberagent.util.NumberUtils.NumberParser;

/**
 * パラメータ格納コンテナ
 * 
 * キーと値双方をintキャストで設定可能。
 */
public class IntParamMap extends LongParamMap {

	private static final long serialVersionUID = 1L;

	/**
	 * A missing key, a null value or text that isn't a valid int all read as 0, so check
	 * containsKey to tell them from a stored 0.
	 */
	public final int getInt(String key) {
		if(!containsKey(key)) return 0;
		if(get(key) == null) return 0;
		if(!NumberParser.isInt((String)get(key))) return 0;
		return NumberParser.parseInt((String) get(key));
	}
	
	public final String putInt(String key, int value) {
		return putEntry(key, String.format("%d", value));
	}

	/**
	 * Both key and value become decimal text, e.g. putIntPair(7, 42) stores "7" -> "42".
	 */
	public final String putIntPair(int key, int value) {
		return putInt(String.format("%d", key), value);
	}
	
}
