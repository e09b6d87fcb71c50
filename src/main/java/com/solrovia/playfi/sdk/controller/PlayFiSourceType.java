package com.solrovia.playfi.sdk.controller;

/**
 * PlayFiSourceType enumerates valid source types for a PlayFiDevice.
 *
 */
@Deprecated
public enum PlayFiSourceType {

    SPOTIFY("Spotify"),

    BLUETOOTH("Bluetooth"),

    LINE_IN_ACTIVE("Line In Active"),
    LINE_IN_PAIRED("Line In Paired"),

    /**
     * The only constant whose display name is empty.
     */
    EXTERNAL_SOURCE(""),
    IDLE("Idle"),
    PAIRED("Paired"),
    LINKED("Linked"),
    IN_UPDATE("InUpdate"),
    REAR_CHANNEL_ACTIVE("RearChannelActive"),
    REAR_CHANNEL_PAIRED("RearChannelPaired"),
    TV_MULTIROOM_ACTIVE("TvMultiroomActive");

    String displayName;

    /**
     * Each constant is a single shared instance, so setting active is seen by every user of that
     * constant.
     */
    boolean active = false;

    /**
     * Set by NetworkedDevice.getState on the shared constant, like active.
     */
    String sourceName;
    boolean connectedOverAuxiliary;

    PlayFiSourceType(String name) {
        displayName = name;
    }
}
