package jp.co.cyberagent.util;

/**
 * Empty subclass of UtilBaseSix, one more link in the class chain.
 */
public class ViewBase extends UtilBaseSix {
}
