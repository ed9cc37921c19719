/*
 * Data model of a served ad, made of public mutable fields plus nested value types for creatives,
 * placements, end cards, the campaign and tracking settings. Play-time tracking lives in two
 * insertion-ordered maps keyed by PlayTimeEvent, one for beacons and one for URL lists.
 * getPlayTimes merges the keys of both maps, and the two getters look entries up in them.
 * findCreatives joins placements to creatives by creative id to pick what a slot shows.
 */
package com.tormeren.core.model;

import com.tormeren.AdType;
import com.tormeren.core.VideoSource;
import com.tormeren.core.ad.AdSize2;
import com.tormeren.core.model.beacon.EventEntry;
import com.tormeren.core.model.beacon.PlayTimeBeacon;
import com.tormeren.core.model.beacon.PlayTimeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad as delivered by the ad server.
 */
public class Ad {
    public enum Trigger { OnLoad, Impression }

    public enum SoundSetting { ENABLED, DISABLED }

    public static class TimeWindow {
        public long start;
        public long end;
    }

    public static class Restriction {
        public String value;
    }

    public static class Placement {
        /**
         * findCreatives matches this against Creatives.id.
         */
        public int creativeId;
        /** Slot the creatives are placed in; null places them in every slot. */
        public String slotId;
    }

    public static class Campaign {
        public int campaignId;
        public int creativeId;
    }

    public static class Pair {
        public String key;
        public String value;
    }

    public static class MoatConfig {
        public Trigger trigger;
        public String partnerCode;
        public List<Pair> customIds = new ArrayList<Pair>();
    }

    public static class Moat {
        public MoatConfig config;
    }

    public static class PlayTime {
        public PlayTimeEvent playTime;
    }

    public static class Creative {
        public String video;
    }

    public static class Creatives {
        public enum ReplayMode { NONE, REPLAY_WITH_BEACON, REPLAY_WITHOUT_BEACON }

        public static class ReplayConfig {
            /**
             * Defaults to NONE whenever a ReplayConfig exists.
             */
            public ReplayMode mode = ReplayMode.NONE;
        }

        /**
         * This id can be null, and creatives with a null id never match a placement in
         * findCreatives.
         */
        public Integer id;
        public EndCards endCards;
        public ReplayConfig replayConfig;
        public Creative inFeed;
        public Creative bounce;
        public Creative w320h180;
        public Creative w300h250;
        public Creative customLayout;
        public Creative videoReward;
        public Creative landscape;
        public Creative portrait;
    }

    public static class EndCards {
        public static class Companion {
            public List<String> urls = new ArrayList<String>();
            public List<String> fallbackUrls;
            public boolean skipOnRedirect;
        }

        public static class Html {
            public boolean skipOnRedirect;
        }

        public static class Details {
            public Companion companion;
            public Html html;
        }

        public enum Sound { ENABLE, DISABLE, KEEP }

        public static class Options {
            public boolean keepPosition;
            public Sound sound = Sound.KEEP;
        }

        /**
         * These are created empty, so primary, secondary and options are non-null unless
         * reassigned; the sound in options defaults to KEEP.
         */
        public Details primary = new Details();
        public Details secondary = new Details();
        public Options options = new Options();
    }

    public String id;
    public String campaignId;
    public long expireTime;
    public List<TimeWindow> timeWindows;
    public Collection<String> excludedSlots;
    public Collection<String> includedSlots;
    public int maxActive = Integer.MAX_VALUE;
    /** A package name or an org.json condition object. */
    public Object condition;
    public Restriction restriction;
    public AdSize2 size;
    /**
     * The lists start empty, so findCreatives on a fresh Ad returns null instead of failing.
     */
    public List<Creatives> creatives = new ArrayList<Creatives>();
    public List<Placement> placements = new ArrayList<Placement>();
    public Campaign campaign = new Campaign();
    public Moat moat;
    public int duration;
    public PlayTime impression = new PlayTime();
    public PlayTime viewableImpression = new PlayTime();
    public CacheTiming cacheTiming;
    public TrackingMode trackingMode;
    public AdType type;
    public Collection<EventEntry> eventBeacons;
    public PlayerMode playerMode;
    public ClickAction clickAction;
    public String appUrl;
    public String videoRef;
    public String posterRef;
    /**
     * Can be null; ViewabilityUtil.isViewable treats a null threshold as 0.5.
     */
    public Double viewabilityThreshold;
    public int skipOffset;
    public VideoSource cachedSource;
    /** Beacons and URLs sent at play times, in play-time order. */
    public final Map<PlayTimeEvent, PlayTimeBeacon> playTimeBeacons = new LinkedHashMap<PlayTimeEvent, PlayTimeBeacon>();
    /**
     * PlayTimeEvent does not override equals or hashCode, so both maps match keys by identity. A
     * lookup needs the very instance used as the key, not another one with the same timeMillis.
     */
    public final Map<PlayTimeEvent, List<EventEntry>> playTimeUrls = new LinkedHashMap<PlayTimeEvent, List<EventEntry>>();

    /**
     * Beacon keys come first, in their insertion order, followed by URL keys not already present.
     * For example, beacons {A, B} and URLs {B, C} give [A, B, C]. The result is a new list.
     */
    public Iterable<PlayTimeEvent> getPlayTimes() {
        List<PlayTimeEvent> times = new ArrayList<PlayTimeEvent>(playTimeBeacons.keySet());
        for (PlayTimeEvent e : playTimeUrls.keySet()) {
            if (!times.contains(e)) times.add(e);
        }
        return times;
    }

    public PlayTimeBeacon getPlayTimeBeacon(PlayTimeEvent event) {
        return playTimeBeacons.get(event);
    }

    public Iterable<EventEntry> getPlayTimeUrls(PlayTimeEvent event) {
        List<EventEntry> urls = playTimeUrls.get(event);
        // An event with no URLs yields a fresh empty list, so callers can iterate without a null
        // check.
        return urls != null ? urls : new ArrayList<EventEntry>();
    }

    /**
     * The creatives placed in the slot, or null.
     */
    public static Creatives findCreatives(Ad ad, String slotId) {
        for (Placement placement : ad.placements) {
            if (placement.slotId != null && !placement.slotId.equals(slotId)) continue;
            for (Creatives creatives : ad.creatives) {
                if (creatives.id != null && creatives.id.intValue() == placement.creativeId) return creatives;
            }
        }
        return null;
    }
}
