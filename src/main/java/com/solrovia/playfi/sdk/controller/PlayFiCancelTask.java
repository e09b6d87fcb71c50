/*
 * Runnable that sends a cancel negotiation tagged "playfi" to one device IP with this host's
 * manufacturer and model, discarding the returned result without notifying anyone.
 */
package com.solrovia.playfi.sdk.controller;

final class PlayFiCancelTask implements Runnable {
    final String deviceIp;
    final PlayFiController controller;

    PlayFiCancelTask(PlayFiController playFiController, String deviceIp) {
        this.controller = playFiController;
        this.deviceIp = deviceIp;
    }

    @Override
    public final void run() {
        new SSLSocketJNI().negotiateCancel(this.deviceIp, DeviceInfoUtils.getManufacturer(), DeviceInfoUtils.getModel(), "", "playfi", "", this.controller.qosEnabled, 20);
    }
}
