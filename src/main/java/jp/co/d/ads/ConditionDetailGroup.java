/*
 * Leaf group of a condition tree: evaluate folds the precomputed result of each ConditionResult
 * through combine, so no package checks run again at evaluation time.
 */
package jp.co.d.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConditionDetailGroup extends Condition {
    ArrayList<ConditionResult> details;

    ConditionDetailGroup() {
        super();
        this.details = new ArrayList();
    }

    @Override
    final Boolean evaluate() {
        List<Boolean> results = new ArrayList<>();
        Iterator it = this.details.iterator();
        while (it.hasNext()) {
            results.add(((ConditionResult) it.next()).result);
        }
        return combine(results);
    }
}
