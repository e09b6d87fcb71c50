/*
 * Runnable that, against one device IP, first sends a HeadFi disconnect request for each id in one
 * list and then a connect request for each id in another, reporting every outcome through
 * notifyResult under that id. It takes no controller lock.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

final class HeadFiConnectionTask implements Runnable {
    final String deviceIp;
    final List connectDeviceIds;
    final List disconnectDeviceIds;
    final PlayFiController controller;

    HeadFiConnectionTask(PlayFiController playFiController, List disconnectDeviceIds, String deviceIp, List connectDeviceIds) {
        this.controller = playFiController;
        this.disconnectDeviceIds = disconnectDeviceIds;
        this.deviceIp = deviceIp;
        this.connectDeviceIds = connectDeviceIds;
    }

    @Override
    public final void run() {
        // One SSLSocketJNI instance serves every request, each sent in turn on the running thread;
        // an empty list simply skips its loop.
        SSLSocketJNI jni = new SSLSocketJNI();
        for (String disconnectDeviceId : (List<String>) this.disconnectDeviceIds) {
            this.controller.notifyResult(jni.headFiDisconnectRequestNegotiation(this.deviceIp, disconnectDeviceId, this.controller.qosEnabled, 20) ? PlayFiErrorCodes.HEADFI_DISCONNECT_SUCCESS : PlayFiErrorCodes.HEADFI_DISCONNECT_FAILURE, disconnectDeviceId);
        }
        // Connects start only after all disconnects finish, and a failed request is reported but
        // does not stop the remaining ones.
        for (String connectDeviceId : (List<String>) this.connectDeviceIds) {
            this.controller.notifyResult(jni.headFiConnectRequestNegotiation(this.deviceIp, connectDeviceId, "", this.controller.qosEnabled, 20) ? PlayFiErrorCodes.HEADFI_CONNECT_SUCCESS : PlayFiErrorCodes.HEADFI_CONNECT_FAILURE, connectDeviceId);
        }
    }
}
