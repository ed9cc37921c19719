package jp.co.cyberagent.util;

/**
 * Empty subclass of ContextSupport, one more link in the class chain.
 */
public class LifecycleBase extends ContextSupport {
}
