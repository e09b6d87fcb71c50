/*
 * Runnable that sends a repeat-toggle transport command to a device IP via the controller's
 * sendTransportControl, mapping the boolean it returns to REPEAT_TOGGLE_SUCCESS or
 * REPEAT_TOGGLE_FAILURE for the device id; no lock is taken here.
 */
package com.solrovia.playfi.sdk.controller;

final class RepeatToggleTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;

    RepeatToggleTask(PlayFiController playFiController, String deviceIp, String deviceId) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        this.controller.notifyResult(this.controller.sendTransportControl(this.deviceIp, TransportControlCommand.TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST) ? PlayFiErrorCodes.REPEAT_TOGGLE_SUCCESS : PlayFiErrorCodes.REPEAT_TOGGLE_FAILURE, this.deviceId);
    }
}
