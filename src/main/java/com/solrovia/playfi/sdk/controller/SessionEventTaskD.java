/*
 * Holds a controller, a session listener, a device list and an event type string; run contains no
 * statements, so executing this task notifies nobody and changes no state.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

final class SessionEventTaskD implements Runnable {
    final PlayFiSessionListener listener;
    final List devices;
    final String eventType;
    final PlayFiController controller;

    SessionEventTaskD(PlayFiController playFiController, PlayFiSessionListener playFiSessionListener, List devices, String eventType) {
        this.controller = playFiController;
        this.listener = playFiSessionListener;
        this.devices = devices;
        this.eventType = eventType;
    }

    @Override
    public final void run() {
    }
}
