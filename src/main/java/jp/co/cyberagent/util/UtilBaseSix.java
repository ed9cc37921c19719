package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to UtilBaseFive.
 */
public class UtilBaseSix extends UtilBaseFive {
}
