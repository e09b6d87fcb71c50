/*
 * Keeps a controller, a session listener and a state string; run has an empty body, so executing
 * it notifies nobody and changes nothing.
 */
package com.solrovia.playfi.sdk.controller;

final class SessionStateTask implements Runnable {
    final PlayFiSessionListener listener;
    final String state;
    final PlayFiController controller;

    SessionStateTask(PlayFiController playFiController, PlayFiSessionListener playFiSessionListener, String state) {
        this.controller = playFiController;
        this.listener = playFiSessionListener;
        this.state = state;
    }

    @Override
    public final void run() {
    }
}
