/*
 * Polls one zone's pairing state once per second on its own thread and drives reconnection when
 * the connection drops. In normal mode it checks for a lost primary speaker or a Wi-Fi change; on
 * such a loss it either switches to waiting mode (speaker migration enabled and Wi-Fi on) or
 * reports the loss and clears the reconnect state. In waiting mode it makes one repair attempt
 * (unpair, then pairZone on a new thread) and counts ticks, resetting everything after about 25
 * ticks without pairing. The loop runs until stopReconnecting clears the volatile flag or an
 * exception escapes, and the attempting-to-reconnect flag is cleared on exit.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * This is a runnable thread that can be started to continually check if a WiFi connection has been established.
 */
final class ZoneReconnectionThread extends Thread {

    /** Whether the thread is to keep running; stopReconnecting clears it, even before run starts. */
    private volatile boolean running = true;

    private PlayFiControllerSDK controllerSdk = PlayFiControllerSDK.getInstance();
    /**
     * Chooses between the two loop modes: true means a loss was seen and the thread is polling for
     * pairing to return.
     */
    private boolean waitingForReconnect = false;
    /**
     * Limits each waiting episode to a single unpair/pairZone attempt; cleared when pairing
     * returns or the state is reset.
     */
    private boolean pairingAttempted = false;
    /**
     * Set in waiting mode when pairing comes back; the next normal-mode tick consumes it to call
     * onZoneReconnected and updateZoneInfo once.
     */
    private boolean wasPaired = false;

    /**
     * Counts one-second waiting-mode ticks; 25 is the give-up threshold in both unpaired branches.
     */
    private int reconnectCounter = 0;


    /**
     * The id of the zone watched by this thread.
     */
    private int zoneId;
    /**
     * The zone watched by this thread.
     */
    private PlayFiActivityConstants.PlayFiZoneEnum zoneEnum;

    /**
     * Creates a reconnection thread for the given zone.
     */
    ZoneReconnectionThread(int zoneId) {
        // Resolved once here so each weArePaired check in run uses the same zone.
        this.zoneEnum = PlayFiControllerSDK.getInstance().intToZoneEnum(zoneId);
        this.zoneId = zoneId;
    }

    /**
     * Resets all booleans and counters to their starting values, so that the thread can check the connection state
     * later.
     */
    private void resetReconnectState() {
        // Returns the thread to normal mode and also clears the controller's lost flag for the
        // zone, so a later loss starts a fresh episode.
        waitingForReconnect = false;
        pairingAttempted = false;
        PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
        PlayFiController.getInstance().clearReconnectState(zoneId);
        PlayFiController.getInstance().refreshZoneStatus(zoneId);
        reconnectCounter = 0;
        PlayFiController.getInstance().setZoneLost(zoneId, false);
    }

    /**
     * Stops the thread from running.
     */
    final void stopReconnecting() {
        new StringBuilder("ReconnectionThread").append(zoneId);
        // The loop sees this only at its next check, so a running sleep (up to 5 s, 12 s or 1 s)
        // finishes first.
        running = false;
        PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
    }

