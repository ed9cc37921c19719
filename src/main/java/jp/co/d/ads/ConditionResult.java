/*
 * Holds the single Boolean result of one condition detail, filled by ConditionGroup.parse and read
 * by ConditionDetailGroup.evaluate.
 */
package jp.co.d.ads;

final class ConditionResult {
    Boolean result;

    ConditionResult() {
        super();
    }
}
