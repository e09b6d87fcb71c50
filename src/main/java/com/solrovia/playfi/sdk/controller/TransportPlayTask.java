/*
 * Runnable that sends a play transport command to a device IP through the controller's
 * sendTransportControl and reports PLAY_SUCCESS or PLAY_FAILURE for the device id from the boolean
 * it returns.
 */
package com.solrovia.playfi.sdk.controller;

final class TransportPlayTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;

    TransportPlayTask(PlayFiController playFiController, String deviceIp, String deviceId) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        this.controller.notifyResult(this.controller.sendTransportControl(this.deviceIp, TransportControlCommand.TRANSPORT_CONTROL_PLAY_REQUEST) ? PlayFiErrorCodes.PLAY_SUCCESS : PlayFiErrorCodes.PLAY_FAILURE, this.deviceId);
    }
}
