/*
 * Runnable that sends a cancel negotiation tagged "remoteclose" to a device IP, with this host's
 * manufacturer and model, and reports REMOTE_CLOSE_SUCCESS or REMOTE_CLOSE_FAILURE for the given
 * device id; no controller lock is taken.
 */
package com.solrovia.playfi.sdk.controller;

final class NegotiateCancelTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;

    NegotiateCancelTask(PlayFiController playFiController, String deviceIp, String deviceId) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        this.controller.notifyResult(new SSLSocketJNI().negotiateCancel(this.deviceIp, DeviceInfoUtils.getManufacturer(), DeviceInfoUtils.getModel(), "", "remoteclose", "", this.controller.qosEnabled, 20) ? PlayFiErrorCodes.REMOTE_CLOSE_SUCCESS : PlayFiErrorCodes.REMOTE_CLOSE_FAILURE, this.deviceId);
    }
}
