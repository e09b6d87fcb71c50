/*
 * Captures a controller, a device listener, a multi-channel device and a device id; run has an
 * empty body, so executing this task calls no listener and changes no state.
 */
package com.solrovia.playfi.sdk.controller;

final class DeviceListenerTask implements Runnable {
    final MultiChannelDevice multiChannelDevice;
    final PlayFiDeviceListener listener;
    final String deviceId;
    final PlayFiController controller;

    DeviceListenerTask(PlayFiController playFiController, PlayFiDeviceListener playFiDeviceListener, MultiChannelDevice multiChannelDevice, String deviceId) {
        this.controller = playFiController;
        this.listener = playFiDeviceListener;
        this.multiChannelDevice = multiChannelDevice;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
    }
}
