/*
 * Empty subclass of ComparisonBaseOne that adds no members of its own.
 */
package jp.co.cyberagent.util;

public class ComparisonBase extends ComparisonBaseOne {
}
