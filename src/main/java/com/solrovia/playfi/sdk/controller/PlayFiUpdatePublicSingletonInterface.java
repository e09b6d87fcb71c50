/*
 * Update status hooks: an overall status, and device name or id updates.
 */
package com.solrovia.playfi.sdk.controller;

public interface PlayFiUpdatePublicSingletonInterface {
    void setDeviceUpdateStatus();
    void setUpdateStatusListItem(String deviceName, String status);
    void setRestartRespondedDevices(String deviceId);
    void setDeviceUpdateRecoveryResponseMessageReceived(String deviceId, String status);
}
