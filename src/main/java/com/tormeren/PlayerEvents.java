/*
 * Callbacks for media problems: a resource that cannot be reached for an ad, or a player error to
 * report.
 */
package com.tormeren;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.VideoSource;
import com.tormeren.core.model.Ad;

/** Events of the player's media source. */
interface PlayerEvents {
    void onInaccessibleResource(Ad ad, VideoSource source, MediaConfig error);
    void attachPlayer(MediaConfig error);
}
