/*
 * Runnable that sends a previous-track transport command to a device IP through the controller's
 * sendTransportControl and reports PREVIOUS_SUCCESS or PREVIOUS_FAILURE for the device id from the
 * boolean it returns; no lock is taken.
 */
package com.solrovia.playfi.sdk.controller;

final class TransportPreviousTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;

    TransportPreviousTask(PlayFiController playFiController, String deviceIp, String deviceId) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        this.controller.notifyResult(this.controller.sendTransportControl(this.deviceIp, TransportControlCommand.TRANSPORT_CONTROL_PREVIOUS_REQUEST) ? PlayFiErrorCodes.PREVIOUS_SUCCESS : PlayFiErrorCodes.PREVIOUS_FAILURE, this.deviceId);
    }
}
