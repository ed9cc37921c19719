package jp.co.cyberagent.util;

/**
 * Empty subclass of ContextFinder that adds no members of its own.
 */
public class ContextSupport extends ContextFinder {
}
