/*
 * Runnable that, while holding the controller's monitor, sends a certificate-signing-request
 * command through the connection stored for one zone, and does nothing when that zone has no
 * connection.
 */
package com.solrovia.playfi.sdk.controller;

final class AlexaCertificateTask implements Runnable {
    final PlayFiController controller;
    final int zoneIndex;

    AlexaCertificateTask(PlayFiController playFiController, int zoneIndex) {
        this.controller = playFiController;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST, 0, null);
            }
        }
    }
}
