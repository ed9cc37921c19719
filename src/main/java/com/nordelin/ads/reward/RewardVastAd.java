/*
 * Holds one parsed VAST ad for the reward player and sends its tracking hits. Parsed values arrive
 * through setters. Playback code then calls impressions, start, the quartile methods and complete,
 * and each of these sends an HTTP GET to every URL stored for its event and moves mVastEventState
 * forward. The other event methods send tracking only and leave the state as it is. Callers can
 * use compareStateNext to check that a milestone is later than the current state before firing it.
 * Duration and skip offset are kept as text and parsed on each call.
 */
package com.nordelin.ads.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidRuntimeException;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastTrackingEvent;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetTask;
import com.nordelin.common.Log;
import com.nordelin.common.util.Strings;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("serial")
class RewardVastAd implements Serializable {
    private String adId;
    private String adTitle;
    private String adSystem;
    private String advertiser;
    private String description;
    private String creativeId;
    private String vastVersion;
    /**
     * Kept as raw text and parsed by getDuration and getSkipOffset on every call, so a malformed
     * value only surfaces when one of those runs.
     */
    private String durationString;
    private String skipOffsetString;
    private String invId;

    /**
     * Sent by impressions(), one GET per URL.
     */
    private ArrayList<URL> impressions = new ArrayList<URL>();
    /**
     * Keys are VastTrackingEvent.toString() values, which trackEvent looks up; an event with no
     * entry sends nothing.
     */
    private HashMap<String, ArrayList<URL>> trackingEvents = new HashMap<String, ArrayList<URL>>();
    /**
     * Stored as text; clickThrough(Context) passes it to Uri.parse only when it is non-null and
     * non-empty.
     */
    private String clickThrough;
    private ArrayList<URL> clickTrackings = new ArrayList<URL>();
    private ArrayList<URL> errors = new ArrayList<URL>();
    /**
     * Only read and written through accessors; no method in this class fires these URLs.
     */
    private HashMap<String, ArrayList<URL>> trackingEventExtensions = new HashMap<String, ArrayList<URL>>();
    private ArrayList<MediaFile> mediaFiles = new ArrayList<MediaFile>();

    /**
     * When the disk URL is set, getBestMediaFileUrl returns it in preference to the network URL.
     */
    private String bestMediaFileDiskUrl;
    private String bestMediaFileNetworkUrl;

    private boolean loopEnabled;
    /**
     * Starts at NONE; the milestone methods overwrite it, and compareStateNext compares against
     * it.
     */
    private VastEventState mVastEventState = VastEventState.NONE;

    private boolean fullscreenEnabled;
    private boolean autoRedirectEnabled;

    private boolean adTitleEnabled;
    private String linkText;

    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private float currentTime = 0;

    private boolean mWasThroughSkipOffset = false;

    private String endCreditImageUrl;
    /**
     * Same disk-before-network preference as the best media file, applied in
     * getDigestMediaFileUrl.
     */
    private String digestMediaFileDiskUrl;
    private String digestMediaFileNetworkUrl;

    private String publicationType;
    /**
     * When true, isRewardType returns true whatever publicationType holds.
     */
    private boolean vastType = false;

    public String getVastVersion() {
        return vastVersion;
    }

