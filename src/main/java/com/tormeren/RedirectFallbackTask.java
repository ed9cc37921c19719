/*
 * Performs a click redirect according to the ad's click action, using the browser intent and time
 * offset prepared by a RedirectTask. App redirects send the beacon and then try the app URL,
 * falling back to the browser intent. After any branch, the listener is notified when closeAfter
 * is set.
 */
package com.tormeren;

import android.content.Intent;

import com.tormeren.core.model.ClickAction;

final class RedirectFallbackTask extends ViewRunnable {
    final Intent intent;
    final RedirectTask task;
    final String url;

    RedirectFallbackTask(RedirectTask task, Intent intent, String url) {
        this.task = task;
        this.intent = intent;
        this.url = url;
    }

    @Override
    final void execute() {
        ClickAction action = task.sizedAd.ad.clickAction;
        if (action == ClickAction.REDIRECT_IN_BROWSER) {
            task.owner.openIntent(intent);
        } else if (action == ClickAction.REDIRECT_IN_WEBVIEW) {
            SlotController.onWebViewRedirect();
        } else if (action == ClickAction.BEACON) {
            task.owner.sendRedirectBeacon(task.timeOffset);
        } else if (action == ClickAction.REDIRECT_TO_APP) {
            String appUrl = task.sizedAd.ad.appUrl;
            if (appUrl != null) {
                task.owner.sendRedirectBeacon(task.timeOffset);
                try {
                    // Parses the app URL as an intent URI; a failure here or in startActivity
                    // lands in the catch, which opens the browser intent instead.
                    Intent appIntent = Intent.parseUri(appUrl, 1);
                    restrictToBrowsable(appIntent);
                    Intent selector = appIntent.getSelector();
                    if (selector != null) {
                        restrictToBrowsable(selector);
                    }
                    task.owner.getContext().startActivity(appIntent);
                } catch (Throwable th) {
                    SlotController.getLogTag();
                    new StringBuilder("failed to open appUrl: ").append(appUrl)
                            .append(", fallback to redirect in browser...");
                    task.owner.openIntent(intent);
                }
            } else {
                task.owner.openIntent(intent);
            }
        }
        if ((task.listener != null) && (task.closeAfter)) {
            task.listener.onRedirected();
        }
    }

    /**
     * Adds the browsable category, clears any explicit component and strips the URI read/write
     * grant flags; it is applied to both the intent and its selector.
     */
    private static void restrictToBrowsable(Intent target) {
        target.addCategory(Intent.CATEGORY_BROWSABLE);
        target.setComponent(null);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }
}
