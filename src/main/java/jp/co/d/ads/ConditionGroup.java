/*
 * Parses a JSON targeting rule into a tree of conditions and evaluates it. Objects with a
 * "conditions" array become ConditionGroup nodes whose children are parsed recursively. Objects
 * with a "conditionDetails" array become ConditionDetailGroup leaves whose per-entry results are
 * computed once, during parsing, from package checks. evaluate then recurses through the children
 * and folds their results with the inherited combine.
 */
package jp.co.d.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConditionGroup extends Condition {
    private ArrayList<Condition> conditions;

    ConditionGroup() {
        super();
        this.conditions = new ArrayList();
    }

    /**
     * Returns a new group for a "conditions" object; for a "conditionDetails" object the leaf is
     * attached to parent as a side effect and null is returned, so parent must be non-null then.
     * An object with neither key returns null and is dropped, and any missing key or wrong type
     * ends in an AdException with RESPONSE.
     */
    static ConditionGroup parse(JSONObject target, ConditionGroup parent) throws AdException {
        ConditionGroup group;
        JSONArray conditions;
        int ctr;
        ConditionDetailGroup detailGroup;
        ConditionResult detail;
        JSONObject conditionDetail;
        boolean active;
        Boolean isActive;
        Boolean compare;
        try {
            // An object carrying both keys is treated as a group, and its conditionDetails are not
            // read.
            if (target.has("conditions")) {
                group = new ConditionGroup();
                group.operator = target.getString("operator");
                group.not = Boolean.valueOf(target.getBoolean("not"));
                conditions = target.getJSONArray("conditions");
                ctr = 0;
                while (ctr < conditions.length()) {
                    // Passing group as parent lets detail children attach themselves inside the
                    // recursive call; only nested groups come back non-null, and all children are
                    // added in array order.
                    ConditionGroup subCondition = parse(conditions.getJSONObject(ctr), group);
                    if (subCondition != null) {
                        group.addCondition(subCondition);
                    }
                    ctr++;
                }
            } else if (target.has("conditionDetails")) {
                detailGroup = new ConditionDetailGroup();
                detailGroup.operator = target.getString("operator");
                detailGroup.not = Boolean.valueOf(target.getBoolean("not"));
                conditions = target.getJSONArray("conditionDetails");
                ctr = 0;
                while (ctr < conditions.length()) {
                    detail = new ConditionResult();
                    conditionDetail = conditions.getJSONObject(ctr);
                    active = false;
                    detail.result = false;
                    // ct 1 asks whether the package named by nm is active and ct 2 whether it is
                    // installed; any other code counts as false.
                    switch (conditionDetail.getInt("ct")) {
                        case 1:
                            isActive = Boolean.valueOf(AdScriptUtil.getInstance().isPackageActive(conditionDetail.getString("nm")));
                            break;
                        case 2:
                            isActive = Boolean.valueOf(AdScriptUtil.isPackageInstalled(conditionDetail.getString("nm")));
                            break;
                        default:
                            isActive = false;
                            break;
                    }
                    compare = conditionDetail.getBoolean("contain");
                    // Matches when the check equals the expected "contain" flag; inverted when "action" is false
                    detail.result = (isActive && compare) || isActive == compare;
                    // Example: ct 2 with an uninstalled package and contain false gives false ==
                    // false, which is true; action false then turns it to false.
                    if (!conditionDetail.getBoolean("action")) {
                        detail.result = !detail.result;
                    }
                    detailGroup.details.add(detail);
                    ctr++;
                }
                parent.addCondition(detailGroup);
                return null;
            } else {
                return null;
            }
            return group;
        } catch (JSONException e) {
            e.getMessage();
            AdLog.error("Ad targeting condition format error.", "parse");
            throw new AdException(ErrorCode2.RESPONSE);
        }
    }

    private void addCondition(Condition condition) {
        this.conditions.add(condition);
    }

    /**
     * Each child is evaluated recursively before combining, so detail leaves contribute the
     * results fixed at parse time; an empty group yields false.
     */
    @Override
    final Boolean evaluate() {
        List<Boolean> results = new ArrayList<>();
        Iterator it = this.conditions.iterator();
        while (it.hasNext()) {
            results.add(((Condition) it.next()).evaluate());
        }
        return combine(results);
    }
}
