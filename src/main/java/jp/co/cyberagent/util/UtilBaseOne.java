package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to ComponentBase.
 */
public class UtilBaseOne extends ComponentBase {
}
