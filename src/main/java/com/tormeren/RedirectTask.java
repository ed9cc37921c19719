/*
 * Builds the REDIRECT beacon URL for a click and hands a view intent for that URL to one of three
 * redirect paths.
 */
package com.tormeren;

import android.content.Intent;
import android.net.Uri;

import com.tormeren.core.model.beacon.BeaconType;

final class RedirectTask extends ViewRunnable {
    final boolean closeAfter;
    final int timeOffset;
    final String slotId;
    final boolean soundEnabled;
    final AdListener listener;
    final AdEntry sizedAd;
    final SlotController owner;

    RedirectTask(SlotController owner, String slotId, AdEntry adEntry, boolean soundSetting, int timePlayer, AdListener adListener) {
        this.owner = owner;
        this.slotId = slotId;
        this.sizedAd = adEntry;
        this.soundEnabled = soundSetting;
        this.timeOffset = timePlayer;
        this.listener = adListener;
        this.closeAfter = true;
    }

    @Override
    final void execute() {
        // Records whether this campaign was already viewed in the slot, and this is encoded into
        // the beacon URL.
        boolean complete = owner.cacheManager.isViewed(slotId, sizedAd.ad.campaign);
        String fullUrl = owner.getBeaconBuilder().buildUrl(sizedAd, owner.sessionTracker, BeaconType.REDIRECT,
        owner.getViewMode(), soundEnabled, timeOffset, owner.getMaxVolume(),
        complete, null, null);
        Uri uri = Uri.parse(fullUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One configured app id takes the deferred path; otherwise browser-redirect mode uses the
        // static helper, and every other case posts a RedirectFallbackTask to the main handler.
        if (AppRegistry.getInstance().config.app.id.equals("46")) {
            owner.startDeferredRedirect(intent, listener);
        } else {
            if (owner.isBrowserRedirect()) {
                SlotController.startBrowserRedirect(slotId, intent, listener);
            } else {
                owner.getMainHandler().post(new RedirectFallbackTask(this, intent, fullUrl));
            }
        }
    }
}
