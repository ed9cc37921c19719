/*
 * Enum of player modes, held per ad in Ad.playerMode.
 */
package com.tormeren.core.model;

public enum PlayerMode {
    SIMPLE_PLAYER, PARTIAL_CACHE_PLAYER
}
