/*
 * Base class holding one static JsonValue shared by all its subclasses.
 */
package jp.co.cyberagent.util;

public class ApplicationBase extends ContextBase {
    protected static JsonValue valueCache = new JsonValue();
}
