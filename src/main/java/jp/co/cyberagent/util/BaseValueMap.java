/*
 * Adds hasKey, a final alias for containsKey, on top of ParamMapView.
 */
package jp.co.cyberagent.util;

public class BaseValueMap extends ParamMapView {

	private static final long serialVersionUID = 1L;

	public final boolean hasKey(String key) {
		return containsKey(key);
	}
}
