/*
 * Adds nothing to BaseParamMap except a serialization version id.
 */
package jp.co.cyberagent.util;

/**
 * パラメータ格納コンテナ
 */
public class ObjectMapLayer extends BaseParamMap {

	private static final long serialVersionUID = 1L;

}
