package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to UtilBaseTwo.
 */
public class UtilBaseThree extends UtilBaseTwo {
}
