/*
 * Runnable that changes a device's HeadFi input source and records whether it succeeded in the
 * controller's headFiInputStatus map, which is only touched here while holding headFiLock.
 */
package com.solrovia.playfi.sdk.controller;

final class HeadFiInputSourceTask implements Runnable {
    final String deviceIp;
    final String deviceId;
    final PlayFiController controller;
    final String value;

    HeadFiInputSourceTask(PlayFiController playFiController, String deviceId, String deviceIp, String value) {
        this.controller = playFiController;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.value = value;
    }

    @Override
    public final void run() {
        // Dropping the old entry first means readers see no status for this device while the
        // request is pending.
        synchronized (this.controller.headFiLock) {
            this.controller.headFiInputStatus.remove(this.deviceId);
        }
        // The negotiation runs outside headFiLock so other holders of the lock are not blocked for
        // its duration; notifyResult fires before the new status is stored.
        boolean headFiInputSourceChangeRequestNegotiation = new SSLSocketJNI().headFiInputSourceChangeRequestNegotiation(this.deviceIp, this.deviceId, this.value, this.controller.qosEnabled, 20);
        this.controller.notifyResult(headFiInputSourceChangeRequestNegotiation ? PlayFiErrorCodes.HEADFI_INPUT_SOURCE_SUCCESS : PlayFiErrorCodes.HEADFI_INPUT_SOURCE_FAILURE, this.deviceId);
        synchronized (this.controller.headFiLock) {
            this.controller.headFiInputStatus.put(this.deviceId, headFiInputSourceChangeRequestNegotiation);
        }
    }
}
