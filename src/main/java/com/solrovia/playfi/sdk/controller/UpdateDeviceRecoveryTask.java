/*
 * Runnable that sends a recovery-update request for a single device, with an update source and
 * version, through the connection of zone 0 while holding the controller's monitor.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

final class UpdateDeviceRecoveryTask implements Runnable {
    final String deviceId;
    final String updateSource;
    final String updateVersion;
    final PlayFiController controller;
    final int zoneIndex = 0;

    UpdateDeviceRecoveryTask(PlayFiController playFiController, String deviceId, String updateSource, String updateVersion) {
        this.controller = playFiController;
        this.deviceId = deviceId;
        this.updateSource = updateSource;
        this.updateVersion = updateVersion;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                // The single id is wrapped in a fresh list because the command takes device ids as
                // a list; the list is built only when zone 0 has a connection.
                ArrayList<String> deviceIds = new ArrayList<>();
                deviceIds.add(this.deviceId);
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.UPDATE_THE_DEVICE_RECOVERY_REQUEST, 1, deviceIds, this.updateSource, this.updateVersion);
            }
        }
    }
}
