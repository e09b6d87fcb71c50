package com.solrovia.playfi.sdk.controller;

/**
 * Repeat mode of the PlayFi player.
 */
@Deprecated
public enum RepeatModeEnum {
    /**
     * Ordinal order is off, one, all. Reordering changes each constant's ordinal.
     */
    REPEAT_OFF,    // No repeat is set.
    REPEAT_ONE,    // Only repeat the same song.
    REPEAT_ALL    // Repeat current play queue.
}
