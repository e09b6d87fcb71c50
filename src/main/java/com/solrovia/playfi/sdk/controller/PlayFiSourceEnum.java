package com.solrovia.playfi.sdk.controller;

/**
 * Source options available on PlayFi device.
 */
@Deprecated
public enum PlayFiSourceEnum {
    /**
     * Ordinals follow declaration order, so reordering changes every later ordinal.
     */
    LINE_IN,    // Line in
    PLAY_FI,    // PlayFi music content
    CRITICAL_LISTENING,    // Critical listening
    UPDATE,    // Update
    REAR_CHANNEL,    // Rear channel
    TV_MULTIROOM,    // TV Multiroom
}
