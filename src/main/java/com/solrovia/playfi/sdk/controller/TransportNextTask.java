/*
 * Runnable that sends a next-track transport command to a device IP through the controller's
 * sendTransportControl and reports NEXT_SUCCESS or NEXT_FAILURE for the device id from the boolean
 * it returns.
 */
package com.solrovia.playfi.sdk.controller;

final class TransportNextTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;

    TransportNextTask(PlayFiController playFiController, String deviceIp, String deviceId) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        this.controller.notifyResult(this.controller.sendTransportControl(this.deviceIp, TransportControlCommand.TRANSPORT_CONTROL_NEXT_REQUEST) ? PlayFiErrorCodes.NEXT_SUCCESS : PlayFiErrorCodes.NEXT_FAILURE, this.deviceId);
    }
}
