/*
 * Stores a controller, a group listener, a device id and a state string; its run method is empty,
 * so executing it calls no listener and alters no state.
 */
package com.solrovia.playfi.sdk.controller;

final class GroupEventTask implements Runnable {
    final PlayFiGroupListener2 listener;
    final String deviceId;
    final String state;
    final PlayFiController controller;

    GroupEventTask(PlayFiController playFiController, PlayFiGroupListener2 playFiGroupListener2, String deviceId, String state) {
        this.controller = playFiController;
        this.listener = playFiGroupListener2;
        this.deviceId = deviceId;
        this.state = state;
    }

    @Override
    public final void run() {
    }
}
