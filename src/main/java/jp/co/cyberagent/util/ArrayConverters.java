/*
 * Empty subclass of ContextArrays that inherits its static List-to-array converters.
 */
package jp.co.cyberagent.util;

public class ArrayConverters extends ContextArrays {
}
