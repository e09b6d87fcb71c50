/*
 * Manages one zone's command channel to its primary speaker over a native SSL socket.
 * pairWithPrimarySpeaker connects and sends the pairing request; run() then polls for one gateway
 * message per pass, about every 100 ms, and dispatches it; sendCommand serializes every outbound
 * message. Each instance shares state with the controller singleton through arrays indexed by
 * threadId, such as zone states, pairing failures and primary addresses. A granted pairing
 * response starts a keep-alive thread. The streaming handshake (metadata request and response,
 * track data requests, data acks) moves through flags held here, and threadKilled stops both
 * loops.
 */
package com.solrovia.playfi.sdk.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.solrovia.playfi.sdk.controller.ControllerStates.PlayFiZoneState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance serves one zone. run() is the receive loop and is meant to run on its own thread,
 * while pairWithPrimarySpeaker, sendCommand, terminate and flagTrackChangeError are called from
 * other threads. The sending and connecting methods are synchronized on this instance, so two
 * outbound messages never interleave on the socket; connectToPrimary is reached from the already
 * synchronized pairWithPrimarySpeaker, which works because Java monitors are reentrant. Most
 * shared data lives in the controller rather than in this object.
 */
final class CommandSslSenderReceiverThread implements Runnable {
    private final String logTag = "sdk.commandsenderreceiver";
    private final String logPrefix = "CommandSSLSenderReceiverThread - ";
    /**
     * Zone index, assigned in the constructor from zoneId. It indexes every per-zone array in the
     * controller (zoneStates, pairingFailed, pairingStartTimes, primaryAddresses,
     * globalVolumeLevels and others) and is passed to each native socket call, so it must stay
     * within the controller's zone array bounds.
     */
    int threadId;
    /**
     * Volatile so that a write made by terminate or terminateWithSource on one thread is seen by
     * the run loop, the keep-alive thread and the connect retry loop. Once it is true, run()
     * leaves its loop and closes the socket, the keep-alive loop ends, and connectToPrimary stops
     * retrying.
     */
    volatile boolean threadKilled;
    PlayFiController controller;
    PlayFiPlayerPublicSingletonInterface playerInterface;
    /**
     * Set by pairWithPrimarySpeaker after the connect attempt. When it is UPDATE, track data
     * requests from the gateway are ignored entirely, so no audio chunks are sent for that
     * session.
     */
    PlayFiSourceEnum source;
    private SSLSocketJNI protocolJni;
    /**
     * Keep-alive thresholds, in milliseconds, checked by keepAliveRunnable against a counter that
     * advances in 250 ms steps. Because the test is strictly greater than, the short interval
     * fires every 1000 ms (250, 500, 750 do not pass, 1000 does) and the long one every 3250 ms.
     */
    private final long shortPollIntervalMs = 750;
    private final long longPollIntervalMs = 3000;
    private final int listenPort = 4100;
    private final boolean sslEnabled = true;
    private Socket remoteServerSocket;
    private BufferedReader bufferedReaderFromServer;
    private DataOutputStream dataOutputStream;
    /**
     * Cleared to false when a granted pairing response arrives; nothing in this class sets it to
     * true.
     */
    boolean pairingInProgress;
    /**
     * Decoded from field 0 of each parsed incoming message and reset to NO_COMMAND after the
     * message is handled. The pairing response case returns before that reset, so PAIRING_RESPONSE
     * stays here until the next message is decoded.
     */
    private GatewayCommandType currentCommand;
    /**
     * Remembers that seek was found unavailable on a previous track data request. On the next
     * request with this flag set, seek is turned back on in the player and the flag is cleared, so
     * seek is re-enabled one chunk after it was first seen as unavailable.
     */
    private boolean seekUnavailable;
    /**
     * Gate for sending TRACK_CHANGED_COMMAND. It starts true, so the first track change needs no
     * prior ack; sending a track change sets it false, and each TRACK_DATA_ACK sent sets it true
     * again. trackChangeErrorFlag or a finished transcode can open the gate while it is false.
     */
    private boolean canSendTrackChangedAfterAck;
    /**
     * Sequence number sent with each TRACK_DATA_ACK and post-incremented, so after a
     * METADATA_RESPONSE resets it to 0 the acks carry "0", "1", "2" and so on.
     */
    private int dataAckCount;
    /**
     * Set by a metadata request or by a seek while the zone is active; the next track data request
     * sends the first chunk of the file and arms secondChunkPending.
     */
    private boolean firstChunkPending;
    /**
     * Armed after the first chunk; the following track data request sends the next chunk (or a
     * zero ack if transcoding is already done) and resumes the player's timer.
     */
    private boolean secondChunkPending;
    /**
     * Set through flagTrackChangeError and cleared whenever a track change is sent, it lets one
     * TRACK_CHANGED_COMMAND through even when no data ack has been sent since the last one.
     */
    private boolean trackChangeErrorFlag;
    /**
     * Armed together with firstChunkPending. The first TRACK_DATA_ACK sent afterwards clears it,
     * tells the player that audio is coming from the speaker and playback started, and moves the
     * zone to PAIRED_CURRENTLY_STREAMING_STATE.
     */
    private boolean playbackStartPending;
    private boolean dataAckSent;
    /**
     * True while run() is executing; it is set false only after the sockets and streams are
     * closed, and both terminate methods wait on it.
     */
    private boolean running;
    /**
     * Running sum of the byte counts reported in TRACK_DATA_ACK messages, reset to 0 whenever a
     * METADATA_RESPONSE is sent.
     */
    private int totalBytesSentToSpeaker;
    /**
     * Same sum as totalBytesSentToSpeaker but reset to 0 when a track change is sent instead of on
     * a metadata response.
     */
    private int bytesSentSinceTrackChange;
    private long trackChangedTimeMillis;
    private final int maxCommandLength;
    /**
     * Native SSL socket to the primary speaker. connectToPrimary creates it and sets it back to
     * null when every attempt fails or an exception is thrown; run() closes and clears it on exit.
     * Each use below tolerates null either by checking it or by catching NullPointerException.
     */
    SSLSocketJNI clientSSLSocket;
    private long creationTimeMillis;
    private String pendingStatusString;
    /**
     * One flag per gateway transport command (next, previous, shuffle, repeat). A worker thread
     * sets its flag while the player action runs, so a repeat of the same request arriving
     * meanwhile is dropped instead of starting a second worker.
     */
    final AtomicBoolean nextTrackPending = new AtomicBoolean(false);
    final AtomicBoolean previousTrackPending = new AtomicBoolean(false);
    final AtomicBoolean shufflePending = new AtomicBoolean(false);
    final AtomicBoolean repeatPending = new AtomicBoolean(false);
    /**
     * True for 800 ms after this class sends a volume request; while it is true, manual volume
     * change messages from the gateway are dropped.
     */
    final AtomicBoolean volumeSuppressed = new AtomicBoolean(false);
    /**
     * Handler bound to the main looper, created in the constructor so the constructing thread
     * needs no looper of its own; it only schedules volumeSuppressionReset.
     */
    private Handler mainHandler;

    /**
     * Keep-alive loop, started on its own thread each time a granted pairing response is handled.
     * Every 250 ms it re-reads the zone state to pick the short or long interval, and once the
     * accumulated time passes that interval it sends a KEEP_ALIVE_PULSE_TO_GATEWAY through
     * sendCommand, which also serializes it with other sends. It ends only when threadKilled
     * becomes true.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public final void run() {
            // Time accumulated since the last pulse or skipped pulse, in milliseconds, advanced by
            // updateInterval each tick.
            int elapsed = 0;
            int updateInterval = 250;

            while (!threadKilled) {
                // Reset to the long interval on every tick, so a change of zone state takes effect
                // on the next 250 ms tick with no other bookkeeping.
                long dataReceiveTimeoutMs = longPollIntervalMs;

                //use a shorter pulse interval while streaming or while the zone is active
                PlayFiZoneState zoneState = controller.zoneStates[threadId];
                // The short interval applies when the zone is in none of the six listed idle,
                // pairing or paused states (for example while currently streaming), or when the
                // controller reports the zone as active even in one of those states.
                if ((zoneState != PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE
                        && zoneState != PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                        && zoneState != PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE
                        && zoneState != PlayFiZoneState.PAIRED_NOT_STREAMING_STATE
                        && zoneState != PlayFiZoneState.PAIRED_STREAMING_PAUSED_STATE
                        && zoneState != PlayFiZoneState.ZONE_NOT_PAIRED) || controller.isZoneActive(threadId)) {
                    dataReceiveTimeoutMs = shortPollIntervalMs;
                }

                try {
                    // An interrupt does not end the loop; the tick is still counted and the loop
                    // continues until threadKilled is set.
                    Thread.sleep(updateInterval);
                } catch (InterruptedException e) {
                    new StringBuilder().append(threadId).append(logPrefix).append("Thread.sleep() failed");
                }
                elapsed += updateInterval;

                // Example: with the short interval of 750, elapsed reaches 1000 on the fourth
                // tick, which passes the test, so a pulse goes out and the counter restarts.
                if (elapsed > dataReceiveTimeoutMs) {
                    //--- Don't ping if we're not currently connected
                    if (clientSSLSocket != null && !clientSSLSocket.isClosed(threadId)) {
                        sendCommand(GatewayCommandType.KEEP_ALIVE_PULSE_TO_GATEWAY, 0, null);
                    }
                    elapsed = 0;
                }
            }
        }
    };

    /**
     * Posted 800 ms after each volume request by suppressManualVolumeBriefly; it runs on the main
     * thread and reopens manual volume handling.
     */
    private Runnable volumeSuppressionReset = new Runnable() {
        @Override
        public final void run() {
            volumeSuppressed.set(false);
        }
    };

    /**
     * Builds a zone's channel without connecting; pairWithPrimarySpeaker must be called before any
     * send can reach the speaker. currentCommand starts as NO_COMMAND and
     * canSendTrackChangedAfterAck starts true, so the first track change needs no earlier ack. The
     * controller is fetched as a singleton, so every instance shares the same zone arrays.
     */
    CommandSslSenderReceiverThread(PlayFiPlayerPublicSingletonInterface singleton, int zoneId) {
        mainHandler = new Handler(Looper.getMainLooper());
        creationTimeMillis = System.currentTimeMillis();
        new StringBuilder().append(threadId).append(logPrefix).append("Contructed mThreadId: ").append(creationTimeMillis);
        protocolJni = new SSLSocketJNI();
        controller = PlayFiController.getInstance();
        threadId = zoneId;
        pendingStatusString = "";
        playerInterface = singleton;
        currentCommand = GatewayCommandType.NO_COMMAND;
        maxCommandLength = 192;
        canSendTrackChangedAfterAck = true;
    }

