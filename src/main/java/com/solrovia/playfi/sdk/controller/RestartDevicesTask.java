/*
 * Runnable that sends one restart request for a whole list of device ids through the connection of
 * zone 0, under the controller's monitor.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

final class RestartDevicesTask implements Runnable {
    final ArrayList deviceIds;
    final PlayFiController controller;
    /**
     * Fixed at 0 and not set by the constructor, so the caller cannot route restarts through
     * another zone's connection; nothing is sent if zone 0 has none.
     */
    final int zoneIndex = 0;

    RestartDevicesTask(PlayFiController playFiController, ArrayList deviceIds) {
        this.controller = playFiController;
        this.deviceIds = deviceIds;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, 2, this.deviceIds, "");
            }
        }
    }
}
