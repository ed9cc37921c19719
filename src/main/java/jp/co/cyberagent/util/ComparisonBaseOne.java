package jp.co.cyberagent.util;

/**
 * Empty root of the StringEquality chain.
 */
public class ComparisonBaseOne {
}