    /**
     * Opens the SSL connection to the device's address. It marks the device active, stops device
     * searching, then tries to connect; if the first attempt fails within 5000 ms it keeps
     * retrying on the same socket object until one succeeds, 5000 ms have passed since the first
     * try, or the thread is killed. The outcome is recorded in controller.pairingFailed for this
     * zone, and clientSSLSocket is null afterwards if no attempt succeeded.
     */
    private synchronized void connectToPrimary(String deviceId) {
        new StringBuilder().append(threadId).append(logPrefix).append("createTCPClientConnectionToPrimaryWithId(").append(deviceId).append(")");

        // Marks the device as active in the network information before its address is looked up;
        // this happens even when no address is found.
        controller.getNetworkInformation().setActiveDevice(deviceId);
        new StringBuilder().append(threadId).append(logPrefix)
                .append("createTCPClientConnectionToPrimaryWithId( ").append(deviceId).append(" )")
                .append(" - mbCurrentConnectionIsOpenSSL: ").append(true);

        String ipAddressOfTheServerToConnectTo = controller.getNetworkInformation().getAddress(deviceId);
        // With no known address nothing is attempted, pairingFailed is left unchanged and
        // clientSSLSocket keeps whatever value it had.
        if (ipAddressOfTheServerToConnectTo != null) {

            new StringBuilder().append(threadId).append(logPrefix).append("createTCPClientConnectionToPrimaryWithID - stopSearchingForDevices()");
            // Searching is stopped before the first connect attempt, and is not restarted here if
            // every attempt fails.
            controller.stopSearching();

            // Start of the 5000 ms retry window; every failure time below is measured from this
            // point, not from the previous attempt.
            long timeWePressedPairing = System.currentTimeMillis();

            try {

                //--- Open a socket and connect to the gateway
                clientSSLSocket = new SSLSocketJNI();

                new StringBuilder().append(threadId).append(logPrefix).append(" socket number: ").append(threadId)
                        .append(" calling connectSSLSocket( ").append(ipAddressOfTheServerToConnectTo)
                        .append("): tag - ").append(timeWePressedPairing);

                new StringBuilder().append(threadId).append(logPrefix).append("connectSSLSocket non-blocking");

                // The port and buffer size are fixed values here; the QoS value and zone index
                // come from the controller and this instance.
                boolean bSocketReturn = clientSSLSocket.connectSSLSocket(ipAddressOfTheServerToConnectTo, 10109, 32768, false, controller.qosValue, threadId);

                // A terminate that arrived while connecting wins: the method returns without
                // touching pairingFailed and leaves clientSSLSocket set.
                if (threadKilled) {
                    new StringBuilder().append(threadId)
                            .append(logPrefix)
                            .append("connectSSLSocket returned after thread was killed! Bailing out!");
                    return;
                }
                new StringBuilder().append(threadId).append(logPrefix)
                        .append("returned from connectSSLSocket( ").append(ipAddressOfTheServerToConnectTo)
                        .append("): tag - ").append(timeWePressedPairing);
                new StringBuilder().append(threadId).append(logPrefix)
                        .append("connectSSLSocket( ").append(ipAddressOfTheServerToConnectTo)
                        .append(") returned: ").append(bSocketReturn);

                // On success the pairing failure flag is cleared for this zone and the QoS value
                // is applied again as the socket's traffic class.
                if (bSocketReturn) {

                    //--- 1 - There was NO error
                    controller.pairingFailed[threadId] = false;
                    clientSSLSocket.setTrafficClass(controller.qosValue, threadId);
                } else {
                    long whenwePressedButtonTotal = System.currentTimeMillis();
                    //--- This is the total time it has taken to connect
                    long timeItTookForPairingToFail = whenwePressedButtonTotal - timeWePressedPairing;

                    // Example: if the first attempt fails after 1200 ms, the retry loop runs; if
                    // it fails only after 6000 ms, the else branch below records the failure
                    // without retrying.
                    if (!threadKilled && timeItTookForPairingToFail <= 5000) {
                        //--- keep retrying while we are still within 5 seconds of the first attempt
                        new StringBuilder().append(threadId)
                                .append(logPrefix)
                                .append("timeItTookForPairingToFail was within 5 seconds, we will retry creating the connection!");
                        boolean bTryAgainSocketReturn;
                        // Each pass calls connectSSLSocket on the same object again. On failure
                        // the elapsed time is re-measured; the loop exits on success, once more
                        // than 5000 ms have passed, or when threadKilled turns true. Example:
                        // attempts failing every 2000 ms end after the failure at 6000 ms.
                        do {
                            new StringBuilder().append(threadId)
                                    .append(logPrefix)
                                    .append("calling connectSSLSocket( ")
                                    .append(ipAddressOfTheServerToConnectTo).append(") [retry]: tag - ")
                                    .append(timeWePressedPairing);

                            new StringBuilder().append(threadId)
                                    .append(logPrefix)
                                    .append("connectSSLSocket non-blocking (retry)");

                            bTryAgainSocketReturn = clientSSLSocket.connectSSLSocket(ipAddressOfTheServerToConnectTo,
                                    10109,
                                    32768,
                                    false,
                                    controller.qosValue,
                                    threadId);

                            new StringBuilder().append(threadId)
                                    .append(logPrefix)
                                    .append("returned from connectSSLSocket( ").append(ipAddressOfTheServerToConnectTo)
                                    .append(") [retry]: tag - ").append(timeWePressedPairing);
                            new StringBuilder().append(threadId).append(logPrefix)
                                    .append("connectSSLSocket( ").append(ipAddressOfTheServerToConnectTo)
                                    .append(") [retry] returned: ").append(bTryAgainSocketReturn);

                            if (!bTryAgainSocketReturn) {
                                long whenwePressedButton = System.currentTimeMillis();
                                //--- This is the total time since we first tried to connect
                                timeItTookForPairingToFail = whenwePressedButton - timeWePressedPairing;
                            }

                        }
                        while (!bTryAgainSocketReturn && timeItTookForPairingToFail <= 5000 && !threadKilled);

                        //--- if a retry succeeded.. then we're in a good state!
                        if (bTryAgainSocketReturn) {

                            //--- 2 - There was NO error on the retry pairing
                            controller.pairingFailed[threadId] = false;
                            // Same success handling as the first attempt, applied when a retry
                            // connected.
                            clientSSLSocket.setTrafficClass(controller.qosValue, threadId);
                        } else {
                            // After a total failure both references are dropped; later sends that
                            // reach the socket then throw NullPointerException, which sendCommand
                            // catches.
                            remoteServerSocket = null;
                            clientSSLSocket = null;
                            //--- 3 - Every attempt to create the connection failed
                            if (!threadKilled) {
                                new StringBuilder().append(threadId)
                                        .append(logPrefix)
                                        .append("setPairingHasFailed (1) - true");
                                // The failure is reported only when the thread was not killed, so
                                // a terminate during connecting is not shown as a pairing failure.
                                controller.pairingFailed[threadId] = true;
                            }
                        }
                    }
                    else {
                        // Reached when the first failure took longer than 5000 ms or the thread
                        // was already killed; no retry is made.
                        remoteServerSocket = null;
                        clientSSLSocket = null;
                        //--- 4 - There WAS an error on trying to to create the connection
                        if (!threadKilled) {
                            new StringBuilder().append(threadId)
                                    .append(logPrefix)
                                    .append("setPairingHasFailed (2) - true");
                            controller.pairingFailed[threadId] = true;
                        }
                    }
                }

            } catch (Exception e) {
                new StringBuilder().append(threadId)
                        .append(logPrefix)
                        .append("connectSSLSocket(ipAddressOfTheServerToConnectTo, PORT) failed! tag - ")
                        .append(timeWePressedPairing);
                // Any exception during connecting drops the socket references but, unlike the
                // branches above, leaves pairingFailed as it was.
                remoteServerSocket = null;
                clientSSLSocket = null;
            }
        }
        else {
            new StringBuilder().append(threadId)
                    .append(logPrefix)
                    .append("ipAddressOfTheServerToConnectTo == null?!");
        }
    } //--- createTCPClientConnectionToPrimaryWithID

