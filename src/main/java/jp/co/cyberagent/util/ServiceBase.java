package jp.co.cyberagent.util;

/**
 * Empty subclass of LifecycleBase, one more link in the class chain.
 */
public class ServiceBase extends LifecycleBase {
}
