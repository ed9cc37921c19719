/*
 * Extends IntParamMap without new behaviour, declaring only a serialization version id.
 */
package jp.co.cyberagent.util;

public class ParamMapBase extends IntParamMap {

	private static final long serialVersionUID = 1L;
	
}
