package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that adds nothing to UtilBaseOne.
 */
public class UtilBaseTwo extends UtilBaseOne {
}
