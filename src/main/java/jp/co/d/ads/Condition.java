/*
 * Base of a boolean condition tree: subclasses gather child results and fold them with combine,
 * which applies the operator and the not flag and caches the outcome in result.
 */
package jp.co.d.ads;

import java.util.List;

abstract class Condition {
    String operator;
    Boolean not;
    Boolean result;

    Condition() {
        super();
        this.operator = null;
        this.not = null;
        this.result = null;
    }

    abstract Boolean evaluate();

    /**
     * With two or more results, "AND" gives true only if none is false, and any other operator
     * gives true if any is true; a single result passes through; an empty list gives false and
     * skips the not flag. Example: [true, false] with AND gives false, and not=true turns it to
     * true.
     */
    final Boolean combine(List<Boolean> results) {
        Boolean allTrue = false;
        if (results.size() > 1) {
            if (this.operator.equals("AND")) {
                if (!results.contains(false)) {
                    allTrue = true;
                }
                this.result = Boolean.valueOf(allTrue);
            } else {
                this.result = Boolean.valueOf(results.contains(true));
            }
        } else if (results.size() == 1) {
            this.result = (Boolean) results.get(0);
        } else {
            this.result = false;
            return this.result;
        }
        if (this.not.booleanValue()) {
            this.result = Boolean.valueOf(!this.result.booleanValue());
        }
        return this.result;
    }
}
