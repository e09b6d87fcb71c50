/*
 * Captures a controller, a state listener, a multi-channel device and a device id; run has an
 * empty body, so executing this task calls no listener and changes no state.
 */
package com.solrovia.playfi.sdk.controller;

final class StateListenerTask implements Runnable {
    final MultiChannelDevice multiChannelDevice;
    final PlayFiStateListener listener;
    final String deviceId;
    final PlayFiController controller;

    StateListenerTask(PlayFiController playFiController, PlayFiStateListener playFiStateListener, MultiChannelDevice multiChannelDevice, String deviceId) {
        this.controller = playFiController;
        this.listener = playFiStateListener;
        this.multiChannelDevice = multiChannelDevice;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
    }
}
