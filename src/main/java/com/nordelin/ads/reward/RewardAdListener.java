/*
 * Reward ad life cycle keyed by pubId; onClose adds a user-cancel flag and onFailed a RewardError.
 */
package com.nordelin.ads.reward;

public interface RewardAdListener {
    void onAdStockOK(String pubId);
    void onReady(String pubId);
    void onPlay(String pubId);
    void onCompleted(String pubId);
    void onClose(String pubId, boolean userCancel);
    void onFailed(String pubId, RewardError error);
}
