package jp.co.cyberagent.util;

/**
 * ロギング関連の定数
 * 
 */
public final class LogConfig extends VarDumper {

	/**
	 * 現在のアプリケーションが稼動するログレベル
	 */
	protected static int logLevel;

}
