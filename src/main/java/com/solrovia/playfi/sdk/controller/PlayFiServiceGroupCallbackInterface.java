package com.solrovia.playfi.sdk.controller;

/**
 * Callback for service group changes.
 */
@Deprecated
public interface PlayFiServiceGroupCallbackInterface {
    /**
     * Called with the PlayFiServiceType of a service group change.
     */
    void onServiceGroupChanged(PlayFiServiceGroup.PlayFiServiceType serviceType);
}
