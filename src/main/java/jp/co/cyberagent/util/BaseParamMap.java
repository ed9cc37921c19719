/*
 * Declares only serialVersionUID 1, so its serialized form stays stable across builds.
 */
package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that inherits everything from ParamMapBase.
 */
public class BaseParamMap extends ParamMapBase {

	private static final long serialVersionUID = 1L;

}
