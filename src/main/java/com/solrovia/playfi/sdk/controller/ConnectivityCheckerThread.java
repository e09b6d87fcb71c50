package com.solrovia.playfi.sdk.controller;

/**
 * Class used by the controller to confirm device connectivity status.
 */
final class ConnectivityCheckerThread extends Thread {

    //////////////////////////////////////
    // LOCAL VARIABLES - PRIVATE
    //////////////////////////////////////
    private volatile boolean running = false;
    private final int zone;

    //////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////
    /**
     * Creates a new object that manages connectivity status for a particular device.
     *
     * @param zone the zone to check
     */
    ConnectivityCheckerThread(int zone) {
        this.zone = zone;
    }

    //////////////////////////////////////
    // LOCAL TASKS
    //////////////////////////////////////

    /**
     * Used to stop connectivity checks on the thread.
     */
    final void stopChecking() {
        new StringBuilder("ConnectivityCheckerThread").append(zone);
        running = false;
    }

    @Override
    public final void run() {
        new StringBuilder("ConnectivityCheckerThread").append(zone);
        running = true;
        // Devices that never become paired keep this value, so the loop runs until stopped.
        ConnectionLossType connectionLossType = ConnectionLossType.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;

        while (running) {
            if (PlayFiController.getInstance().isPaired(zone)) {
                // Only paired devices are checked; otherwise the previous result is kept.
                connectionLossType = PlayFiController.getInstance().checkPrimarySpeaker(false, zone);
            }

            if (ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST == connectionLossType || ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionLossType) {
                new StringBuilder("ConnectivityCheckerThread").append(zone);
                PlayFiController.getInstance().handleConnectionLost(zone);
                PlayFiController.getInstance().resetConnection(zone, true);

                // The thread ends after one detected loss; a new thread is needed to check again.
                break;
            }

            try {
                // Polls about once per second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt does not end the loop; only running becoming false or a detected
                // loss does.
                new StringBuilder("ConnectivityCheckerThread").append(zone);
            }
        }

        running = false;
    }
}
