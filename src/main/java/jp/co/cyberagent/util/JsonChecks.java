/*
 * Tests whether a string parses as a JSON array or a JSON object with org.json, answering false
 * whenever the constructor throws.
 */
package jp.co.cyberagent.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonChecks {
	public static boolean isJsonArray(String json_string) {
		JSONArray json;
		try { json = new JSONArray(json_string); } catch(Exception ignore) { return false; }
		// Reached only after a successful parse, so the result here is true.
		return json instanceof JSONArray;
	}
	
	public static boolean isJsonObject(String json_string) {
		JSONObject json;
		try { json = new JSONObject(json_string); } catch(Exception ignore) { return false; }
		return json instanceof JSONObject;
	}
}
