/*
 * Empty subclass of ServiceBase, one more link in the class chain.
 */
package jp.co.cyberagent.util;

public class ComponentBase extends ServiceBase {
}
