/*
 * States reported through PlayFiStateCallbackInterface.stateChanged, covering discovery, pairing,
 * network, volume, power and link events.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * PlayFi state constants.
 */
public enum PlayFiStateChangedEnum {
    FOUND_DEVICES,
    STATE_PAIRED,
    STATE_UNPAIRED,
    /**
     * WifiConnectionMonitor sends this through notifyStateChanged once for each of zones 0 to 3.
     */
    NETWORK_HAS_CHANGED,
    RSSI_HAS_CHANGED,
    LINK_ATTEMPT_COMPLETE,
    UNLINK_ATTEMPT_COMPLETE,
    MANUAL_VOLUME_CHANGE,
    POWER_OFF,
    TAKEN_OVER,
    AUXIN_PLUGGED_IN,
    AUXIN_REMOVED,
    COMMUNICATION_LOST,
    RECONNECT_STARTED,
    LINKED_DEVICE_TAKE_OVER,
    SET_DEVICE_NAME,

    /**
     * Each constant from here to the end is deprecated; new code should use only the constants
     * above.
     */
    @Deprecated
    VOLUME_REQUEST_SENT,

    @Deprecated
    STATE_REDISTRIBUTION_START_SUCCEED,

    @Deprecated
    STATE_REDISTRIBUTION_START_FAILED,

    @Deprecated
    STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED,

    @Deprecated
    STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED,

    @Deprecated
    REDISTRIBUTION_STOPPED,

    @Deprecated
    TAKEN_OVER_MCU,

    @Deprecated
    STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED,

    @Deprecated
    STATE_REAR_CHANNEL_CONNECT_SUCCEED,

    @Deprecated
    STATE_REAR_CHANNEL_CONNECT_FAILED,

    @Deprecated
    STATE_REAR_CHANNEL_DELETE_SUCCEED,

    @Deprecated
    STATE_REAR_CHANNEL_DELETE_FAILED
}