    public void setVastVersion(String vastVersion) {
        this.vastVersion = vastVersion;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getSkipOffsetString() {
        return skipOffsetString;
    }

    public void setSkipOffsetString(String skipOffsetString) {
        this.skipOffsetString = skipOffsetString;
    }

    public ArrayList<URL> getImpressions() {
        return impressions;
    }

    public void setImpressions(ArrayList<URL> impressions) {
        this.impressions = impressions;
    }

    public HashMap<String, ArrayList<URL>> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(HashMap<String, ArrayList<URL>> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public ArrayList<URL> getClickTrackings() {
        return clickTrackings;
    }

    public void setClickTrackings(ArrayList<URL> clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public ArrayList<URL> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<URL> errors) {
        this.errors = errors;
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(ArrayList<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public String getBestMediaFileDiskUrl() {
        return bestMediaFileDiskUrl;
    }

    public void setBestMediaFileDiskUrl(String bestMediaFileDiskUrl) {
        this.bestMediaFileDiskUrl = bestMediaFileDiskUrl;
    }

    public String getBestMediaFileNetworkUrl() {
        return bestMediaFileNetworkUrl;
    }

    public void setBestMediaFileNetworkUrl(String bestMediaFileNetworkUrl) {
        this.bestMediaFileNetworkUrl = bestMediaFileNetworkUrl;
    }

    /**
     * Returns the disk URL when it is non-null and the network URL otherwise, so a local copy is
     * preferred; if both are null, the result is null.
     */
    public String getBestMediaFileUrl() {
        if (bestMediaFileDiskUrl != null) {
            return bestMediaFileDiskUrl;
        }
        return bestMediaFileNetworkUrl;
    }

    public HashMap<String, ArrayList<URL>> getTrackingEventExtensions() {
        return trackingEventExtensions;
    }

    public void setTrackingEventExtensions(HashMap<String, ArrayList<URL>> trackingEventExtensions) {
        this.trackingEventExtensions = trackingEventExtensions;
    }

    public String getEndCreditImageUrl() {
        return endCreditImageUrl;
    }

    public void setEndCreditImageUrl(String endCreditImageUrl) {
        this.endCreditImageUrl = endCreditImageUrl;
    }

    public String getDigestMediaFileDiskUrl() {
        return digestMediaFileDiskUrl;
    }

    public void setDigestMediaFileDiskUrl(String digestMediaFileDiskUrl) {
        this.digestMediaFileDiskUrl = digestMediaFileDiskUrl;
    }

    public String getDigestMediaFileNetworkUrl() {
        return digestMediaFileNetworkUrl;
    }

    public void setDigestMediaFileNetworkUrl(String digestMediaFileNetworkUrl) {
        this.digestMediaFileNetworkUrl = digestMediaFileNetworkUrl;
    }

    public String getDigestMediaFileUrl() {
        if (digestMediaFileDiskUrl != null) {
            return digestMediaFileDiskUrl;
        }
        return digestMediaFileNetworkUrl;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    public boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    public void setFullscreenEnabled(boolean fullscreanEnabled) {
        this.fullscreenEnabled = fullscreanEnabled;
    }

    public boolean isAutoRedirectEnabled() {
        return autoRedirectEnabled;
    }

    public void setAutoRedirectEnabled(boolean autoRedirectEnabled) {
        this.autoRedirectEnabled = autoRedirectEnabled;
    }

    public boolean isAdTitleEnabled() {
        return adTitleEnabled;
    }

    public void setAdTitleEnabled(boolean adTitleEnabled) {
        this.adTitleEnabled = adTitleEnabled;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkCommand) {
        this.linkText = linkCommand;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
    }

    public String getPublicationType() {
        return publicationType;
    }

    public void setPublicationType(String publicationType) {
        this.publicationType = publicationType;
    }

    /**
     * Calling equals on the literal keeps a null publicationType from throwing; in that case the
     * result depends only on vastType.
     */
    public boolean isRewardType() {
        return "17".equals(publicationType) || vastType;
    }

    public void setVastType(boolean val) {
        vastType = val;
    }

    public String getInvId() {
        return invId;
    }

    public void setInvId(String invId) {
        this.invId = invId;
    }

    /*
    Constructor
     */
    public RewardVastAd() {
    }

    /*
    VAST Type Accessors
     */
    public VastEventState getVastEventState() {
        return mVastEventState;
    }

    public void setVastEventState(VastEventState vastEventState) {
        mVastEventState = vastEventState;
    }

    public boolean wasThroughSkipOffset() {
        return mWasThroughSkipOffset;
    }

    public void setWasThroughSkipOffset(boolean wasThroughSkipOffset) {
        mWasThroughSkipOffset = wasThroughSkipOffset;
    }

    /*
    VAST Type Methods
     */
    public int getDuration() {
        // Any exception from parsing becomes an unchecked AndroidRuntimeException that includes
        // the raw text, so callers of getDuration must be ready for it.
        try {
            return Strings.parseAbsoluteOffset(durationString);
        } catch (Exception e) {
            throw new AndroidRuntimeException("Invalid VAST duration format:" + durationString);
        }
    }


    public int getSkipOffset() {
        try {
            // An absolute offset is parsed directly; a percentage offset is scaled against the
            // parsed duration.
            if (Strings.isAbsoluteTracker(skipOffsetString)) {
                return Strings.parseAbsoluteOffset(skipOffsetString);
            } else if (Strings.isPercentageTracker(skipOffsetString)) {
                // Removes the percent sign and divides by 100, so "25%" becomes 0.25.
                float percent = Float.parseFloat(skipOffsetString.replace("%", "")) / 100.0f;
                // Example: 0.25 times a duration of 60 gives Math.round(15.0) = 15, in whatever
                // units parseAbsoluteOffset returns.
                return Math.round(getDuration() * percent);
            }
            // Neither form matched; this throw only serves to reach the catch below.
            throw new AndroidRuntimeException(String.format("Invalid VAST skipoffset format: %s", skipOffsetString));
        }
        catch (Exception e) {
            Log.e(ErrorCode.SERVER_ERROR, e);
        }
        return 0;
    }

    public boolean compareStateNext(VastEventState vastEventState) {
        // Uses the declaration order of VastEventState. Example: with state START, MIDPOINT gives
        // true, while START or NONE gives false, so a milestone already reached is not fired
        // again.
        if (mVastEventState.compareTo(vastEventState) < 0) {
            return true;
        }
        return false;
    }

    /*
    VAST Methods
     */
    public void impressions() {
        for (URL url : impressions) {
            AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), url);
            Log.d("Tracking impressions: " + url);
        }
        // Creative-view tracking goes out together with the impressions, before the state becomes
        // IMPRESSION.
        creativeView();

        mVastEventState = VastEventState.IMPRESSION;
    }

    /**
     * Called only from clickThrough, which runs it before the browser is opened.
     */
    private void trackingClick() {
        for (URL url : clickTrackings) {
            AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), url);
            Log.d("Tracking click: " + url);
        }
    }

    public boolean clickThrough(Context context) {
        // クリックストリーム送信
        if (clickThrough != null && clickThrough.length() > 0) {
            // Tracking is sent before startActivity, so it still goes out if the launch throws.
            trackingClick();

            Uri clickURI = Uri.parse(clickThrough.toString());
            Intent action = new Intent(Intent.ACTION_VIEW, clickURI);
            context.startActivity(action);

            Log.d("Click redirect to: " + clickThrough);
            return true;
        } else {
            Log.d("redirect to: " + null);
            return false;
        }
    }

    /**
     * Every call sends the full URL list again, so calling it twice for the same event sends every
     * hit twice.
     */
    public void trackEvent(VastTrackingEvent trackingEvent) {
        if (trackingEvents.containsKey(trackingEvent.toString())) {
            for (URL url : trackingEvents.get(trackingEvent.toString())) {
                AsyncTasks.safeExecuteOnExecutor(new HttpGetTask(null), url);
                Log.d("Tracking " + trackingEvent.toString() + " : " + url);
            }
        }
    }

    private void creativeView() {
        trackEvent(VastTrackingEvent.CREATIVE_VIEW);
    }

    /**
     * The milestone methods do not check compareStateNext themselves; calling firstQuartile after
     * midpoint sets the state back to FIRST_QUARTILE.
     */
    public void start() {
        trackEvent(VastTrackingEvent.START);

        mVastEventState = VastEventState.START;
    }

    public void firstQuartile() {
        trackEvent(VastTrackingEvent.FIRST_QUARTILE);

        mVastEventState = VastEventState.FIRST_QUARTILE;
    }

    public void midpoint() {
        trackEvent(VastTrackingEvent.MIDPOINT);

        mVastEventState = VastEventState.MIDPOINT;
    }

    public void thirdQuartile() {
        trackEvent(VastTrackingEvent.THIRD_QUARTILE);

        mVastEventState = VastEventState.THIRD_QUARTILE;
    }

    public void complete() {
        trackEvent(VastTrackingEvent.COMPLETE);

        mVastEventState = VastEventState.COMPLETE;
    }

    /**
     * From here on, each method only sends tracking and leaves mVastEventState unchanged.
     */
    public void mute() {
        trackEvent(VastTrackingEvent.MUTE);
    }

    public void unmute() {
        trackEvent(VastTrackingEvent.UNMUTE);

    }

    public void pause() {
        trackEvent(VastTrackingEvent.PAUSE);
    }

    public void rewind() {
        trackEvent(VastTrackingEvent.REWIND);
    }

    public void resume() {
        trackEvent(VastTrackingEvent.RESUME);
    }

    public void fullscreen() {
        trackEvent(VastTrackingEvent.FULLSCREEN);
    }

    public void exitFullscreen() {
        trackEvent(VastTrackingEvent.EXIT_FULLSCREEN);
    }

    public void expand() {
        trackEvent(VastTrackingEvent.EXPAND);
    }

    public void collapse() {
        trackEvent(VastTrackingEvent.COLLAPSE);
    }

    public void acceptInvitationLinear() {
        trackEvent(VastTrackingEvent.ACCEPT_INVITATION_LINEAR);
    }

    public void closeLinear() {
        trackEvent(VastTrackingEvent.CLOSE_LINEAR);
    }

    public void skip() {
        trackEvent(VastTrackingEvent.SKIP);
    }

    /**
     * Sends every PROGRESS URL at once; no offset stored with the URLs is checked here.
     */
    public void progress() {
        trackEvent(VastTrackingEvent.PROGRESS);
    }

    /**
     * EXT_INVIEW and EXT_OUTVIEW are looked up in trackingEvents like any other event, not in
     * trackingEventExtensions.
     */
    public void inView() {
        trackEvent(VastTrackingEvent.EXT_INVIEW);
    }

    public void outView() {
        trackEvent(VastTrackingEvent.EXT_OUTVIEW);
    }
}
