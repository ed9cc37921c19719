/*
 * Four callbacks for user actions, each told which pubId it concerns.
 */
package com.nordelin.ads.reward;

public interface RewardAdExtraListener {
    void onClick(String pubId);
    void onReplay(String pubId);
    void onUnmute(String pubId);
    void onMute(String pubId);
}
