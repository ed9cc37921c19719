/*
 * Immutable event value that adapters post to RewardedAd, which switches on the code to pick a
 * listener callback. Each result carries exactly one code, compared with ==. The constructors
 * chain to the four-argument one, which fills in an empty ErrorDetail, so getDetail never returns
 * null.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import jp.obnotia.vamp.utils.ErrorDetail;

/**
 * One event of an ad network adapter. Codes: 4 video complete, 8 closed, 16 show failed,
 * 64 video start, 128 loaded, 256 load failed, 1024 click.
 */
public class AdResult {
    public static final int COMPLETE = 4;
    public static final int CLOSED = 8;
    public static final int SHOW_FAILED = 16;
    public static final int VIDEO_START = 64;
    public static final int LOADED = 128;
    public static final int LOAD_FAILED = 256;
    public static final int CLICK = 1024;

    private final int code;
    private final String network;
    /**
     * Null for success events made with the two-argument constructor.
     */
    private final VAMPError error;
    private final ErrorDetail detail;

    public AdResult(int code, String network) {
        this(code, network, null, null);
    }

    public AdResult(int code, String network, VAMPError error) {
        this(code, network, error, null);
    }

    public AdResult(int code, String network, VAMPError error, ErrorDetail detail) {
        this.code = code;
        this.network = network;
        this.error = error;
        this.detail = detail != null ? detail : new ErrorDetail();
    }

    public int getCode() {
        return code;
    }

    public String getNetwork() {
        return network;
    }

    public VAMPError getError() {
        return error;
    }

    public ErrorDetail getDetail() {
        return detail;
    }

    /**
     * Whether the placement-specific consent configuration may be fetched for this placement.
     */
    static boolean isEnabled(String placementId, Activity activity) {
        // Returns false for a null activity or a null or empty placement id; nothing else is
        // checked.
        return activity != null && placementId != null && !placementId.isEmpty();
    }
}
