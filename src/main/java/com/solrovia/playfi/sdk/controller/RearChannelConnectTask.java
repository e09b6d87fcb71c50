/*
 * Runnable that asks the rear-channel zone's connection to link a source device with left and
 * right rear devices, sending the three id and IP pairs as one gateway command while holding the
 * controller's monitor; nothing is sent when that zone has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class RearChannelConnectTask implements Runnable {
    final String sourceDeviceId;
    final String sourceIp;
    final String leftDeviceId;
    final String leftIp;
    final String rightDeviceId;
    final String rightIp;
    final PlayFiController controller;

    RearChannelConnectTask(PlayFiController playFiController, String sourceDeviceId, String sourceIp, String leftDeviceId, String leftIp, String rightDeviceId, String rightIp) {
        this.controller = playFiController;
        this.sourceDeviceId = sourceDeviceId;
        this.sourceIp = sourceIp;
        this.leftDeviceId = leftDeviceId;
        this.leftIp = leftIp;
        this.rightDeviceId = rightDeviceId;
        this.rightIp = rightIp;
    }

    @Override
    public final void run() {
        // The zone index comes from the rear-channel zone constant rather than a caller argument
        // and is resolved before the lock is taken.
        int zoneIndex = PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE);
        synchronized (this.controller) {
            if (this.controller.zoneConnections[zoneIndex] != null) {
                // Arguments go in source, left, right order, each id followed by its IP.
                this.controller.zoneConnections[zoneIndex].sendCommand(GatewayCommandType.REAR_CHANNEL_CONNECT_REQUEST, 0, null, this.sourceDeviceId, this.sourceIp, this.leftDeviceId, this.leftIp, this.rightDeviceId, this.rightIp);
            }
        }
    }
}