    @Override
    public final void run() {
        new StringBuilder("ReconnectionThread").append(zoneId);
        try{
            while (running) {
                if (waitingForReconnect) {
                    new StringBuilder("ReconnectionThread").append(zoneId);
                    new StringBuilder("mbCurrentlyAttemptingToReEstablishCommunications - mCurrentReconnectCounter == ").append(reconnectCounter);
                    PlayFiController.getInstance().setAttemptingToReconnect(true, zoneId);
                    // Still unpaired: give up, try pairing once, or keep waiting, depending on the
                    // attempt flag and the tick count.
                    if (!controllerSdk.weArePaired(zoneEnum)) {
                        // There is no connection
                        if(pairingAttempted) {
                            if (reconnectCounter >= 25) {
                                new StringBuilder("ReconnectionThread").append(zoneId);
                                resetReconnectState();
                            }

                        }
                        else if (!pairingAttempted && hasPlayFiDevices() && PlayFiController.getInstance().shouldReconnect(zoneId)) {
                            // We have not attempted to pair, and we should be paired again.
                            pairingAttempted = true;
                            // The zone is unpaired before pairZone runs, and pairZone runs on a
                            // separate thread so this polling loop is not blocked.
                            PlayFiController.getInstance().setZoneState(ControllerStates.PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE, zoneId);
                            PlayFiController.getInstance().resetPairingState();
                            PlayFiController.getInstance().unpair(zoneId, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayFiController.getInstance().pairZone(zoneId);
                                }
                            }).start();
                            PlayFiController.getInstance().setAttemptingToReconnect(true, zoneId);

                            new StringBuilder("ReconnectionThread").append(zoneId);
                            // Restarts the count at the attempt; the increment below makes it 1 on
                            // this same tick.
                            reconnectCounter = 0;
                        }
                        else {
                            // Reached when no devices are known or the controller says not to
                            // reconnect; the thread keeps flagging the attempt until 25 ticks
                            // pass.
                            if (reconnectCounter < 25) {
                                new StringBuilder("ReconnectionThread").append(zoneId);
                                PlayFiController.getInstance().setAttemptingToReconnect(true, zoneId);
                            } else {
                                new StringBuilder("ReconnectionThread").append(zoneId);
                                new StringBuilder("ReconnectionThread").append(zoneId);
                                new StringBuilder("mControllerSdk.numberOfPairedZones(): ").append(controllerSdk.numberOfPairedZones());
                                resetReconnectState();
                            }
                        }
                    } else {

                        // Pairing is back: leave waiting mode and let the normal branch announce
                        // the reconnection.
                        waitingForReconnect = false;
                        pairingAttempted = false;
                        wasPaired = true;
                        reconnectCounter = 0;
                    }
                    // Runs on every waiting tick, even right after a reset to 0, so a later
                    // waiting episode can start counting from 1.
                    reconnectCounter++;
                } else {
                    if (controllerSdk.weArePaired(zoneEnum)) {
                        // && binds tighter than ||, so this reads wasPaired || (refreshRequested
                        // && refreshReady).
                        if (wasPaired || PlayFiController.getInstance().refreshRequested && PlayFiController.getInstance().refreshReady) {
                            PlayFiController.getInstance().onZoneReconnected(zoneId);
                            wasPaired = false;
                            PlayFiController.getInstance().updateZoneInfo(zoneId);
                            // Both controller flags are cleared so a refresh request triggers the
                            // callbacks only once.
                            PlayFiController.getInstance().refreshRequested = false;
                            PlayFiController.getInstance().refreshReady = false;
                        }
                        ConnectionLossType connectionLossType = PlayFiController.getInstance().checkPrimarySpeaker(true, zoneId);
                        if (ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST == connectionLossType || ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionLossType) {
                            // do something about it, if we are currently paired then look to see if we want to migrate
                            new StringBuilder("ReconnectionThread").append(zoneId);
                            new StringBuilder("Speaker Status - Lost! Status: ").append(connectionLossType);
                            if (ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionLossType) {
                                new StringBuilder("ReconnectionThread").append(zoneId);
                                try {
                                    // Pauses 5 seconds on a Wi-Fi or access-point change before
                                    // the migration decision below.
                                    sleep(1 * 1000 * 5);
                                } catch (InterruptedException e) {
                                    new StringBuilder("PlayFiActivity - Thread Interrupted -3 ").append(e);
                                }
                            }
                            // Migration needs both the per-zone switch (indexed by zoneId) and the
                            // controller-wide permission.
                            if (PlayFiController.getInstance().speakerMigrationEnabled[zoneId] && PlayFiController.getInstance().speakerMigrationAllowed) {
                                // Speaker migration time
                                if (controllerSdk.wifiIsEnabled()) {
                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    // Switches to waiting mode; the pairing check starts on the
                                    // first tick after the 12-second sleep below.
                                    waitingForReconnect = true;
                                    // Start looking for a response
                                    PlayFiController.getInstance().setAttemptingToReconnect(true, zoneId);
                                    PlayFiController.getInstance().notifyConnectionLost(zoneId, false);
                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    new StringBuilder("mControllerSdk.numberOfPairedZones(): ").append(controllerSdk.numberOfPairedZones());

                                    // Discovery is restarted only when no zone at all is paired.
                                    if (controllerSdk.numberOfPairedZones() == 0) {
                                        new StringBuilder("ReconnectionThread").append(zoneId);
                                        controllerSdk.startSearchingForPlayFiDevices();
                                    }
                                    try {
                                        new StringBuilder("ReconnectionThread").append(zoneId);
                                        sleep(1 * 1000 * 12);
                                    } catch (InterruptedException e) {
                                        new StringBuilder("PlayFiActivity - Thread Interrupted -2 ").append(e);
                                    }
                                } else {

                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    // With Wi-Fi off there is nothing to wait for, so the loss is
                                    // reported with true and the state is cleared at once.
                                    PlayFiController.getInstance().notifyConnectionLost(zoneId, true);

                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    controllerSdk.stopSearchingForPlayFiDevices();
                                    waitingForReconnect = false;
                                    PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
                                    PlayFiController.getInstance().clearReconnectState(zoneId);
                                    PlayFiController.getInstance().refreshZoneStatus(zoneId);

                                    reconnectCounter = 0;
                                }
                            } else {
                                // We are not talking to anything use normal reconnect attempt
                                if (controllerSdk.wifiIsEnabled()) {
                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    PlayFiController.getInstance().notifyConnectionLost(zoneId, true);

                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    new StringBuilder("mControllerSdk.numberOfPairedZones(): ").append(controllerSdk.numberOfPairedZones());
                                    if (controllerSdk.numberOfPairedZones() == 0) {
                                        new StringBuilder("ReconnectionThread").append(zoneId);
                                        controllerSdk.startSearchingForPlayFiDevices();
                                    }
                                } else {
                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    PlayFiController.getInstance().notifyConnectionLost(zoneId, true);
                                    new StringBuilder("ReconnectionThread").append(zoneId);
                                    controllerSdk.stopSearchingForPlayFiDevices();
                                }

                                // Both Wi-Fi cases end here: normal mode resumes without a repair
                                // attempt.
                                waitingForReconnect = false;
                                PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
                                PlayFiController.getInstance().clearReconnectState(zoneId);
                                PlayFiController.getInstance().refreshZoneStatus(zoneId);
                                reconnectCounter = 0;
                            }
                        } else {
                            // Paired with no loss detected: keep the zone out of the reconnecting
                            // state.
                            waitingForReconnect = false;
                            PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
                            reconnectCounter = 0;
                        }
                    } else {
                        // Not paired and not waiting: no loss is handled here, only the flags are
                        // kept cleared.
                        waitingForReconnect = false;
                        PlayFiController.getInstance().setAttemptingToReconnect(false, zoneId);
                        reconnectCounter = 0;
                    }
                }
                try {
                    // One tick per second; an interrupt only cuts this sleep short, and the loop
                    // continues while running is set.
                    sleep(1000L);
                } catch(InterruptedException e) {
                    new StringBuilder("ReconnectionThread").append(zoneId);
                }
            }
        } catch(Exception someException) {
            new StringBuilder("ReconnectionThread").append(zoneId);
        }
        // Reached after stopReconnecting or any exception thrown in the loop, so the zone is never
        // left flagged as reconnecting.
        running = false;
        PlayFiController.getInstance().setAttemptingToReconnect(false,zoneId);
    }

    /**
     * Whether any PlayFi devices are currently known.
     */
    private boolean hasPlayFiDevices() {
        // A null or empty list counts as no devices, which blocks the pairing attempt.
        final List<PlayFiDevice> listOfPlayFiDevices = controllerSdk.getListOfPlayFiDevices();
        return listOfPlayFiDevices != null && listOfPlayFiDevices.size() > 0;
    }
}
