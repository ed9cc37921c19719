/*
 * Stores string values in the underlying map, writing null values as empty strings and int keys as
 * decimal text.
 */
package jp.co.cyberagent.util;

/**
 * パラメータ格納コンテナ
 */
public class StringParamMap extends BaseMap {

	private static final long serialVersionUID = 1L;

	/**
	 * A present key mapped to null returns null, not missingValue.
	 */
	public final String getString(String key, String missingValue) {
		if (!containsKey(key)) return missingValue;
		return (String)get(key);
	}
	
	public final String putString(int key, String value) {
		return putStringValue(String.format("%d", key), value);
	}
	
	public final String putStringValue(String key, String value) {
		if(value == null) value = "";
		return putEntry(key, value);
	}
}
