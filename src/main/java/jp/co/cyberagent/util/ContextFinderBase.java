package jp.co.cyberagent.util;

/**
 * Empty link in the class chain that inherits everything from ApplicationFinder.
 */
public class ContextFinderBase extends ApplicationFinder {
}
