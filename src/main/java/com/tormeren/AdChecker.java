/*
 * Decides whether an ad may be served. isEligible combines the fixed targeting checks in
 * isEligibleFor with checks that depend on the moment of the request: pacing, expiry, time
 * windows, supported formats, slot include and exclude lists, the per-campaign active cap kept by
 * AdRegistry, and the next allowed time from AdFilterPolicy. matchesCondition evaluates targeting
 * conditions recursively, and hasCreativeFor matches the requested format against the creatives
 * and size type. getMediaConfig applies slot rules separately. isLive is a looser test of whether
 * an ad is still usable at all.
 */
package com.tormeren;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormeren.core.AdSelector;
import com.tormeren.core.MediaConfig;
import com.tormeren.core.model.Ad;
import com.tormeren.core.ad.AdFilterPolicy;
import com.tormeren.core.ad.AdSize2;
import com.tormeren.core.slot.SlotConfig;
import com.tormeren.core.slot.SlotRule;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于一个广告：检查他是否可以投放？
 */
class AdChecker implements AdSelector {
    private static final String TAG = AdChecker.class.toString();

    // 系统设置
    private final AdConfig settings;

    // Some global objects
    private final Context context;
    /**
     * Used only by getMediaConfig to draw the suppression roll.
     */
    private final Random random;
    private final AdFilterPolicy rules;
    private final PacingPolicy pacing;
    /**
     * Counts entries per campaign that are still available, so that ad.maxActive limits how many
     * of a campaign's ads can be handed out at once.
     */
    private final AdRegistry impressionCounter;

    AdChecker(Context context, AdConfig s, Random random, AdFilterPolicy rules, PacingPolicy p, AdRegistry registry) {
        this.context = context;
        this.settings = s;
        this.random = random;
        this.rules = rules;
        this.pacing = p;
        this.impressionCounter = registry;
    }


    /**
     * Total check: 总控制
     * @param ad
     * @param slot
     * @param format
     * @param time
     * @return true if can dispaly
     */
    @Override
    public final boolean isEligible(Ad ad, String slot, AdFormat format, long time) {
        // The checks short-circuit left to right, so the targeting and creative lookup in
        // isEligibleFor run first. The active count is grouped by campaignId, not by ad. A null
        // next allowed time means no interval is pending.
        return isEligibleFor(ad, slot, format)
                && pacing.canShow(ad)
                && ad.expireTime >= time  // not expired
                && isInTimeWinows(ad, time)
                && settings.supportedFormats.contains(format)
                && ((ad.excludedSlots == null) || !ad.excludedSlots.contains(slot))
                && ((ad.includedSlots == null) || ad.includedSlots.contains(slot))
                && impressionCounter.countActive(ad) < ad.maxActive   // max active count not reached
                && isFrequencyControlPased(rules.nextAllowedTime(ad.campaignId), time);
    }

