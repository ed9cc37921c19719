/*
 * Stores JSON values as their text in a string map and wraps that text back into a JsonValue on
 * read. isJson checks whether a stored string parses as a JSON array or object.
 */
package jp.co.cyberagent.util;

/**
 * パラメータ入れ、
 * JSONで値を設定・取得できる。
 *
 */
public class ParamBag extends BaseValueMap {

	private static final long serialVersionUID = 1L;

	public final JsonValue getValue(String key) {
		return getValueOr(key, new JsonValue());
	}
	
	/**
	 * A present key is wrapped even when its text is not JSON; only a missing key yields the
	 * default.
	 */
	private JsonValue getValueOr(String key, JsonValue defaultValue) {
		if(!hasKey(key)) return defaultValue;
		return new JsonValue(getString(key, ""));
	}
	
	public final boolean isJson(String key) {
		if(!hasKey(key)) return false;
		String value = getString(key, "");
		if(JsonChecks.isJsonArray(value)) return true;
		if(JsonChecks.isJsonObject(value)) return true;
		return false;
	}
	
	public final String putValue(String key, JsonValue value) {
		// A null value is replaced by an empty JsonValue, so its text is stored instead of
		// failing.
		if(JsonValue.isNull(value)) value = new JsonValue();
		return putStringValue(key, value.toElement().toString());
	}
}
