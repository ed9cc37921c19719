/*
 * Flattens a VastAd into a string map that is passed to PlayerListener callbacks as a report, and
 * adds the most recently recorded VAMPPlayerReport error as one formatted entry.
 */
package jp.obnotia.vamp.player;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.player.vast.Creative;
import jp.obnotia.vamp.player.vast.VastAd;

public final class ReportMapBuilder {
    private ReportMapBuilder() {
    }

    public static Map<String, String> build(VastAd vastAd) {
        Map<String, String> value = new HashMap<String, String>();

        // The adnw and type keys are always present and stay empty unless an APC creative
        // overrides them; a null ad yields exactly these two empty entries and nothing else.
        value.put("adnw", "");
        value.put("type", "");

        if (vastAd == null) {
            return value;
        }

        final Creative apcCreative = vastAd.getCreative();
        if (apcCreative != null && apcCreative.isApc()) {
            value.put("adnw", apcCreative.getAdNetwork());
            value.put("type", "apc");
        }

        // Each optional field gets a key only when it is non-null, so readers of the report cannot
        // assume these keys exist.
        if (vastAd.getAdSystem() != null) {
            value.put("adsystem", vastAd.getAdSystem());
        }
        if (vastAd.getMediaFile() != null) {
            value.put("mediafile", vastAd.getMediaFile());
        }
        if (vastAd.getAdTitle() != null) {
            value.put("adtitle", vastAd.getAdTitle());
        }
        if (vastAd.getDuration() != null) {
            value.put("duration", vastAd.getDuration());
        }

        VAMPPlayerReport error = VAMPPlayerReport.getLastError();
        if (error != null) {
            value.put("lasterror", String.format("class:%s line:%s msg:%s code:%s", error.getClassName(), error.getLine(), error.getMessage(), error.getErrorCode()));
        }
        return value;
    }
}