    /**
     * 在指定的时间窗口中，才可以投放
     * @param ad
     * @param now
     * @return
     */
    private static boolean isInTimeWinows(Ad ad, long now) {
        // With no windows configured, the ad may run at any time.
        if (ad.timeWindows == null || ad.timeWindows.size() <= 0) {
            return true;
        }
        for (Ad.TimeWindow window : ad.timeWindows) {
            // Windows are half-open: start=100 and end=200 admits now=199 but not now=200.
            if (window.start <= now && now < window.end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers only the checks that do not depend on the time. A missing condition passes, and the
     * slot must have a creatives group that fits the format.
     */
    @Override
    public final boolean isEligibleFor(Ad ad, String slot, AdFormat format) {
        // ad level target, none or operator value
        return  (ad.condition == null || matchesCondition(ad.condition)) && isCampaignAllowed(ad)
                && Ad.findCreatives(ad, slot) != null
                && hasCreativeFor(ad, format, slot);
    }

    private static boolean isCampaignAllowed(Ad ad) {
        // Neither a missing restriction nor a restriction whose value is null blocks the ad; any
        // other value requires DeviceStateProvider to report ALLOWED.
        if (ad.restriction == null) return true;
        return ad.restriction.value == null || DeviceStateProvider.current() == DeviceState.ALLOWED;
    }


    /**
     * 看看这个广告是不是可以尊重 interval
     *
     * @param context
     * @param time
     * @return
     */
    private static boolean isFrequencyControlPased(Long context, long time) {
        // Passes when there is no recorded next allowed time, or when that time has already been
        // reached.
        return context == null || context <= time;
    }

    /**
     * 广告位和媒体的广告投放规则
     * @param slot
     * @param format
     * @param slotConfig
     * @return
     */
    @Override
    public final MediaConfig getMediaConfig(String slot, AdFormat format, SlotConfig slotConfig) {
        // Without a slot configuration, EMPTY_MEDIA_CONFIG is returned instead of null or
        // BAD_SLOT_ID.
        if (slotConfig == null)
            return MediaConfig.EMPTY_MEDIA_CONFIG;

        for (SlotRule rule : slotConfig.rules) {
            // Only the first rule that matches both the format and the slot is used, and later
            // rules are never consulted.
            if (rule.formats.contains(format)  && rule.slotId.equals(slot)) {
                // check suppression rate.
                if (random.nextDouble() < rule.suppressionRate)
                    return MediaConfig.SUPPRESSED;
                // Returning null signals that the slot is allowed, so callers must treat null as
                // success rather than as a missing value.
                return null; // null is ok
            }
        }

        // No rule covered this slot and format pair.
        return MediaConfig.BAD_SLOT_ID;
    }


    /**
     * 是否活跃：
     * 在指定的创意组和版位
     * @param ad
     * @param now
     * @return
     */
    @Override
    public final boolean isLive(Ad ad, final long now) {
        if (ad.expireTime < now) {
            return false;
        }

        if (ad.condition != null && !matchesCondition(ad.condition)) {
            return false;
        }

        // The ad is live only when at least one of its creatives groups is referenced by a
        // placement's creativeId. Empty creatives or placements therefore make it not live.
        boolean hasPlacementWithItemId = false;
        for (Ad.Creatives creatives : ad.creatives) {
            for (Ad.Placement placement : ad.placements) {
                if (placement.creativeId == creatives.id.intValue()) {
                    hasPlacementWithItemId = true;
                    break;
                }
            }
            if (hasPlacementWithItemId) break;
        }
        return hasPlacementWithItemId;
    }

    /**
     * 对于这个广告，判断是否符合条件
     * 这个广告是可以展示的
     * @param iter
     * @return
     */
    private boolean matchesCondition(Object iter) {
        // A string condition means the package must be installed: the lookup succeeds or throws
        // NameNotFoundException.
        if (iter instanceof String) {
            String packageName = iter.toString();
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException exception) {
                // pass, package not found
                return false;
            }
        }

        // An object condition has "op" ("a" for and, "o" for or, "n" for not) and a "v" array of
        // nested conditions, each evaluated recursively.
        if (iter instanceof JSONObject) {
            try {
                JSONObject object = (JSONObject) iter;
                String op = object.getString("op");
                JSONArray values = object.getJSONArray("v");
                boolean isAndOp = op.equals("a");
                // The equality holds only when op is neither "a" nor "o". The same trick then
                // rejects anything other than "n".
                if (isAndOp == op.equals("o")) {
                    boolean isNotOp = op.equals("n");
                    if (isAndOp == isNotOp) {
                        throw new JSONException("unsupported operator: " + op);
                    }
                    if (values.length() != 1) {
                        throw new JSONException("not operator should take exact one param.");
                    }
                    // For example, {"op":"n","v":["p"]} is true when package p is not installed.
                    return !matchesCondition(values.get(0));
                }
                // "a" stops at the first failing child and "o" at the first passing one. For
                // {"op":"o","v":["x","y"]}, y is evaluated only when x is not installed.
                for (int i = 0; i < values.length(); ++i) {
                    boolean pass = matchesCondition(values.get(i));
                    if (isAndOp && !pass) {
                        return false;
                    } else if (!isAndOp && pass) {
                        return true;
                    }
                }
                // With an empty "v", an and is true and an or is false.
                return isAndOp;
            } catch (JSONException exception) {
                // Pass, treat as false result.
            }
        }
        // Malformed JSON, an unknown operator, and values of any other type all evaluate to false.
        return false;
    }

    /**
     * 检查广告在该广告位是否有适合此版位的创意和尺寸
     */
    private static boolean hasCreativeFor(Ad ad, AdFormat format,String slotId) {
        AdSize2 size = ad.size;
        Ad.Creatives creatives = Ad.findCreatives(ad, slotId);
        if (creatives == null) return false;
        // Each case needs the creative for that format in the slot's group and, for most formats,
        // one of the accepted size types.
        switch (format) {
            case IN_FEED:
                return creatives.inFeed != null &&
                        size.type != AdSize2.AdSizeType.FREE_SIZE;
            case BOUNCE:
                return creatives.bounce != null &&
                        (size.type == AdSize2.AdSizeType.W320_H180
                            || size.type == AdSize2.AdSizeType.W640_H360
                            || size.type == AdSize2.AdSizeType.W300_H250
                            || size.type == AdSize2.AdSizeType.W600_H500);
            case W320_H180:
                // Only two size types are accepted here; the W300_H250 case is built the same way
                // for its own pair.
                return creatives.w320h180 != null &&
                        (size.type == AdSize2.AdSizeType.W320_H180 || size.type == AdSize2.AdSizeType.W640_H360);
            case W300_H250:
                return creatives.w300h250 != null &&
                        (size.type == AdSize2.AdSizeType.W300_H250 || size.type == AdSize2.AdSizeType.W600_H500);
            case CUSTOM_LAYOUT:
                return creatives.customLayout != null;
            case VIDEO_REWARD:
                return creatives.videoReward != null;
            case INTERSTITIAL_LANDSCAPE:
                // 横屏广告投放限制
                return creatives.landscape != null &&
                        (size.type == AdSize2.AdSizeType.W320_H180
                                || size.type == AdSize2.AdSizeType.W640_H360
                                || size.type == AdSize2.AdSizeType.W300_H250
                                || size.type == AdSize2.AdSizeType.W600_H500);
            case INTERSTITIAL_PORTRAIT:
                // A video-sized ad additionally needs a video in the portrait creative.
                return creatives.portrait != null &&
                        (!ad.size.isVideo() || creatives.portrait.video != null) &&
                        size.type != AdSize2.AdSizeType.FREE_SIZE;
            // Formats without a case pass as soon as the slot has a creatives group.
            default:
                return true; // other formats also pass check
        }
    }

}
