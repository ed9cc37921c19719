/*
 * Extends ObjectMapLayer without new behaviour, declaring only a serialization version id.
 */
package jp.co.cyberagent.util;

/**
 * パラメータ格納コンテナ
 */
public class ObjectParamMap extends ObjectMapLayer {

	private static final long serialVersionUID = 1L;

}
