/*
 * Runnable that, under the controller's monitor, sends a rear-channel delete request through the
 * connection of the zone resolved from the rear-channel zone constant, doing nothing if that zone
 * has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class RearChannelDeleteTask implements Runnable {
    final PlayFiController controller;

    RearChannelDeleteTask(PlayFiController playFiController) {
        this.controller = playFiController;
    }

    @Override
    public final void run() {
        int zoneIndex = PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE);
        synchronized (this.controller) {
            if (this.controller.zoneConnections[zoneIndex] != null) {
                this.controller.zoneConnections[zoneIndex].sendCommand(GatewayCommandType.REAR_CHANNEL_DELETE_REQUEST, 0, null);
            }
        }
    }
}
