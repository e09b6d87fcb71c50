package com.solrovia.playfi.sdk.controller;

/**
 * ShuffleModeUpdateTask is an implementation of the Runnable interface. It sends a shuffle mode update
 * request through the command thread held in the given slot, if there is one.
 *
 */
final class ShuffleModeUpdateTask implements Runnable {

    final PlayFiController controller;
    final int index;
    final String shuffleMode;

    ShuffleModeUpdateTask(PlayFiController controller, final int index, final String shuffleMode) {
        this.controller = controller;
        this.index = index;
        this.shuffleMode = shuffleMode;
    }

    @Override
    public final void run() {
        // The controller lock spans both the null check and the send, so code that also locks the
        // controller cannot empty this slot in between.
        synchronized (controller) {
            if (controller.zoneConnections[index] != null) {
                controller.zoneConnections[index].sendCommand(GatewayCommandType.SHUFFLE_MODE_UPDATE_REQUEST, 0,
                        null, shuffleMode);
            }
        }
    }
}
