/*
 * Wraps one org.json element and starts from an empty JSONObject, so neither constructor leaves it
 * null.
 */
package jp.co.cyberagent.util;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object or array held as an org.json element. An empty value is {}.
 */
public class JsonValue {

	protected Object element;

	public JsonValue() {
		element = new JSONObject();
	}

	/**
	 * Text that is not a JSON object or array gives an empty value.
	 */
	public JsonValue(String json) {
		this();
		try {
			// A parse error is swallowed by the catch, which leaves the empty JSONObject that
			// this() set.
			Object value = new JSONTokener(json).nextValue();
			if (JsonChecks.isJsonObject(json) || JsonChecks.isJsonArray(json)) element = value;
		} catch (Exception ignore) { }
	}

	public static boolean isNull(JsonValue value) {
		// Covers both a missing wrapper and a wrapper whose element was later set to null.
		return value == null || value.element == null;
	}

	public Object toElement() {
		return element;
	}

	/**
	 * Returns the same object as toElement, not a copy; changes made through it change this value.
	 */
	public Object toJson() {
		return element;
	}
}
