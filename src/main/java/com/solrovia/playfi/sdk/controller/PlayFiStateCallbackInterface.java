/*
 * Callback taking the new state, a device id and a zone.
 */
package com.solrovia.playfi.sdk.controller;

public interface PlayFiStateCallbackInterface {
    void stateChanged(PlayFiStateChangedEnum state, String deviceId, PlayFiActivityConstants.PlayFiZoneEnum zone);
}
