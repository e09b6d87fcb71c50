/*
 * Runnable that sends the start-audio-redistribution command, with an enable flag as its single
 * string argument, through one zone's connection while holding the controller's monitor; nothing
 * is sent when that zone has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class AudioRedistributionTask implements Runnable {
    final boolean enable;
    final PlayFiController controller;
    final int zoneIndex;

    AudioRedistributionTask(PlayFiController playFiController, int zoneIndex, boolean enable) {
        this.controller = playFiController;
        this.zoneIndex = zoneIndex;
        this.enable = enable;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                // The flag travels as text: true becomes "1" and false stays "0", the only two
                // values this task sends.
                String enableFlag = "0";
                if (this.enable) {
                    enableFlag = "1";
                }
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.START_AUDIO_REDISTRIBUTION_REQUEST, 1, null, enableFlag);
            }
        }
    }
}