    /**
     * Handles an unpair started by the gateway. The zone and the source string choose the
     * notification: on the redistribution zone, "redistribution" gives REDISTRIBUTION_STOPPED,
     * "mcu" gives TAKEN_OVER_MCU, and null or any other text gives TAKEN_OVER; on the rear channel
     * zone "mcu" gives TAKEN_OVER_MCU and anything else TAKEN_OVER; every other zone always gives
     * TAKEN_OVER. It then logs an unpair event, stops the loops, clears the zone and notifies
     * listeners.
     */
    private void terminateWithSource(String source) {
        new StringBuilder()
                .append(threadId)
                .append(logPrefix)
                .append("terminateResponse() source: ")
                .append(source);

        // Defaults: notify as a takeover and not as a stopped redistribution; the zone checks
        // below only override them.
        boolean shouldNotifyDisconnectApp = true;
        boolean shouldNotifyRedistributionStop = false;
        if (threadId == PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REDISTRIBUTION_ZONE)) {
            // String comparisons are case-insensitive, so "MCU" and "mcu" are treated the same.
            if (source == null) {
                shouldNotifyDisconnectApp = true;
            } else if (source.equalsIgnoreCase("redistribution")) {
                shouldNotifyDisconnectApp = false;
                shouldNotifyRedistributionStop = true;
            } else if (source.equalsIgnoreCase("mcu")) {
                shouldNotifyDisconnectApp = false;
            }
        } else if (threadId == PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE)) {
            if (source != null && source.equalsIgnoreCase("mcu")) {
                shouldNotifyDisconnectApp = false;
            }
        }

        new StringBuilder().append(threadId).append(logPrefix).append("terminate() mThreadId: ").append(creationTimeMillis);
        //--- log an unpair event here
        if (controller.pairingStartTimes[threadId] != 0) {
            long currentTime = System.currentTimeMillis();
            // Duration in whole seconds, truncated; for example a pairing that began 95,400 ms ago
            // is logged as 95.
            int duration = (int) ((currentTime - controller.pairingStartTimes[threadId]) / 1000);
            controller.pairingStartTimes[threadId] = 0;

            // The event name follows the same three-way choice as the notifications: takeover,
            // stopped redistribution, or takeover from the device's microcontroller.
            String failureReason = "unpair-mcu-takeover";
            if (shouldNotifyDisconnectApp) {
                failureReason = "unpair-takeover";
                controller.trackEvent("devices", controller.context.getPackageName(), failureReason, duration);
            } else if (shouldNotifyRedistributionStop) {
                failureReason = "unpair-stop-redistribution";
                controller.trackEvent("devices", controller.context.getPackageName(), failureReason, duration);
            } else {
                controller.trackEvent("devices", controller.context.getPackageName(), failureReason, duration);
            }
        }

        // Stops run(), the keep-alive thread and any connect retry; the socket itself is closed by
        // run() on its way out.
        threadKilled = true;

        new StringBuilder().append(threadId).append(logPrefix)
                .append("terminateResponse() - about to kill the thread by setting mbKillTheThread = true");

        //--- block here for return from thread completion
        int count = 0;
        // Waits for run() to report that it finished, but for at most 500 passes, so this method
        // always returns.
        while (running && count < 500) {
            new StringBuilder().append(threadId).append(logPrefix).append("terminate() - waiting for thread to finish...");
            threadKilled = true;
            count++;
        }

        // The zone is cleared and its stop reason stored before listeners are notified, so a
        // listener that reads the controller sees the zone already stopped.
        controller.clearZone(threadId);
        controller.stopReasons.set(threadId, Pair.create(true, source));
        // Both the per-zone and the general listener are told; only the takeover case passes the
        // source string along, the other two pass null.
        if (shouldNotifyDisconnectApp) {
            controller.notifyZoneStateChanged(threadId, PlayFiStateChangedEnum.TAKEN_OVER);
            controller.notifyStateChanged(PlayFiStateChangedEnum.TAKEN_OVER, source, threadId);
        } else if (shouldNotifyRedistributionStop) {
            controller.notifyZoneStateChanged(threadId, PlayFiStateChangedEnum.REDISTRIBUTION_STOPPED);
            controller.notifyStateChanged(PlayFiStateChangedEnum.REDISTRIBUTION_STOPPED, null, threadId);
        } else {
            controller.notifyZoneStateChanged(threadId, PlayFiStateChangedEnum.TAKEN_OVER_MCU);
            controller.notifyStateChanged(PlayFiStateChangedEnum.TAKEN_OVER_MCU, null, threadId);
        }
    }

    /**
     * Reads and handles at most one gateway message. If the socket exists and reports ready, a
     * parsed message (an array of string fields whose field 0 is the command ordinal) is read,
     * decoded into currentCommand and dispatched by the switch below. Handlers update the
     * controller and player interface, may send replies through sendCommand, and may start worker
     * threads for long player actions. Errors are caught here, so the run loop keeps polling.
     */
    private void receivePacket() {
        if (clientSSLSocket != null) {

            try {
                // Reading happens only when the socket reports data ready; otherwise the call
                // returns without reading anything.
                if (clientSSLSocket.ready(threadId)) {

                    try {
                        String[] strBuf = null;
                        try {

                            // A null result means no complete message, and the dispatch loops
                            // below are skipped.
                            strBuf = clientSSLSocket.receiveParsedMessage(threadId);

                            if (strBuf != null) {
                                try {
                                    // A non-numeric command field becomes NO_COMMAND, which falls
                                    // to the default case below and is counted as unknown.
                                    currentCommand = SSLSocketJNI.commandFromOrdinal(Integer.parseInt(strBuf[0]));
                                }
                                catch (NumberFormatException e) {
                                    new StringBuilder().append(threadId).append(logPrefix).append("NumberFormatException!");
                                    currentCommand = GatewayCommandType.NO_COMMAND; //--- the default
                                }
                            }

                        }
                        //--- this *MIGHT* occur under certain thread kill scenarios.
                        catch (NullPointerException e) {
                            // If reading throws NullPointerException, strBuf stays null and
                            // nothing is dispatched.
                            new StringBuilder().append(threadId).append(logPrefix)
                                    .append("NullPointerException when trying to read!!! mbCurrentConnectionIsOpenSSL: ").append(true)
                                    .append(", mClientSSLSocket: ").append(clientSSLSocket).append(", mBufferedReaderFromServer: ").append(bufferedReaderFromServer);
                        }


                        // Both loops run at most one pass: strBuf is set to null at the end of the
                        // pass, so each call handles a single message.
                        while (strBuf != null) {

                            while (strBuf != null) {

                                if (currentCommand != GatewayCommandType.KEEP_ALIVE_PULSE_FROM_GATEWAY) {
                                    new StringBuilder().append(threadId).append(logPrefix).append(currentCommand);
                                }
                                else   //--- we always want to see this keep alive pulse from the gateway!
                                {
                                    new StringBuilder().append(threadId).append(logPrefix).append(currentCommand).append(":").append(strBuf[1]);
                                }

                                if (protocolJni == null) {
                                    new StringBuilder().append(threadId).append(logPrefix).append("mProtocolJNI is null... but, it shouldn't ever be!!");
                                }

                                try {

                                    // Declared before the switch because all cases share one
                                    // scope; the AtomicReference holders act as output parameters
                                    // for parseDeviceList.
                                    AtomicReference<List<PlayFiZoneGroup>> rearChannelZones;
                                    AtomicReference<List<PlayFiZoneGroup>> rearChannelPairableZones;
                                    AtomicReference<List<PlayFiZoneGroup>> rearSurroundZones;
                                    AtomicReference<List<PlayFiZoneGroup>> redistributionZones;
                                    AtomicReference<List<MultiChannelDevice>> rearChannelDevices;
                                    AtomicReference<List<MultiChannelDevice>> rearChannelPairableDevices;
                                    AtomicReference<List<MultiChannelDevice>> rearSurroundDevices;
                                    AtomicReference<List<MultiChannelDevice>> redistributionRearSurroundDevices;
                                    StringBuilder groupVersion;
                                    NetworkInformation theNetworkInformation;
                                    PlayFiStateChangedEnum state;

                                    switch (currentCommand) {

                                        case KEEP_ALIVE_PULSE_FROM_GATEWAY:
                                            // The controller's keep-alive timestamp is refreshed
                                            // before the socket processes the pulse contents.
                                            controller.refreshKeepAlive(threadId);
                                            clientSSLSocket.processKeepAliveResponse(strBuf, threadId);
                                            break;

                                        case RSSI_CHANGE_FROM_GATEWAY:
                                            // The socket stores the new signal level first, so
                                            // listeners that react to RSSI_HAS_CHANGED can read
                                            // it.
                                            clientSSLSocket.processRssiLevelResponse(strBuf);
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.RSSI_HAS_CHANGED, null, threadId);
                                            break;

                                        // While volumeSuppressed is true (within 800 ms of a
                                        // volume request sent from here) the manual volume message
                                        // is dropped, not queued, so a gateway echo of our own
                                        // change does not overwrite the app's value.
                                        case MANUAL_VOLUME_CHANGE_FROM_GATEWAY:
                                            //--- ignored while our own volume change is being applied
                                            if (!volumeSuppressed.get()) {
                                                clientSSLSocket.processVolumeResponse(strBuf, threadId);
                                                controller.notifyStateChanged(PlayFiStateChangedEnum.MANUAL_VOLUME_CHANGE, null, threadId);
                                            }
                                            break;

                                        case VOLUME_CHANGE_RESPONSE:
                                            // A response to our volume request only clears the
                                            // socket's pending state; no listener is notified.
                                            clientSSLSocket.clearState();
                                            break;

                                        // A power transition is acknowledged through the socket,
                                        // then reported as POWER_OFF to both the zone listener and
                                        // the general listener.
                                        case POWER_TRANSITION:
                                            clientSSLSocket.processAckResponse(strBuf, threadId);
                                            controller.notifyZoneStateChanged(threadId, PlayFiStateChangedEnum.POWER_OFF);
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.POWER_OFF, null, threadId);
                                            break;

                                        // The pairing start time is recorded whatever the answer.
                                        // Fields: 1 is the status, 2 the remote port, 3 a second
                                        // integer, and an optional 4 the pairing key; fields 1 to
                                        // 3 are read without a length check.
                                        case PAIRING_RESPONSE:
                                            controller.pairingStartTimes[threadId] = System.currentTimeMillis();
                                            new StringBuilder().append(threadId).append(logPrefix).append("Received a pairing response!.... mErrorString(2) == ").append(strBuf[1]);
                                            new StringBuilder().append(threadId).append(logPrefix).append("Received a pairing response!.... mInfoString2(2) == ").append(strBuf[2]);
                                            new StringBuilder().append(threadId).append(logPrefix).append("Received a pairing response!.... latency(2) == ").append(strBuf[3]);
                                            // Only "granted", in any letter case, completes
                                            // pairing. Both outcomes return from receivePacket and
                                            // skip the reset at the end of the pass; on any other
                                            // status the zone state is unchanged and run()'s
                                            // pairing loop keeps polling.
                                            if (strBuf[1].equalsIgnoreCase("granted")) {
                                                // The key is optional: a message with only four
                                                // fields gives a null key, which later selects the
                                                // audio-path switch below.
                                                String pairingKey = strBuf.length >= 5 ? strBuf[4] : null;
                                                controller.setPairingKey(pairingKey);
                                                controller.setZoneState(PlayFiZoneState.PAIRED_NOT_STREAMING_STATE, threadId);
                                                String individualId = controller.getPrimaryDevice(threadId).getIndividualId();
                                                // individualIds is shared with other zones, so the
                                                // write is made under the controller's speakerLock.
                                                synchronized (controller.speakerLock) {
                                                    controller.individualIds[threadId] = individualId;
                                                }
                                                pairingInProgress = false;
                                                if (playerInterface != null) {
                                                    // Releases the player's wait for metadata so it can
                                                    // send more chunks after pairing.
                                                    playerInterface.setWaitingUntilMetadataIsSentToSendMoreChunks(false, threadId);
                                                }
                                                String remotePortString = strBuf[2];
                                                String tempAuxString = strBuf[3];
                                                new StringBuilder().append(threadId).append(logPrefix).append("Our remotePortString is ").append(remotePortString);
                                                // -1 marks an unparsed port. Field 3 is parsed only
                                                // as a check and its value is discarded. Example:
                                                // "5000" and "12" give 5000; "5000" and "x" still
                                                // give 5000 because the port was parsed first; "x"
                                                // gives -1.
                                                int portAsAnInteger = -1;
                                                try {
                                                    portAsAnInteger = Integer.parseInt(remotePortString);
                                                    Integer.parseInt(tempAuxString);
                                                }
                                                catch (Exception e) {
                                                    new StringBuilder().append(threadId).append(logPrefix).append("Failed to parseInt, error is ").append(e);
                                                }
                                                new StringBuilder().append(threadId).append(logPrefix).append("Parsed Remote Port Integer - ").append(portAsAnInteger);
                                                controller.setRemotePort(portAsAnInteger, threadId);

                                                // The remote address given to the controller's
                                                // protocol socket is this device's own local host
                                                // address.
                                                controller.protocolSocket.setRemoteAddress(controller.getLocalInetAddress().getHostAddress(), threadId);


                                                String deviceId = controller.getPrimaryDeviceId(threadId);
                                                // The zone's stored volume is pushed to the network
                                                // information for the primary device, then the
                                                // stored value is refreshed from getGlobalVolume;
                                                // without network information the same value is
                                                // written back unchanged.
                                                int serverVolume = controller.globalVolumeLevels[threadId];
                                                theNetworkInformation = controller.getNetworkInformation();
                                                if (theNetworkInformation == null) {
                                                    controller.globalVolumeLevels[threadId] = serverVolume;
                                                }
                                                else {
                                                    theNetworkInformation.setVolume(deviceId, serverVolume);
                                                    controller.globalVolumeLevels[threadId] = controller.getGlobalVolume(threadId);
                                                }

                                                // The controller session is started on the first
                                                // granted pairing only; later pairings leave it
                                                // running.
                                                if (!controller.sessionStarted) {
                                                    controller.startSession();
                                                }

                                                // Without a pairing key, and outside the rear
                                                // channel zone, the audio path is picked from the
                                                // controller's connection mode: mode 1 becomes 2 and
                                                // a Bluetooth audio switch is sent; any other mode
                                                // becomes 0 and a Wi-Fi audio switch is sent.
                                                if (pairingKey == null && threadId != PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE)) {
                                                    if (controller.connectionMode == 1) {
                                                        controller.setConnectionMode(2);
                                                        sendCommand(GatewayCommandType.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY, 0, null);
                                                    }
                                                    else {
                                                        controller.setConnectionMode(0);
                                                        sendCommand(GatewayCommandType.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY, 0, null);
                                                    }
                                                }

                                                // A new keep-alive thread is started on every
                                                // granted pairing response; it runs until
                                                // threadKilled is set.
                                                new Thread(keepAliveRunnable).start();
                                            }
                                            //--- the current command is kept after a pairing response
                                            return;

                                        case UNPAIR_RESPONSE:
                                            new StringBuilder("<sample-sdk>---- UNPAIR_RESPONSE!!!!!!!!! ").append(strBuf.length);
                                            // Field 2 carries the source that selects the
                                            // notification in terminateWithSource. That call also
                                            // sets threadKilled, so run() exits after this pass
                                            // and closes the socket.
                                            terminateWithSource(strBuf[2]);

                                            // Pairing is reset and STATE_UNPAIRED sent after the
                                            // takeover notification from terminateWithSource.
                                            controller.resetPairing(threadId);
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.STATE_UNPAIRED, null, threadId);
                                            break;

                                        case ANNOUNCEMENT_RESPONSE_FROM_GATEWAY:
                                            // Fresh holders for each announcement, so lists from
                                            // an earlier announcement are never reused.
                                            rearChannelZones = new AtomicReference<List<PlayFiZoneGroup>>();
                                            rearChannelPairableZones = new AtomicReference<List<PlayFiZoneGroup>>();
                                            rearSurroundZones = new AtomicReference<List<PlayFiZoneGroup>>();
                                            redistributionZones = new AtomicReference<List<PlayFiZoneGroup>>();
                                            rearChannelDevices = new AtomicReference<List<MultiChannelDevice>>();
                                            rearChannelPairableDevices = new AtomicReference<List<MultiChannelDevice>>();
                                            rearSurroundDevices = new AtomicReference<List<MultiChannelDevice>>();
                                            redistributionRearSurroundDevices = new AtomicReference<List<MultiChannelDevice>>();
                                            groupVersion = new StringBuilder();
                                            // Fills the eight holders and groupVersion from the
                                            // message. A null result leaves the controller's
                                            // network, groups and multichannel devices unchanged,
                                            // and announcementPending stays as it was.
                                            theNetworkInformation = clientSSLSocket.parseDeviceList(strBuf,
                                                    threadId,
                                                    null,
                                                    rearChannelZones,
                                                    rearSurroundZones,
                                                    rearChannelPairableZones,
                                                    redistributionZones,
                                                    rearChannelDevices,
                                                    rearSurroundDevices,
                                                    rearChannelPairableDevices,
                                                    redistributionRearSurroundDevices,
                                                    groupVersion);
                                            if (theNetworkInformation != null) {
                                                controller.setNetworkInformation(theNetworkInformation, true);
                                                // In connection mode 2, losing this device from the
                                                // announced list sends the controller back to mode
                                                // 0.
                                                if (controller.connectionMode == 2 && !theNetworkInformation.containsDevice(controller.getSelfId())) {
                                                    controller.setConnectionMode(0);
                                                }
                                                controller.notifyStateChanged(PlayFiStateChangedEnum.NETWORK_HAS_CHANGED, null, threadId);

                                                // The pending flag is cleared before groups and
                                                // multichannel devices are updated; both updates use
                                                // the same group version string from this
                                                // announcement.
                                                controller.announcementPending = false;
                                                controller.updateZoneGroups(groupVersion.toString(), rearChannelZones.get(), rearSurroundZones.get(), rearChannelPairableZones.get(), redistributionZones.get());
                                                controller.updateMultiChannelDevices(groupVersion.toString(), rearChannelDevices.get(), rearSurroundDevices.get(), rearChannelPairableDevices.get(), redistributionRearSurroundDevices.get());
                                            }
                                            else {
                                                new StringBuilder().append(threadId).append(logPrefix).append("in parseAnnounceResponseMessage(), theNetworkInformation was null... FIX THIS!!");
                                            }
                                            break;

                                        case LINK_DEVICE_RESPONSE: {
                                            // The session is started here too, so a link response
                                            // that arrives before any pairing still opens one.
                                            if (!controller.sessionStarted) {
                                                controller.startSession();
                                            }
                                            // The status string returned by the socket is recorded
                                            // only on the redistribution zone, under groupLock,
                                            // and is sent to listeners with LINK_ATTEMPT_COMPLETE
                                            // on every zone.
                                            String status = clientSSLSocket.processLinkDeviceResponse(strBuf, threadId);
                                            if (threadId == PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REDISTRIBUTION_ZONE)) {
                                                synchronized (controller.groupLock) {
                                                    controller.linkedDeviceIds.add(status);
                                                }
                                            }
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.LINK_ATTEMPT_COMPLETE, status, threadId);
                                        }
                                        break;

                                        case UNLINK_DEVICE_TAKEOVER: {
                                            // A takeover of a linked device is reported with the
                                            // status string the socket extracted.
                                            String status = clientSSLSocket.processRestartResponse(strBuf, threadId);
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.LINKED_DEVICE_TAKE_OVER, status, threadId);
                                        }
                                        break;

                                        case UNLINK_DEVICE_RESPONSE: {
                                            // Mirrors the link case: on the redistribution zone
                                            // the status joins unlinkedDeviceIds under groupLock,
                                            // then UNLINK_ATTEMPT_COMPLETE is sent.
                                            String status = clientSSLSocket.processUnlinkDeviceResponse(strBuf, threadId);
                                            if (threadId == PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REDISTRIBUTION_ZONE)) {
                                                synchronized (controller.groupLock) {
                                                    controller.unlinkedDeviceIds.add(status);
                                                }
                                            }
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.UNLINK_ATTEMPT_COMPLETE, status, threadId);
                                        }
                                        break;

                                        case UPDATE_THE_DEVICE_RESPONSE:
                                            // A device update response resets the socket's
                                            // session; no listener is notified here.
                                            clientSSLSocket.resetSession();
                                            break;

                                        case UPDATE_THE_DEVICE_RECOVERY_RESPONSE:
                                            clientSSLSocket.processDeviceUpdateRecoveryResponse(strBuf);
                                            break;

                                        case UPDATE_STATUS_FROM_GATEWAY:
                                            clientSSLSocket.processUpdateStatusResponse(strBuf);
                                            break;

                                        case RESTART_THE_DEVICES_RESPONSE:
                                            clientSSLSocket.processRestartRespondedDevicesResponse(strBuf);
                                            break;

                                        case PAUSE_THE_AUDIO_MCU_REQUEST:
                                            // Both a pause request from the device's
                                            // microcontroller and a transport pause request go
                                            // through pauseFromMcu.
                                            pauseFromMcu();
                                            break;

                                        case RESUME_THE_AUDIO_MCU_REQUEST:
                                            // A resume request from the microcontroller resumes if
                                            // something is playing or paused, otherwise it may
                                            // restart the last play queue.
                                            resumeOrRestartPlayback();
                                            break;

                                        case RESUME_THE_AUDIO_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append("received a RESUME_THE_AUDIO_RESPONSE.. error code == ").append(strBuf[1]);
                                            // Only "success", in any letter case, moves the zone
                                            // to streaming and resumes the player's timer; any
                                            // other code changes nothing.
                                            if (strBuf[1].equalsIgnoreCase("success")) {
                                                controller.setZoneState(PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE, threadId);
                                                if (playerInterface != null) {
                                                    playerInterface.resumeTimer(threadId);
                                                    playerInterface.onPlaybackResumed(threadId);
                                                }
                                            }
                                            break;

                                        case PAUSE_THE_AUDIO_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append("received a PAUSE_THE_AUDIO_RESPONSE.. error code == ").append(strBuf[1]);
                                            if (strBuf[1].equalsIgnoreCase("success")) {
                                                // The zone moves to paused only from the streaming
                                                // state; the player's timer is still paused on
                                                // success from any state.
                                                if (PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE == controller.zoneStates[threadId]) {
                                                    controller.setZoneState(PlayFiZoneState.PAIRED_STREAMING_PAUSED_STATE, threadId);
                                                }
                                                if (playerInterface != null) {
                                                    playerInterface.pauseTimer(threadId);
                                                    playerInterface.onPlaybackPaused(threadId);
                                                }
                                            }
                                            break;

                                        case SWITCH_INPUT_CHANNEL_RESPONSE: {
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received SWITCH_INPUT_CHANNEL_RESPONSE");
                                            // Granted only when the message has a status field
                                            // equal to "granted"; a missing field counts as
                                            // refused.
                                            boolean granted = true;
                                            if (strBuf.length >= 2) {
                                                String status = strBuf[1];
                                                new StringBuilder().append(threadId).append(logPrefix).append("Received a response!.... Status == ").append(status);
                                                if (status == null || !status.equalsIgnoreCase("granted")) {
                                                    granted = false;
                                                }
                                            }
                                            else {
                                                granted = false;
                                            }
                                            synchronized (controller.groupLock) {
                                                // The result is stored under groupLock before
                                                // listeners are notified, so a listener reading
                                                // channelSwitched sees the new value.
                                                controller.channelSwitched = granted;
                                            }
                                            if (granted) {
                                                state = PlayFiStateChangedEnum.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED;
                                            }
                                            else {
                                                state = PlayFiStateChangedEnum.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED;
                                            }
                                            controller.notifyStateChanged(state, null, threadId);
                                        }
                                        break;

                                        case START_AUDIO_REDISTRIBUTION_RESPONSE: {
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received START_AUDIO_REDISTRIBUTION_RESPONSE");
                                            // Same rule as the channel switch: the status field
                                            // must be "granted", and the result is stored in
                                            // redistributionStarted under groupLock before
                                            // notification.
                                            boolean granted = true;
                                            if (strBuf.length >= 2) {
                                                String status = strBuf[1];
                                                new StringBuilder().append(threadId).append(logPrefix).append("Received a response!.... Status == ").append(status);
                                                if (status == null || !status.equalsIgnoreCase("granted")) {
                                                    granted = false;
                                                }
                                            }
                                            else {
                                                granted = false;
                                            }
                                            synchronized (controller.groupLock) {
                                                controller.redistributionStarted = granted;
                                            }
                                            if (granted) {
                                                state = PlayFiStateChangedEnum.STATE_REDISTRIBUTION_START_SUCCEED;
                                            }
                                            else {
                                                state = PlayFiStateChangedEnum.STATE_REDISTRIBUTION_START_FAILED;
                                            }
                                            controller.notifyStateChanged(state, null, threadId);
                                        }
                                        break;

                                        case REAR_CHANNEL_CONNECT_RESPONSE: {
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received REAR_CHANNEL_CONNECT_RESPONSE");
                                            // Only the three known statuses produce a
                                            // notification; an unknown status or a missing field
                                            // is dropped without any listener being told.
                                            PlayFiStateChangedEnum changeVariable = null;
                                            if (strBuf.length >= 2) {
                                                String status = strBuf[1];
                                                new StringBuilder().append(threadId).append(logPrefix).append("Received a response!.... Status == ").append(status);
                                                if (status != null) {
                                                    if (status.equalsIgnoreCase("success")) {
                                                        changeVariable = PlayFiStateChangedEnum.STATE_REAR_CHANNEL_CONNECT_SUCCEED;
                                                    }
                                                    else if (status.equalsIgnoreCase("fail")) {
                                                        changeVariable = PlayFiStateChangedEnum.STATE_REAR_CHANNEL_CONNECT_FAILED;
                                                    }
                                                    else if (status.equalsIgnoreCase("rear speaker restored")) {
                                                        changeVariable = PlayFiStateChangedEnum.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED;
                                                    }
                                                }
                                            }
                                            if (changeVariable != null) {
                                                controller.notifyStateChanged(changeVariable, null, threadId);
                                            }
                                        }
                                        break;

                                        case REAR_CHANNEL_DELETE_RESPONSE: {
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received REAR_CHANNEL_DELETE_RESPONSE");
                                            // Deletion counts as done only when field 1 equals
                                            // "success"; the result is stored under
                                            // rearChannelLock before listeners are told.
                                            boolean deleted = true;
                                            if (strBuf.length >= 2) {
                                                String status = strBuf[1];
                                                new StringBuilder().append(threadId).append(logPrefix).append("Received a response!.... Status == ").append(status);
                                                if (status == null || !status.equalsIgnoreCase("success")) {
                                                    deleted = false;
                                                }
                                            }
                                            else {
                                                deleted = false;
                                            }
                                            synchronized (controller.rearChannelLock) {
                                                controller.rearChannelDeleted = deleted;
                                            }
                                            if (deleted) {
                                                state = PlayFiStateChangedEnum.STATE_REAR_CHANNEL_DELETE_SUCCEED;
                                            }
                                            else {
                                                state = PlayFiStateChangedEnum.STATE_REAR_CHANNEL_DELETE_FAILED;
                                            }
                                            controller.notifyStateChanged(state, null, threadId);
                                        }
                                        break;

                                        // Answers the speaker's metadata request, then prepares
                                        // for streaming: the player's busy flags are cleared, the
                                        // reply carries sample rate and bit depth, and the
                                        // first-chunk and playback-start flags are armed. Clearing
                                        // the track-changed guard afterwards is what lets the next
                                        // track data request and the next TRACK_DATA_ACK through,
                                        // since both check it.
                                        case METADATA_REQUEST:
                                            new StringBuilder().append(threadId).append(logPrefix).append("Got a Metadata request! Sending the response");

                                            // send empty strings if there is no playerInterface
                                            String trackSampleRate = "";
                                            String trackBitDepth = "";

                                            if (playerInterface != null) {
                                                playerInterface.setCurrentlyHandlingATrackDataRequest(false, threadId);
                                                playerInterface.setCurrentlyBusyInStreamData(false, threadId);
                                                playerInterface.setCurrentlyBusyInSeekTo(false, threadId);

                                                trackSampleRate = playerInterface.getCurrentTrackSampleRate(threadId);
                                                trackBitDepth = playerInterface.getCurrentTrackBitDepth(threadId);
                                            }

                                            sendCommand(GatewayCommandType.METADATA_RESPONSE, 0, null, trackSampleRate, trackBitDepth);

                                            // Armed after the reply is sent; the next track data
                                            // request starts at the first chunk.
                                            firstChunkPending = true;
                                            playbackStartPending = true;

                                            if (playerInterface != null) {
                                                playerInterface.setAlreadySentAllTheData(false, threadId);
                                                if (playerInterface.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(threadId)) {
                                                    playerInterface.setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(false, threadId);
                                                }
                                            }
                                            break;

                                        // Supplies audio for a speaker request. Nothing happens
                                        // when the source is UPDATE, there is no player, a track
                                        // change is awaiting its metadata request, or the player
                                        // has no valid content source. Otherwise the next chunk,
                                        // or a zero ack once all data is out, is sent.
                                        case TRACK_DATA_REQUEST:
                                            new StringBuilder().append(threadId).append(logPrefix).append("Got a track data request!");
                                            // Equivalent to source != UPDATE: a null source also
                                            // passes.
                                            if (source == null || source != PlayFiSourceEnum.UPDATE) {
                                                if (playerInterface != null) {
                                                    if (!playerInterface.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(threadId)) {
                                                        if (playerInterface.validAudioContentSource(threadId)) {
                                                            // Spins on this receive thread until the player
                                                            // clears its three busy flags, so no further message
                                                            // is read meanwhile. The exit for transcoding
                                                            // finished or all data sent is checked only while
                                                            // waitingNoticeSent is still false, that is on the
                                                            // first pass.
                                                            boolean waitingNoticeSent = false;
                                                            //--- busy-wait until the previous request, streamData() or seekTo() is done
                                                            while (playerInterface.getCurrentlyHandlingATrackDataRequest(threadId) || playerInterface.getCurrentlyBusyInStreamData(threadId) || playerInterface.getCurrentlyBusyInSeekTo(threadId)) {
                                                                if (!waitingNoticeSent) {
                                                                    if (playerInterface.getCurrentlyHandlingATrackDataRequest(threadId)) {
                                                                        if (playerInterface.getTranscodingCompleted(threadId) || playerInterface.getAlreadySentAllTheData(threadId)) {
                                                                            break;
                                                                        }
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("waiting until we can handle the track data request because we're currently busy handling one... ");
                                                                    }
                                                                    else if (playerInterface.getCurrentlyBusyInStreamData(threadId)) {
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("waiting until we can handle the track data request because we're currently busy in a streamData() call...");
                                                                    }
                                                                    else {
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("waiting until we can handle the track data request because we're currently busy in a seekTo() call...");
                                                                    }
                                                                    waitingNoticeSent = true;
                                                                }
                                                            }
                                                            // Once transcoding has finished or all data was
                                                            // sent, the request is answered with an ack of "0"
                                                            // in the else branch instead of a chunk.
                                                            if (!playerInterface.getTranscodingCompleted(threadId) && !playerInterface.getAlreadySentAllTheData(threadId)) {
                                                                // A pending cancel consumes this request: the flag
                                                                // is cleared and nothing is sent, so the following
                                                                // request streams again.
                                                                if (!(playerInterface.getCancelCurrentTrackDataRequest(threadId))) {
                                                                    // Marked busy before sending; sendCommand clears it
                                                                    // after every TRACK_DATA_ACK attempt, including
                                                                    // skipped or failed ones.
                                                                    playerInterface.setCurrentlyHandlingATrackDataRequest(true, threadId);
                                                                    // The first chunk records the start time, arms the
                                                                    // second chunk and marks the audio as not yet coming
                                                                    // from the speaker; playback start is announced
                                                                    // later, by the first data ack.
                                                                    if (firstChunkPending) {
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("about to send the first chunk...");
                                                                        trackChangedTimeMillis = System.currentTimeMillis();
                                                                        firstChunkPending = false;
                                                                        secondChunkPending = true;
                                                                        playerInterface.transferFirstChunkOfCurrentFile(threadId);
                                                                        playerInterface.setAudioIsNowComingFromTheSpeaker(false, threadId);
                                                                    }
                                                                    else if (secondChunkPending) {
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("about to send the second chunk...");
                                                                        secondChunkPending = false;
                                                                        if (playerInterface.getTranscodingCompleted(threadId)) {
                                                                            final ArrayList<String> params = new ArrayList<>();
                                                                            params.add("");
                                                                            sendCommand(GatewayCommandType.TRACK_DATA_ACK, 1, params, "0");
                                                                        }
                                                                        else {
                                                                            playerInterface.transferNextChunkOfCurrentFile(threadId);
                                                                        }
                                                                        playerInterface.resumeTimer(threadId);
                                                                    }
                                                                    else if (playerInterface.getTranscodingCompleted(threadId)) {
                                                                        final ArrayList<String> params = new ArrayList<>();
                                                                        params.add("");
                                                                        sendCommand(GatewayCommandType.TRACK_DATA_ACK, 1, params, "0");
                                                                    }
                                                                    else {
                                                                        new StringBuilder().append(threadId).append(logPrefix).append("about to send the 'not first nor second' chunk...");
                                                                        playerInterface.transferNextChunkOfCurrentFile(threadId);
                                                                    }
                                                                    // Example: on a request where the player reports
                                                                    // seek unavailable and the flag is false, the flag
                                                                    // is set; on the next request the flag is true, so
                                                                    // seek is turned back on in the player and the flag
                                                                    // cleared.
                                                                    if (seekUnavailable || playerInterface.seekIsAvailable(threadId)) {
                                                                        if (seekUnavailable) {
                                                                            playerInterface.setSeekIsAvailable(true, threadId);
                                                                            seekUnavailable = false;
                                                                        }
                                                                    }
                                                                    else {
                                                                        seekUnavailable = true;
                                                                    }

                                                                }
                                                                else {
                                                                    //just set this flag back to false so that we continue sending data later on
                                                                    playerInterface.setCancelCurrentTrackDataRequest(false, threadId);
                                                                }
                                                            }
                                                            else {
                                                                new StringBuilder().append("track_data_request 11... -> about to send ack with 0(1)...").append("mPublicPlayerSingleton.getTranscodingCompleted()==").append(playerInterface.getTranscodingCompleted(threadId)).append(", mPublicPlayerSingleton.getAlreadySentAllTheData()==").append(playerInterface.getAlreadySentAllTheData(threadId));
                                                                new StringBuilder().append(threadId).append(logPrefix).append("getTranscodingCompleted() returned true OR getAlreadySentAllTheData() returned true.... going to send data_ack '0'...");

                                                                // The all-sent flag is reset before the zero ack, so
                                                                // the next track starts with it false.
                                                                playerInterface.setAlreadySentAllTheData(false, threadId);
                                                                final ArrayList<String> params = new ArrayList<>();
                                                                params.add("");
                                                                sendCommand(GatewayCommandType.TRACK_DATA_ACK, 1, params, "0");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;

                                        case REACHED_END_OF_TRACK:
                                            // Advancing to the next track runs on a new thread, so
                                            // the receive loop keeps polling while the player
                                            // changes track.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (playerInterface != null) {
                                                        playerInterface.goToNextTrack(threadId, false, true, false);
                                                    }
                                                }
                                            });
                                            thread.start();

                                            break;

                                        // Audio cue responses need no handling and are consumed
                                        // without notification.
                                        case DEVICE_AUDIO_CUE_RESPONSE:
                                            break;

                                        case CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY: {
                                            // The status returned by the socket is passed to
                                            // listeners with SET_DEVICE_NAME.
                                            String status = clientSSLSocket.processDeviceNameResponse(strBuf);
                                            controller.notifyStateChanged(PlayFiStateChangedEnum.SET_DEVICE_NAME, status, threadId);
                                        }
                                        break;

                                        case PLAYER_BUFFER_UNDERRUN:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received PLAYER_BUFFER_UNDERRUN");
                                            if (playerInterface != null) {
                                                //try to let the player know about the underrun, and it will react as needed
                                                playerInterface.playerBufferUnderrun(threadId);
                                            }
                                            break;

                                        case CAPRICA_SERVICE_LOGIN_REQUEST: {
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received CAPRICA_SERVICE_LOGIN_REQUEST");
                                            // Requires at least four fields: 1 expiration, 2
                                            // token, 3 user name; note they are passed on in the
                                            // order token, expiration, user name. Shorter messages
                                            // are dropped.
                                            if (playerInterface != null && strBuf.length >= 4) {
                                                String expiration = strBuf[1];
                                                String oauthToken = strBuf[2];
                                                String userName = strBuf[3];
                                                playerInterface.handleCapricaServiceLoginRequest(threadId, oauthToken, expiration, userName);
                                            }
                                        }
                                        break;

                                        case ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE");
                                            // Needs the service in field 1 and the response in
                                            // field 2; shorter messages are ignored.
                                            if (strBuf.length >= 3) {
                                                String service = strBuf[1];
                                                String response = strBuf[2];
                                                controller.handleAlexaCertificate(service, response, threadId);
                                            }
                                            break;

                                        case ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE");
                                            // Only the service name from field 1 is passed on; a
                                            // message without it is ignored.
                                            if (strBuf.length >= 2) {
                                                String service = strBuf[1];
                                                controller.handleAlexaConfiguration(service, threadId);
                                            }
                                            break;

                                        case TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY");
                                            if (strBuf.length >= 2) {
                                                String command = strBuf[1];
                                                // Field 1 is mapped to a transport command; an
                                                // unrecognized value breaks out of this case without
                                                // any action.
                                                TransportControlCommand tccRequest = TransportControlCommand.fromValue(command);
                                                if (tccRequest != null) {
                                                    new StringBuilder().append(threadId).append(logPrefix).append("Received a request!.... Command == ").append(command);
                                                }
                                                else {
                                                    new StringBuilder().append(threadId).append(logPrefix).append("Received a request!.... Invalid Command == [").append(command).append("]");
                                                    break;
                                                }

                                                switch (tccRequest) {
                                                    case TRANSPORT_CONTROL_PLAY_REQUEST:
                                                        //the gateway requested playback to resume
                                                        resumeOrRestartPlayback();
                                                        break;

                                                    case TRANSPORT_CONTROL_PAUSE_REQUEST:
                                                        //the gateway requested playback to pause
                                                        pauseFromMcu();
                                                        break;

                                                    // Starts a worker only when no previous-track action
                                                    // is marked running. The worker sets the flag around
                                                    // goToPreviousTrack, so repeated requests during
                                                    // that call are dropped; with no player the flag is
                                                    // never set.
                                                    case TRANSPORT_CONTROL_PREVIOUS_REQUEST:
                                                        //the gateway requested the previous track
                                                        synchronized (previousTrackPending) {
                                                            if (!previousTrackPending.get()) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (playerInterface != null) {
                                                                            previousTrackPending.set(true);
                                                                            playerInterface.goToPreviousTrack(threadId, true);
                                                                            previousTrackPending.set(false);
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                        }
                                                        break;

                                                    // Same pattern for next track: one worker at a time,
                                                    // guarded by nextTrackPending; its arguments differ
                                                    // from the end-of-track call above.
                                                    case TRANSPORT_CONTROL_NEXT_REQUEST:
                                                        //the gateway requested the next track
                                                        synchronized (nextTrackPending) {
                                                            if (!nextTrackPending.get()) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (playerInterface != null) {
                                                                            nextTrackPending.set(true);
                                                                            playerInterface.goToNextTrack(threadId, false, false, false);
                                                                            nextTrackPending.set(false);
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                        }
                                                        break;

                                                    // Repeat toggle follows the same one-worker rule,
                                                    // guarded by repeatPending.
                                                    case TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST:
                                                        //the gateway requested to toggle repeat
                                                        synchronized (repeatPending) {
                                                            if (!repeatPending.get()) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (playerInterface != null) {
                                                                            repeatPending.set(true);
                                                                            playerInterface.toggleRepeat(threadId);
                                                                            repeatPending.set(false);
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                        }
                                                        break;

                                                    // Shuffle toggle follows the same one-worker rule,
                                                    // guarded by shufflePending.
                                                    case TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST:
                                                        //the gateway requested to toggle shuffle
                                                        synchronized (shufflePending) {
                                                            if (!shufflePending.get()) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (playerInterface != null) {
                                                                            shufflePending.set(true);
                                                                            playerInterface.toggleShuffle(threadId);
                                                                            shufflePending.set(false);
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                        }
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                            break;

                                        case MCU_DATA_PASS_THROUGH_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received MCU_DATA_PASS_THROUGH_RESPONSE");
                                            // The pass-through payload is handed to the socket as
                                            // is; this class neither reads nor notifies anything
                                            // about it.
                                            clientSSLSocket.processMcuDataPassThroughResponse(strBuf);
                                            break;

                                        case MCU_DATA_PASS_THROUGH_QUERY_RESPONSE:
                                            new StringBuilder().append(threadId).append(logPrefix).append(" CommandListenerThread received MCU_DATA_PASS_THROUGH_QUERY_RESPONSE");
                                            clientSSLSocket.processMcuDataPassThroughQueryResponse(strBuf);
                                            break;

                                        default:
                                            // Unknown commands, including NO_COMMAND from an
                                            // unparsable field 0, are logged and dropped.
                                            currentCommand = GatewayCommandType.NO_COMMAND;
                                            new StringBuilder().append(threadId).append(logPrefix).append("ERROR! - CommandListenerThread received an unknown command");

                                            break;
                                    }
                                }
                                catch (NullPointerException e) {
                                    // A NullPointerException in any handler ends that message's
                                    // handling only; the reset below still runs and polling
                                    // continues.
                                    new StringBuilder().append(threadId).append(logPrefix).append("caught a NullPointerException, most likely caused by terminate!");
                                }

                                // Resetting strBuf ends both loops after one message.
                                currentCommand = GatewayCommandType.NO_COMMAND;
                                strBuf = null;
                            }
                        }
                    }
                    catch (IOException e) {
                        new StringBuilder().append(threadId).append(logPrefix).append("IOException error... SOCKET WAS CLOSED!!... Error = ").append(e);
                    }
                }
            }
            catch (IOException e) {
                // A failing ready check is caught here, so the run loop simply tries again on its
                // next pass.
                new StringBuilder().append(threadId).append(logPrefix).append("IOException error... BufferedReader.ready() somehow failed!!!!!... Error = ").append(e);
            }

        }
        else {
            // Without a socket nothing is read; the run loop keeps calling this every pass until a
            // socket exists or the thread is killed.
            new StringBuilder().append(threadId).append(logPrefix).append("mClientSSLSocket is null!!  Were we not able to pair?.... going to try to re-create the buffered reader...");
        }
    }

    /**
     * The controller is told before the player, so the zone's pause is recorded first; with no
     * player only the controller acts.
     */
    private void pauseFromMcu() {
        controller.onMcuPause(threadId);
        if (playerInterface != null) {
            playerInterface.onMCURequestedPlaybackPause(threadId);
        }
    }

    /**
     * Resumes through the controller when the player is playing or paused; otherwise restarts the
     * previous play queue if the player still has a valid previous source. With no player nothing
     * happens, not even in the controller.
     */
    private void resumeOrRestartPlayback() {
        if (playerInterface != null) {
            if (playerInterface.weArePlayingOrPaused(threadId)) {
                controller.onMcuResume(threadId);
            } else if (playerInterface.validPreviousAudioContentSource(threadId)) {
                playerInterface.restartPlayQueue(threadId, true);
            }
        }
    }

    /**
     * Removing any pending reset first makes each new request extend the window: requests at 0 ms
     * and 500 ms keep suppression on until 1300 ms instead of 800 ms.
     */
    private void suppressManualVolumeBriefly() {
        mainHandler.removeCallbacks(volumeSuppressionReset);
        volumeSuppressed.set(true);
        mainHandler.postDelayed(volumeSuppressionReset, 800);
    }

    /**
     * Local shutdown: sends an unpair request first, then stops the loops and waits for run() to
     * finish. The unpair and the controller resets that come with it happen only while the zone
     * still has a primary address, because sendCommand skips every no-parameter command otherwise.
     */
    final void terminate() {
        new StringBuilder().append(threadId).append(logPrefix).append("terminate() mThreadId: ").append(creationTimeMillis);
        //--- send the thread an unpair!
        new StringBuilder().append(threadId).append(logPrefix).append("calling sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        sendCommand(GatewayCommandType.UNPAIR_REQUEST_COMMAND, 0, null);
        new StringBuilder().append(threadId).append(logPrefix).append("returned from sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        threadKilled = true;

        new StringBuilder().append(threadId).append(logPrefix).append("terminate() - about to kill the thread by setting mbKillTheThread = true");

        //--- block here for return from thread completion
        int count = 0;
        // Waits for run() to clear running, but for at most 500 passes, so terminate always
        // returns.
        while (running && count < 500) {
            new StringBuilder().append(threadId).append(logPrefix).append("terminate() - waiting for thread to finish...");
            threadKilled = true;
            count++;
        }
    }

    //--- paramCount 0: no device id, 1: a single device id in params, 2: a list of device ids in params
    final synchronized void sendCommand(GatewayCommandType command, int paramCount, ArrayList<String> params, String... args) {
        // Chooses a branch by paramCount: 0 for commands without a device id, 1 for one device id
        // taken from params, 2 for a list of device ids. Branches 0 and 1 send only while the
        // controller holds a primary address for this zone. The byte count from the native send is
        // only logged, IOException and NullPointerException are caught, and the method is
        // synchronized so sends never overlap.
        int amountSent = 0;
        if (paramCount == 0) {

            if (GatewayCommandType.KEEP_ALIVE_PULSE_TO_GATEWAY == command) {
                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( with no parameters )");
            }
            else {
                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( with no parameters )");
            }
            // Without a primary address, for example after an unpair request cleared it, every
            // command in this branch is skipped.
            if (controller.primaryAddresses[threadId] != null) {
                try {

                    switch (command) {
                        // Sends a track change only when an ack has gone out since the last one,
                        // an error was flagged, or transcoding finished. Sending sets the guard
                        // that makes track data requests and acks wait until the speaker's next
                        // metadata request clears it.
                        case TRACK_CHANGED_COMMAND: {

                            if (playerInterface != null) {

                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending TRACK_CHANGED_COMMAND");

                                boolean bTranscodingCompleted = playerInterface.getTranscodingCompleted(threadId);

                                new StringBuilder().append(threadId).append(logPrefix).append("mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut: ").append(canSendTrackChangedAfterAck)
                                        .append(", mbWeCanSendTrackChangedCommandBecauseOfError: ").append(trackChangeErrorFlag)
                                        .append(", mPublicPlayerSingleton.getTranscodingCompleted(): ").append(bTranscodingCompleted);

                                // Example: after an ack the gate is open; this send closes it, and
                                // a second track change before any new ack is refused unless
                                // flagTrackChangeError was called or transcoding has finished.
                                if (canSendTrackChangedAfterAck || trackChangeErrorFlag || bTranscodingCompleted) {
                                    new StringBuilder().append(threadId).append(logPrefix).append("mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut was set to true so, therefore, we are going to attempt to send!");

                                    // Both reasons are consumed by this send, so each opening of
                                    // the gate allows one track change.
                                    canSendTrackChangedAfterAck = false;
                                    trackChangeErrorFlag = false;      //--- we ALSO have to reset this!

                                    playerInterface.setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(true, threadId);

                                    // The per-track byte count and start time restart here, before
                                    // the message is sent.
                                    bytesSentSinceTrackChange = 0;
                                    trackChangedTimeMillis = System.currentTimeMillis();

                                    new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                    amountSent = clientSSLSocket.sendTrackChangedMessage(threadId);

                                    // A send that reports zero or fewer bytes is retried exactly
                                    // once; the second result is only logged.
                                    if (amountSent <= 0) {
                                        //--- message didn't even send so, let's try again!
                                        new StringBuilder().append(threadId).append(logPrefix).append("TRACK_CHANGED_COMMAND - amount sent was \"").append(amountSent).append("\" so we will try to send again.");
                                        amountSent = clientSSLSocket.sendTrackChangedMessage(threadId);
                                        new StringBuilder().append(threadId).append(logPrefix).append("TRACK_CHANGED_COMMAND - second try amount sent was \"").append(amountSent).append("\"");
                                    }

                                    // The player's timer is reset and metadata updates are allowed
                                    // again even if both sends failed.
                                    playerInterface.resetTimer(threadId);
                                    playerInterface.setAllowMetadataUpdateCommand(threadId);
                                }
                                else {
                                    new StringBuilder().append(threadId).append(logPrefix).append("  CANT send TRACK_CHANGE");
                                }
                            }
                        }
                        break;

                        // Expects two arguments, sample rate and bit depth, supplied by the
                        // metadata request handler. After sending, the player may stream chunks
                        // again, and the byte total and ack sequence restart at 0.
                        case METADATA_RESPONSE: {

                            if (playerInterface != null) {

                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending METADATA_RESPONSE ( ").append(playerInterface.getCurrentPlayingFileType(threadId)).append(" )");

                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendMetadataResponseMessageNative(playerInterface.getCurrentPlayingFileType(threadId), args[0], args[1], threadId);

                                MetaData md = playerInterface.getCurrentPlayingMetaData(threadId);
                                if (md != null) {
                                    new StringBuilder("MetaData - ").append(md.getAlbumArtURI()).append(", ").append(md.getSongName()).append(", ").append(md.getAlbumName()).append(", ").append(md.getArtistName());
                                }
                                playerInterface.setWaitingUntilMetadataIsSentToSendMoreChunks(false, threadId);
                                //--- let's just re-set the byte count
                                totalBytesSentToSpeaker = 0;
                                dataAckCount = 0;
                            }
                        }
                        break;

                        // With no parameters the request covers every device of this zone. Ids and
                        // gateway volumes come back as two parallel lists; each volume is
                        // converted for its device's brand, both lists are sent, listeners get
                        // VOLUME_REQUEST_SENT, and incoming manual volume changes are ignored for
                        // 800 ms.
                        case VOLUME_CHANGE_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending VOLUME_CHANGE_REQUEST with all the devices in there(2)");

                            ArrayList<String> deviceList = new ArrayList<String>();
                            ArrayList<String> volumeList = new ArrayList<String>();

                            NetworkInformation networkInformation = controller.getNetworkInformation();
                            networkInformation.collectDeviceVolumes(deviceList, volumeList, networkInformation.devices, threadId);

                            ArrayList<String> convertedVolumeList = new ArrayList<String>();
                            int deviceCount = 0;
                            for (String id : deviceList) {
                                String uuid = controller.getDeviceBrand(id);
                                // deviceCount walks volumeList in step with deviceList, so both
                                // lists must have the same length and order.
                                int gatewayVolume = Integer.parseInt(volumeList.get(deviceCount));

                                int localVolume = controller.toDeviceVolume(uuid, gatewayVolume);
                                convertedVolumeList.add(Integer.toString(localVolume));
                                deviceCount++;
                            }

                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendVolumeRequestMessageNative(deviceList.toArray(), convertedVolumeList.toArray(), threadId);
                            controller.notifyStateChanged(PlayFiStateChangedEnum.VOLUME_REQUEST_SENT, null, threadId);
                            suppressManualVolumeBriefly();
                        }
                        break;

                        case KEEP_ALIVE_PULSE_TO_GATEWAY: {
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            // The pulse from the keep-alive thread also goes through this
                            // synchronized method, so it never interleaves with another message.
                            amountSent = clientSSLSocket.sendKeepAlivePulseToGatewayMessage(threadId);
                        }
                        break;

                        case METADATA_UPDATE_REQUEST: {

                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending METADATA_UPDATE_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");

                            // Needs twelve arguments; argument 10 must be an integer string, and
                            // the others are passed through unchanged.
                            amountSent = clientSSLSocket.sendMetadataUpdateMessage(args[0],
                                    args[1],
                                    args[2],
                                    args[3],
                                    args[4],
                                    args[5],
                                    args[6],
                                    args[7],
                                    args[8],
                                    args[9],
                                    Integer.parseInt(args[10]),
                                    args[11],
                                    threadId);
                        }
                        break;

                        case UNPAIR_REQUEST_COMMAND:
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sendSSLCommand(UNPAIR_REQUEST_COMMAND).. also, setting mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            // The unpair is sent only if a socket exists, but the controller
                            // resets below always run once this branch is reached.
                            if(clientSSLSocket != null)
                                amountSent = clientSSLSocket.sendUnpairRequestMessage(threadId);

                            controller.resetUnpairing(threadId);

                            if (amountSent <= 0) {
                                new StringBuilder().append(threadId).append(logPrefix).append("UNPAIR_REQUEST_COMMAND amountSend <= 0!!");
                            } else if (amountSent > 0) {
                                new StringBuilder().append(threadId).append(logPrefix).append("did not call negotiateCancel when sending unpair (SSL)! amountSent was proper amount");
                            }
                            // Clearing the primary address closes this zone to later sends in
                            // branches 0 and 1 until pairWithPrimarySpeaker sets a new one; the
                            // pairing key is cleared and the remote port set to -1.
                            controller.setPrimaryAddress(null, threadId);
                            controller.setPairingKey(null);

                            controller.setRemotePort(-1, threadId);
                            break;

                        case ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            // Needs six arguments, passed through unchanged in the same order.
                            amountSent = clientSSLSocket.send3PDADeviceConfigurationRequestMessage(args[0], args[1], args[2], args[3], args[4], args[5], threadId);
                        }
                        break;

                        case ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.send3PDACertificateSigningRequestMessage(threadId);
                        }
                        break;

                        case SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendSwitchToBluetoothAudioMessage(threadId);
                        }
                        break;

                        case SWITCH_TO_WIFI_AUDIO_TO_GATEWAY: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending SWITCH_TO_WIFI_AUDIO_TO_GATEWAY");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendSwitchToWifiAudioMessage(threadId);
                        }
                        break;

                        case SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendSwitchToDirectStreamAudioMessage(threadId);
                        }
                        break;

                        case PAUSE_THE_AUDIO_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending PAUSE_THE_AUDIO_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendPauseRequestMessage(threadId);
                        }
                        break;

                        case RESUME_THE_AUDIO_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending RESUME_THE_AUDIO_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendResumeRequestMessage(threadId);
                        }
                        break;

                        case REAR_CHANNEL_CONNECT_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending REAR_CHANNEL_CONNECT_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            // Takes six arguments in three pairs; each pair is followed by the
                            // fixed value 150.
                            amountSent = clientSSLSocket.sendRearChannelConnectRequestMessage(args[0], args[1], 150, args[2], args[3], 150, args[4], args[5], 150, threadId);
                        }
                        break;

                        case REAR_CHANNEL_DELETE_REQUEST: {
                            new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending REAR_CHANNEL_DELETE_REQUEST");
                            new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                            amountSent = clientSSLSocket.sendRearChannelDeleteRequestMessage(threadId);
                        }
                        break;


                        default:
                            switch (command) {
                                //--- the two transport control report commands
                                case REPEAT_MODE_UPDATE_REQUEST:
                                case SHUFFLE_MODE_UPDATE_REQUEST: {
                                    new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending [").append(command).append("]");
                                    new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");

                                    // Shuffle and repeat reports are sent only when the primary
                                    // device's version code is at least 480000; without a primary
                                    // device the version stays 0 and nothing is sent.
                                    PlayFiDevice device = controller.getPrimaryDevice(threadId);

                                    // source version will be 0 if there is no primary speaker
                                    int sourceVersion = 0;
                                    if (device != null) {
                                        sourceVersion = PlayFiController.toVersionCode(PlayFiController.parseVersion(device.getCapricaVersion()));
                                    }
                                    else {
                                        new StringBuilder().append(threadId).append(logPrefix).append(command).append(" Primary speaker was null!");
                                    }

                                    // Check if we should send this message based on the Caprica version
                                    if (sourceVersion >= 480000) {
                                        amountSent = clientSSLSocket.sendReportTransportControlMessage(args[0], threadId);
                                    }
                                    else {
                                        new StringBuilder().append(threadId).append(logPrefix).append("Not sending ").append(command).append(" msg due to Caprica version is too low ").append(sourceVersion);
                                    }
                                }
                                break;

                                //--- the service login request
                                case SERVICE_LOGIN_REQUEST: {
                                    new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending SERVICE_LOGIN_REQUEST");
                                    new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                    // Needs four arguments, passed through unchanged.
                                    amountSent = clientSSLSocket.sendServiceLoginRequestMessage(args[0], args[1], args[2], args[3], threadId);
                                }
                                break;

                                default:
                                    new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - sending SOME_UNKOWN_COMMAND! - should never see this!");
                                    break;
                            }
                            break;
                    } // --- end of switch statement
                }
                catch (IOException e) {
                    new StringBuilder()
                            .append(threadId)
                            .append(logPrefix)
                            .append("sendSSLCommand( genericCommand ) - there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: ")
                            .append(e);
                }
                catch (NullPointerException e) {
                    new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( genericCommand ) - caught a NullPointerException on sendSSLCommand!");
                }

                // A non-positive byte count is only logged; callers learn nothing from this
                // method.
                if (amountSent <= 0) {
                    new StringBuilder()
                            .append(threadId)
                            .append(logPrefix)
                            .append("sendSSLCommand( genericCommand ) - The send amount was 0 or below!!! amountSent == ")
                            .append(amountSent);
                }
            }

        }
        else if (paramCount == 1) {

            // The device id stays null unless params holds exactly one element; callers in this
            // class pass a list holding one empty string.
            String deviceId = null;

            try {
                //convert ArrayList<String> to String
                if (params != null && params.size() == 1) {
                    deviceId = params.get(0);
                }
                new StringBuilder()
                        .append(threadId)
                        .append(logPrefix)
                        .append("about to attempt sendSSLCommand( with parameters ).. mSingleton.getAddressOfPrimarySpeaker() == ")
                        .append(controller.primaryAddresses[threadId]);

                // Same primary-address gate as the no-parameter branch.
                if (controller.primaryAddresses[threadId] != null) {

                    try {
                        switch (command) {

                            case PAIRING_REQUEST_COMMAND: {

                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending PAIRING_REQUEST_COMMAND.. also, setting mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");

                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                // The pairing request carries this phone's manufacturer and model,
                                // an empty field, then volume, flags and status code from
                                // pairWithPrimarySpeaker, plus the controller's pairing token.
                                amountSent = clientSSLSocket.sendPairingRequestMessage(DeviceInfoUtils.getManufacturer(),
                                        DeviceInfoUtils.getModel(), "", args[0], args[1], args[2], threadId, controller.pairingToken);
                            }
                            break;

                            case TRACK_DATA_ACK: {
                                new StringBuilder().append(threadId).append(logPrefix).append("about to try to send a track_data_ack...");
                                // While a track change awaits its metadata request no ack is sent;
                                // break only leaves the switch, so the handling flag is still
                                // cleared below.
                                if (playerInterface != null
                                        && playerInterface.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(threadId)) {
                                    new StringBuilder().append(threadId).append(logPrefix).append("getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived() is true so we aren't going to send the ack!");
                                    break;
                                }

                                // The first ack after a metadata request or seek announces
                                // playback: the player is told audio now comes from the speaker
                                // and the zone becomes streaming.
                                if (playbackStartPending) {
                                    playbackStartPending = false;
                                    playerInterface.setAudioIsNowComingFromTheSpeaker(true, threadId);
                                    playerInterface.onPlaybackStarted(threadId);
                                    PlayFiController.getInstance().setZoneState(PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE, threadId);
                                }

                                String dataAckString = args[0];
                                // The acknowledged byte count is added to both totals. Example:
                                // after a metadata response, acks of "4096", "4096" and "0" bring
                                // totalBytesSentToSpeaker to 8192.
                                int value = Integer.parseInt(dataAckString);
                                totalBytesSentToSpeaker += value;

                                bytesSentSinceTrackChange += value;

                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending TRACK_DATA_ACK... total to speaker so far == ").append(totalBytesSentToSpeaker);
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY call send()");

                                // The sequence number is taken before the increment, so the first
                                // ack after a reset is numbered 0.
                                amountSent = clientSSLSocket.sendDataAckRequestMessageNative(String.valueOf(value), String.valueOf(dataAckCount++), threadId);
                                // An ack reopens the gate for the next track change.
                                canSendTrackChangedAfterAck = true;
                                dataAckSent = true;
                            }
                            break;

                            case DEVICE_AUDIO_CUE_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending DEVICE_AUDIO_CUE");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendAudioCueMessage(deviceId, threadId);
                            }
                            break;

                            case TRACK_SEEK_COMMAND_TO_GATEWAY: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending TRACK_SEEK_COMMAND_TO_GATEWAY");
                                // Only an active zone re-arms the first chunk and the playback
                                // start, so streaming after the seek restarts from a first chunk.
                                if (controller.isZoneActive(threadId)) {
                                    firstChunkPending = true;
                                    playbackStartPending = true;
                                }
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendTrackSeekMessage(args[0], threadId);
                            }
                            break;

                            case LINK_REQUEST_TO_GATEWAY: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending LINK_REQUEST_TO_GATEWAY ").append(deviceId);
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                // The controller's link state is updated before the request is
                                // sent, and stays updated even if the send fails.
                                PlayFiController.getInstance().updateLinkState(deviceId, true, true, threadId);
                                amountSent = clientSSLSocket.sendLinkdeviceRequestMessage(deviceId, args[0], threadId);
                            }
                            break;

                            case UNLINK_REQUEST_TO_GATEWAY: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending UNLINK_REQUEST_TO_GATEWAY ").append(deviceId);
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                // As for linking, the link state is changed before the unlink is
                                // sent.
                                PlayFiController.getInstance().updateLinkState(deviceId, true, false, threadId);
                                amountSent = clientSSLSocket.sendUnlinkdeviceRequestMessage(deviceId, threadId);
                            }
                            break;

                            case VOLUME_CHANGE_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending VOLUME_CHANGE_REQUEST");

                                // Volumes above 100 are sent as "255"; a value that is not a
                                // number leaves volumeInt at 0, so the original string is sent
                                // unchanged. Example: "150" becomes "255", "40" stays "40", "abc"
                                // stays "abc".
                                String newVolumeLevel = args[0];
                                //if the volume is above 100, send 255
                                int volumeInt = 0;
                                try {
                                    volumeInt = Integer.parseInt(newVolumeLevel);
                                } catch (Exception e) {
                                    new StringBuilder().append(threadId).append(logPrefix).append("parameter wasn't a number!  It's: ").append(newVolumeLevel).append(", the error is: ").append(e);
                                }

                                if (volumeInt > 100) {
                                    newVolumeLevel = "255";
                                }
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendVolumeRequestMessage(deviceId, newVolumeLevel, threadId);
                                controller.notifyStateChanged(PlayFiStateChangedEnum.VOLUME_REQUEST_SENT, null, threadId);
                                // As in the no-parameter case, manual volume messages from the
                                // gateway are ignored for the next 800 ms.
                                suppressManualVolumeBriefly();
                            }
                            break;

                            case UNMULTICHANNEL_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending UNMULTICHANNEL_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendUnMultiChannelRequestMessage(deviceId, args[0], threadId);
                            }
                            break;

                            case MULTICHANNEL_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending MULTICHANNEL_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendMultiChannelRequestMessage(deviceId, args[0], threadId);
                            }
                            break;


                            case CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                String newSpeakerName = args[0];
                                amountSent = clientSSLSocket.sendChangeDeviceNameMessage(deviceId, newSpeakerName, threadId);
                            }
                            break;

                            case UPDATE_THE_DEVICE_RECOVERY_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_RECOVERY_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY call send()");
                                // Needs two arguments after the device id.
                                amountSent = clientSSLSocket.sendDeviceUpdateRecoveryMessage(deviceId, args[0], args[1], threadId);
                            }
                            break;

                            case UPDATE_THE_DEVICE_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendDeviceUpdateMessage(deviceId, args[0], threadId);
                            }
                            break;

                            case RESTART_THE_DEVICES_REQUEST_COMMAND: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending RESTART_THE_DEVICE_REQUEST_COMMAND");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendRebootDeviceMessage(deviceId, threadId);
                            }
                            break;

                            case MCU_DATA_PASS_THROUGH_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("SSL: before calling sendMCUDataPassThroughMessage()");
                                amountSent = clientSSLSocket.sendMCUDataPassThroughMessage(args[0], threadId);
                                new StringBuilder().append(threadId).append(logPrefix).append("after calling sendMCUDataPassThroughMessage()");
                            }
                            break;

                            case MCU_DATA_PASS_THROUGH_QUERY_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("SSL: before calling sendMCUDataPassThroughQueryMessage()");
                                amountSent = clientSSLSocket.sendMCUDataPassThroughQueryMessage(args[0], threadId);
                                new StringBuilder().append(threadId).append(logPrefix).append("after calling sendMCUDataPassThroughQueryMessage()");
                            }
                            break;

                            case SWITCH_INPUT_CHANNEL_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( parameter ) - sending SWITCH_INPUT_CHANNEL_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendSwitchInputChannelMessage(args[0], threadId);
                            }
                            break;

                            case START_AUDIO_REDISTRIBUTION_REQUEST: {
                                new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( parameter ) - sending START_AUDIO_REDISTRIBUTION_REQUEST");
                                new StringBuilder().append(threadId).append(logPrefix).append("the connection is open so going to ACTUALLY going to call send()");
                                amountSent = clientSSLSocket.sendStartAudioRedistributionMessage(args[0], threadId);
                            }
                            break;

                            default:
                                new StringBuilder(logPrefix).append("error in sendSSLCommand(0) - ").append(command);
                                break;
                        }
                    }
                    catch (IOException e) {
                        new StringBuilder()
                                .append(threadId)
                                .append(logPrefix)
                                .append("sendSSLCommand( withDeviceId & parameter ) - there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: ")
                                .append(e);
                    }
                    catch (NullPointerException e) {
                        new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - caught a NullPointerException on sendSSLCommand!");
                    }
                    catch (Exception e) {
                        new StringBuilder()
                                .append(threadId)
                                .append(logPrefix)
                                .append("sendSSLCommand( withDeviceId & parameter ) - caught some exception - exception == ")
                                .append(e);
                    }
                    // The player's track-data-request flag is released after every ack attempt,
                    // whether the ack was sent, skipped or failed, which ends the wait in the
                    // track data request handler.
                    if (GatewayCommandType.TRACK_DATA_ACK == command && playerInterface != null) {
                        playerInterface.setCurrentlyHandlingATrackDataRequest(false, threadId);
                    }
                    if (amountSent <= 0) {
                        new StringBuilder()
                                .append(threadId)
                                .append(logPrefix)
                                .append("sendSSLCommand( withDeviceId & parameter ) - The send amount was 0 or below!!! amountSent == ")
                                .append(amountSent);
                    }
                }

            }
            catch (Exception e) {
                // Any exception in this branch outside the inner try, such as from the params
                // lookup, is logged here and the method returns normally.
                new StringBuilder().append(threadId).append(logPrefix).append("caught exception on sendProtocolCommand(1)");
            }
        }
        else if (paramCount == 2) {
            new StringBuilder().append(threadId).append(logPrefix).append("huh? -> we are in sendProtocolCommand() but we are going to call sendSSLCommand( withDeviceId & parameter ) because mbCurrentConnectionIsOpenSSL is true!?!");

            // This branch has no primary-address check and expects a non-null params list of
            // device ids; a null list or socket throws NullPointerException, which is caught
            // below.
            try {
                switch (command) {

                    case UPDATE_THE_DEVICE_REQUEST: {
                        new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");
                        amountSent = clientSSLSocket.sendDeviceUpdateMessageNative(params.toArray(), args[0], threadId);
                    }
                    break;

                    case RESTART_THE_DEVICES_REQUEST_COMMAND: {
                        new StringBuilder().append(threadId).append(logPrefix).append("sendSSLCommand( withDeviceId & parameter ) - sending RESTART_THE_DEVICE_REQUEST_COMMAND");
                        amountSent = clientSSLSocket.sendRebootDeviceMessageNative(params.toArray(), threadId);
                    }
                    break;

                    default:
                        new StringBuilder(logPrefix).append("error in sendSSLCommand(1) - ").append(command);
                        break;
                }
            }
            catch (IOException e) {
                new StringBuilder()
                        .append(threadId)
                        .append(logPrefix)
                        .append("there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: ")
                        .append(e);
            }
            catch (NullPointerException e) {
                new StringBuilder().append(threadId).append(logPrefix).append("caught a NullPointerException on sendSSLCommand!");
            }

            if (amountSent <= 0) {
                new StringBuilder()
                        .append(threadId)
                        .append(logPrefix)
                        .append("sendSSLCommand( withDeviceId & parameter ) - The send amount was 0 or below!!! amountSent == ")
                        .append(amountSent);
            }
        }
    }


    /**
     * Pairs this zone with the given device: stores its address in the controller and player,
     * records its name, connects, and sends a pairing request with the volume, flags and status
     * code. The pairing request is sent even if connecting failed; with no socket the send fails
     * inside sendCommand, so callers check pairingFailed. run() then waits for the pairing
     * response.
     */
    final synchronized void pairWithPrimarySpeaker(String deviceId, int volume, boolean sessionStarted, PlayFiSourceEnum source) {
        new StringBuilder().append(threadId).append(logPrefix).append("pairWithThePrimarySpeaker(").append(deviceId).append(")");

        // The controller's network information must be present; the address may be null, and is
        // stored as null in that case.
        String deviceAddress = controller.getNetworkInformation().getAddress(deviceId);

        controller.setPrimaryAddress(deviceAddress, threadId);
        if (playerInterface != null) {
            playerInterface.setAddressOfPrimarySpeaker(deviceAddress, threadId);
        }
        controller.setActiveDeviceAddress(deviceId, threadId);

        String deviceName = null;
        try {
            // A failed name lookup is caught, and the zone's device name is stored as null.
            NetworkedDevice device = controller.getNetworkInformation().getDevice(deviceId);
            if (device != null) {
                deviceName = device.getName();
            }
        }
        catch (Exception e) {
            new StringBuilder().append(threadId).append(logPrefix).append("We saw an error when trying to get the Device Name from network information");
        }

        new StringBuilder().append(threadId).append(logPrefix).append("pairWithThePrimaryDevice - the Name: ").append(deviceName);
        controller.deviceNames[threadId] = deviceName;

        connectToPrimary(deviceId);

        // Recorded after connecting; track data requests read it to skip streaming for UPDATE
        // sessions.
        this.source = source;

        String statusCode = "";
        String flags = "0";
        // Without a started session the flags are "0" and the status code is empty; with one, the
        // flags are "1" and the source chooses the status code, which stays empty for sources not
        // listed.
        if (sessionStarted) {
            flags = "1";
            switch (source) {
                case LINE_IN:
                    statusCode = "redist";
                    break;
                case REAR_CHANNEL:
                    statusCode = "rcn";
                    break;
                case CRITICAL_LISTENING:
                    statusCode = "criticallistening";
                    break;
                case UPDATE:
                    statusCode = "update";
                    break;
                default:
                    break;
            }
        }

        // The volume is sent only when the controller already has a session or the device is not
        // yet in a zone; otherwise an empty volume field is sent and the speaker's volume is left
        // as it is.
        boolean sendVolumeLevelString = controller.sessionStarted || !controller.isDeviceInZone(deviceId);
        // Volumes 0 to 100 are converted for the device's brand; example: 40 becomes
        // toDeviceVolume(brand, 40) before being sent as text.
        if ((volume >= 0) && (volume < 101)) {
            final ArrayList<String> params = new ArrayList<>();
            params.add("");
            String volumeLevelString = "";
            String uuid = controller.getDeviceBrand(deviceId);
            int localVolume = volume;
            if (sendVolumeLevelString) {
                localVolume = controller.toDeviceVolume(uuid, localVolume);
                volumeLevelString = Integer.toString(localVolume);
            }

            sendCommand(GatewayCommandType.PAIRING_REQUEST_COMMAND, 1, params, volumeLevelString, flags, statusCode);
        }
        else if (volume == 255) {
            final ArrayList<String> params = new ArrayList<>();
            params.add("");
            String volumeLevelString = "";
            if (sendVolumeLevelString) {
                volumeLevelString = Integer.toString(255);
            }

            sendCommand(GatewayCommandType.PAIRING_REQUEST_COMMAND, 1, params, volumeLevelString, flags, statusCode);
        }
        else {
            // Any other volume, such as -1 or 150, sends no pairing request and marks the zone's
            // pairing as failed.
            controller.pairingFailed[threadId] = true;
            if (controller.crashlyticsLogger != null) {
                new IllegalArgumentException("pairWithThePrimarySpeaker - volume value invalid: " + volume);
            }
        }

        // The keep-alive timestamp is refreshed after every pairing attempt, including one with an
        // invalid volume.
        controller.refreshKeepAlive(threadId);
    }

    /**
     * Lets the next TRACK_CHANGED_COMMAND through even if no data ack has been sent; sending that
     * track change clears the flag again.
     */
    final synchronized void flagTrackChangeError() {
        trackChangeErrorFlag = true;
        new StringBuilder().append(threadId).append(logPrefix).append(" set mbWeCanSendTrackChangedCommandBecauseOfError = ").append(trackChangeErrorFlag);
    }

    /**
     * Receive loop for this zone, repeated about every 100 ms until threadKilled. The zone state
     * chooses each pass: idle search states do nothing, the pairing state polls for a pairing
     * response, and every other state reads one message. On exit it closes the socket and streams
     * and clears running, which the terminate methods wait for.
     */
    @Override
    public final void run() {
        running = true;
        while (!threadKilled) {

            // The state is read again on every pass, so changes made by handlers or by other
            // threads take effect on the next pass.
            switch (controller.zoneStates[threadId]) {

                // Searching, or devices found but not paired: nothing is read, the loop only
                // sleeps.
                case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
                case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                    break;
                case ATTEMPTING_TO_PAIR_STATE:
                    new StringBuilder().append(threadId).append(logPrefix).append("In CONNECTION_PAIRING_PHASE...");
                    int count = 0;

                    // Polls up to 50 times, 100 ms apart, so about five seconds plus read time,
                    // stopping early once the controller reports the zone paired.
                    do {

                        new StringBuilder().append(threadId).append(logPrefix).append("receivePacket() about to be called because we were expecting a pairing response but received something else! - we received: ").append(currentCommand)
                                .append(", retryCount == ").append(count).append(", pairing_response==").append(GatewayCommandType.PAIRING_RESPONSE);
                        receivePacket();
                        count++;
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            new StringBuilder().append(threadId).append(logPrefix).append("Thread.sleep() failed");
                        }
                    }
                    while (!controller.isPaired(threadId) && count < 50);

                    if (!controller.isPaired(threadId)) {
                        //--- no pairing response arrived in time, fall back to a not paired state
                        if (controller.getDeviceCount(-1) <= 0 && controller.getDeviceCount(threadId) <= 0) {
                            controller.setZoneState(PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
                            for (int i = 1; i < 6; i++) {
                                controller.setZoneState(PlayFiZoneState.ZONE_NOT_PAIRED, i);
                            }
                        }
                        else {
                            controller.setZoneState(PlayFiZoneState.ZONE_NOT_PAIRED, threadId);
                        }

                        new StringBuilder().append(threadId).append(logPrefix).append("we couldn't get the pairing response!... so, setting the state back to the pairing phase state!");
                    }
                    break;
                default:
                    // Every other state, including not paired and all paired states, reads one
                    // message per pass.
                    receivePacket();
                    break;
            } //--- switch

            try {
                // Spaces passes about 100 ms apart, so at most one gateway message is handled per
                // pass.
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                new StringBuilder().append(threadId).append(logPrefix).append("Thread.sleep() failed");
            }
        }

        new StringBuilder().append(threadId).append(logPrefix).append("- about to be terminated so, closing mRemoteServerSocket and mClientSocket!");

        // Each resource is closed in its own try, so a failure closing one does not leave the
        // others open; a null or already closed resource is skipped.
        try {
            if (clientSSLSocket != null) {
                clientSSLSocket.close(threadId);
                clientSSLSocket = null;
            }
        }
        catch (IOException e) {
            new StringBuilder().append(threadId).append(logPrefix).append(e);
        }

        try {
            if (remoteServerSocket != null && !remoteServerSocket.isClosed()) {
                remoteServerSocket.close();
                remoteServerSocket = null;
            }
        }
        catch (IOException e) {
            new StringBuilder().append(threadId).append(logPrefix).append(e);
        }

        try {
            if (dataOutputStream != null) {
                dataOutputStream.close();
                dataOutputStream = null;
            }
        }
        catch (IOException e) {
            new StringBuilder().append(threadId).append(logPrefix).append(e);
        }

        try {
            if (bufferedReaderFromServer != null) {
                bufferedReaderFromServer.close();
            }
        }
        catch (IOException e) {
            new StringBuilder().append(threadId).append(logPrefix).append(e);
        }

        // Set last, after every close, so a waiting terminate sees the thread as finished only
        // once cleanup is done.
        running = false;

        new StringBuilder().append(threadId).append(logPrefix).append("- TERMINATED!");
    }
}
