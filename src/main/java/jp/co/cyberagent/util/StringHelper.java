package jp.co.cyberagent.util;

/**
 * Empty subclass of StringEquality that inherits its null-aware string comparison.
 */
public class StringHelper extends StringEquality {
}
