/*
 * Runnable that sends one update request naming a list of device ids and an update source through
 * the connection of zone 0, which is fixed in a field rather than passed in, under the
 * controller's monitor; nothing is sent when zone 0 has no connection.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

final class UpdateDeviceTask implements Runnable {
    final String updateSource;
    final ArrayList deviceIds;
    final PlayFiController controller;
    final int zoneIndex = 0;

    UpdateDeviceTask(PlayFiController playFiController, ArrayList deviceIds, String updateSource) {
        this.controller = playFiController;
        this.deviceIds = deviceIds;
        this.updateSource = updateSource;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.UPDATE_THE_DEVICE_REQUEST, 2, this.deviceIds, this.updateSource);
            }
        }
    }
}
