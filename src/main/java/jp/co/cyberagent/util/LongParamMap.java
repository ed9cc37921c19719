/*
 * Adds long access to the string-valued parameter map, storing longs as decimal text and parsing
 * them back on read.
 */
package jp.co.cyberagent.util;

import jp.co.cyberagent.util.NumberUtils.NumberParser;

/**
 * パラメータ格納コンテナ
 * 
 * 値がlongとしてキャストできる全てを格納できる。
 */
public class LongParamMap extends StringParamMap {

	private static final long serialVersionUID = 1L;

	/**
	 * A missing key, a null value or non-long text all read as 0; e.g. "12x" gives 0.
	 */
	public final long getLong(String key) {
		if(!containsKey(key)) return 0;
		if(get(key) == null) return 0;
		if(!NumberParser.isLong((String)get(key))) return 0;
		return NumberParser.parseLong((String) get(key));
	}
	
	public final String putLong(String key, long value) {
		return putEntry(key, String.format("%d", value));
	}

}
