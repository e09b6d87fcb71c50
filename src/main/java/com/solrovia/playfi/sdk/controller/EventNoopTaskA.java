/*
 * Holds a controller, an event listener and a device list; run has an empty body, so running the
 * task notifies no one and changes nothing.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

final class EventNoopTaskA implements Runnable {
    final PlayFiEventListener listener;
    final List devices;
    final PlayFiController controller;

    EventNoopTaskA(PlayFiController playFiController, PlayFiEventListener playFiEventListener, List devices) {
        this.controller = playFiController;
        this.listener = playFiEventListener;
        this.devices = devices;
    }

    @Override
    public final void run() {
    }
}
