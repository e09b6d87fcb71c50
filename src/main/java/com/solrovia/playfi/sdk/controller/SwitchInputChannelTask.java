/*
 * Runnable that sends a switch-input-channel request carrying one content object id through the
 * connection of a caller-chosen zone, under the controller's monitor, and skips the send when that
 * zone has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class SwitchInputChannelTask implements Runnable {
    final String contentObjectId;
    final PlayFiController controller;
    final int zoneIndex;

    SwitchInputChannelTask(PlayFiController playFiController, int zoneIndex, String contentObjectId) {
        this.controller = playFiController;
        this.zoneIndex = zoneIndex;
        this.contentObjectId = contentObjectId;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.SWITCH_INPUT_CHANNEL_REQUEST, 1, null, this.contentObjectId);
            }
        }
    }
}
