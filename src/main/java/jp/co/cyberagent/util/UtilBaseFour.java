package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to UtilBaseThree.
 */
public class UtilBaseFour extends UtilBaseThree {
}
