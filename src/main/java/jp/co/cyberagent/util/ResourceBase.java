package jp.co.cyberagent.util;

/**
 * Empty subclass of ViewBase that adds no members of its own.
 */
public class ResourceBase extends ViewBase {

}
