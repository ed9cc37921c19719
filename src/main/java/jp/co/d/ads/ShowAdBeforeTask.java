/*
 * Once an HtmlAdUnit's page has loaded, runs its ShowAdBefore script with arguments built from the
 * unit's fullscreen flag, the user agent, the bounds and the two flags, then clears the unit's
 * primary action. If building or running the script throws AdException, the unit's parent action
 * gets UNKNOWN, the owner fails the secondary action, and that action is cleared.
 */
package jp.co.d.ads;

import android.graphics.Rect;

final class ShowAdBeforeTask extends AdAction {
    final HtmlAdUnit unit;
    final Rect bounds;
    final boolean fullscreen;
    final boolean noCache;
    final AdBase owner;

    ShowAdBeforeTask(HtmlAdUnit unit, Rect bounds, boolean fullscreen, boolean noCache, AdBase owner) {
        this.unit = unit;
        this.bounds = bounds;
        this.fullscreen = fullscreen;
        this.noCache = noCache;
        this.owner = owner;
    }

    @Override
    public final void onLoaded() {
        try {
            StringBuilder builder = new StringBuilder("javascript:ShowAdBefore('");
            AdScriptUtil.getInstance();
            builder.append(
                    AdScriptUtil.buildArgs(unit.fullscreen, AdEnvironment.getUserAgent(), bounds,
                        fullscreen, noCache)).append("');");
            AdLog.log(null);

            AdScriptUtil.getInstance();
            unit.webView.evaluateScript("javascript:ShowAdBefore('"
                + AdScriptUtil.buildArgs(unit.fullscreen, AdEnvironment.getUserAgent(), bounds,
                        fullscreen, noCache) + "');");

            // Cleared only after the script call returns, so a failed call leaves the primary
            // action set.
            unit.primaryAction = null;

        } catch (AdException ae) {
            unit.parentAction.onError(ErrorCode2.UNKNOWN);
            owner.fail(unit.secondaryAction);
            unit.secondaryAction = null;
        }
    }

}
