/*
 * Final class with no members of its own; all behaviour comes from ArrayConverters.
 */
package jp.co.cyberagent.util;

public final class Tracker extends ArrayConverters {

}
