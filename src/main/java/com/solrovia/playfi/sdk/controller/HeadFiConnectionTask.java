package com.solrovia.playfi.sdk.controller;

import java.util.List;

final class HeadFiConnectionTask implements Runnable {
    final String deviceIp;
    final List connectDeviceIds;
    final List disconnectDeviceIds;
    final PlayFiController controller;

    /**
     * The argument order is disconnect list, IP, connect list. Swapping the two lists inverts the
     * operation.
     */
    HeadFiConnectionTask(PlayFiController playFiController, List disconnectDeviceIds, String deviceIp, List connectDeviceIds) {
        this.controller = playFiController;
        this.disconnectDeviceIds = disconnectDeviceIds;
        this.deviceIp = deviceIp;
        this.connectDeviceIds = connectDeviceIds;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SSLSocketJNI sSLSocketJNI = new SSLSocketJNI();
        // All disconnects finish before any connect starts. Each device gets its own result, and
        // one failure does not stop the loop.
        for (String str : (List<String>) this.disconnectDeviceIds) {
            this.controller.notifyResult(sSLSocketJNI.headFiDisconnectRequestNegotiation(this.deviceIp, str, this.controller.qosEnabled, 20) ? PlayFiErrorCodes.HEADFI_DISCONNECT_SUCCESS : PlayFiErrorCodes.HEADFI_DISCONNECT_FAILURE, str);
        }
        for (String str2 : (List<String>) this.connectDeviceIds) {
            this.controller.notifyResult(sSLSocketJNI.headFiConnectRequestNegotiation(this.deviceIp, str2, "", this.controller.qosEnabled, 20) ? PlayFiErrorCodes.HEADFI_CONNECT_SUCCESS : PlayFiErrorCodes.HEADFI_CONNECT_FAILURE, str2);
        }
    }
}
