/*
 * Extends ObjectParamMap without new behaviour, declaring only a serialization version id.
 */
package jp.co.cyberagent.util;

public class ParamMapView extends ObjectParamMap {

	private static final long serialVersionUID = 1L;
	
}
