/*
 * Runnable that sends the given repeat-mode string, unchecked, as a repeat-mode-update request
 * through one zone's connection while holding the controller's monitor, and does nothing when that
 * zone has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class RepeatModeUpdateTask implements Runnable {
    final String repeatMode;
    final PlayFiController controller;
    final int zoneIndex;

    RepeatModeUpdateTask(PlayFiController playFiController, int zoneIndex, String repeatMode) {
        this.controller = playFiController;
        this.zoneIndex = zoneIndex;
        this.repeatMode = repeatMode;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.REPEAT_MODE_UPDATE_REQUEST, 0, null, this.repeatMode);
            }
        }
    }
}
