package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to UtilBaseFour.
 */
public class UtilBaseFive extends UtilBaseFour {
}
