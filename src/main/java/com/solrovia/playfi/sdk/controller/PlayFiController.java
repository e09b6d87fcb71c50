package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioTrack;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.util.Pair;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solrovia.playfi.sdk.controller.ControllerStates.PlayFiZoneState;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceAvailabilityEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.MCUDataPassthroughErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's shared state and the work behind PlayFiControllerSDK: one object per process, fetched
 * with getInstance(). PlayFiControllerSDK calls initialize() once before any other use.
 *
 * Arrays indexed by zone hold MAXIMUM_NUMBER_OF_CONTROLLER_ZONES entries: 0..3 are ZONE_0..ZONE_3,
 * 4 is REDISTRIBUTION_ZONE and 5 is REAR_CHANNEL_ZONE (PlayFiZoneEnum order).
 */
final class PlayFiController {

    private PlayFiController() {
    }

    /**
     * Holder idiom, as in PlayFiControllerSDK: INSTANCE is built on the first call, and class
     * initialization makes that happen once even with concurrent callers.
     */
    private static class PlayFiControllerHolder {
        private static final PlayFiController INSTANCE = new PlayFiController();
    }

    static PlayFiController getInstance() {
        return PlayFiControllerHolder.INSTANCE;
    }

    //////////////////////////////////////
    // LIFECYCLE AND SETTINGS
    //////////////////////////////////////
    Context context;
    Context appContext;
    boolean debugEnabled;
    String driverVersion;
    int configValueA;
    int configValueB;
    int configValueC;
    PlayFiPlayerPublicSingletonInterface publicSingleton;
    PlayFiUpdatePublicSingletonInterface updateInterface;
    GoogleAnalyticsTracker analyticsTracker;
    BluetoothAdapter bluetoothAdapter;
    ControllerCallback crashlyticsLogger;
    WifiConnectionMonitor wifiMonitor;
    boolean wifiMonitorRegistered;
    boolean wifiMonitoringEnabled;
    boolean qosEnabled;
    /** Traffic class of the command sockets: 0xE0 while QoS is on, else 0. */
    int qosValue;
    boolean adjustVolumeOnConnection;
    /**
     * Feature bits set by setFlagEnabled: 1 line-in, 2 rear channel, 4 external source, 8 normalized
     * volume, 16 global volume control, 32 remote sessions, 64 remote metadata, 128 next/previous,
     * 256 repeat/shuffle.
     */
    private volatile int flags;

    /**
     * Allocates every collection, lock and per-zone array; called once, from the
     * PlayFiControllerSDK constructor.
     */
    void initialize() {
        final int zones = PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES;

        zoneStates = new PlayFiZoneState[zones];
        Arrays.fill(zoneStates, PlayFiZoneState.ZONE_NOT_PAIRED);
        zoneErrors = new PlayFiErrorEnum[zones];
        Arrays.fill(zoneErrors, PlayFiErrorEnum.NO_ERROR);
        zoneConnections = new CommandSslSenderReceiverThread[zones];
        primaryAddresses = new String[zones];
        individualIds = new String[zones];
        deviceNames = new String[zones];
        restartedDeviceIds = new String[zones];
        remotePorts = new int[zones];
        Arrays.fill(remotePorts, -1);
        slotIds = new int[zones];
        Arrays.fill(slotIds, -1);
        pairingStartTimes = new long[zones];
        globalVolumeLevels = new int[zones];
        previousGlobalVolumeLevels = new int[zones];
        pairingFailed = new boolean[zones];
        ackReceived = new boolean[zones];
        reconnectingZones = new boolean[zones];
        speakerMigrationEnabled = new boolean[zones];
        zoneDevicesLost = new boolean[zones];
        primaryStreams = new AudioTrack[zones];
        redistributionStreams = new AudioTrack[zones];
        stopReasons = Collections.synchronizedList(new ArrayList<Pair<Boolean, String>>());
        for (int zone = 0; zone < zones; zone++) {
            stopReasons.add(Pair.create(false, (String) null));
        }

        speakerLock = new Object();
        reconnectLock = new Object();
        groupLock = new Object();
        rearChannelLock = new Object();
        headFiLock = new Object();

        stateCallbacks = new CopyOnWriteArrayList<>();
        secondaryCallbacks = new ArrayList<>();
        sessionCallbacks = new ArrayList<>();
        deviceListeners = new ArrayList<>();
        serviceGroupCallbacks = new ArrayList<>();
        alexa3PDACallbacks = new ArrayList<>();
        rearChannelSetupCallbacks = new ArrayList<>();
        stateMaps = new ArrayList<>();
        serviceGroups = new ArrayList<>();
        linkedDeviceIds = new ArrayList<>();
        unlinkedDeviceIds = new ArrayList<>();
        pendingSlots = new HashSet<>();
        playFiZoneGroups = new HashMap<>();
        volumeChangeCallbacks = new HashMap<>();
        rearChannelLevelCallbacks = new HashMap<>();
        rearChannelDistanceCallbacks = new HashMap<>();
        headFiInputStatus = new HashMap<>();
        deviceGroupManager = new PlayFiDeviceGroupManager();
        protocolSocket = new ProtocolSocket();

        announcePort = -1;
        miniJackMessageStringId = -1;
        pleaseWaitReconnectingStringId = -1;
        takeOverMessageStringId = -1;
    }

    void setContext(Context context) {
        this.context = context;
        appContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Last step of every initializeSDK call: reads our Wi-Fi address and turns on the
     * connectivity monitoring. A changed address resets discovery here as WifiConnectionMonitor
     * would, since this read leaves the monitor seeing no change.
     */
    void finishInitialization(Context context) {
        if (updateIpAddress()) {
            resetDiscovery();
        }
        wifiMonitoringEnabled = true;
    }

    /**
     * Called by cleanupSDK: the session ends, so the next pairing starts a new one, and the device
     * list is forgotten, so the next search lists only devices that answer it. Pairings stay.
     */
    void resetSession() {
        sessionStarted = false;
        networkInformation = null;
    }

    synchronized void setFlagEnabled(int flag, boolean enabled) {
        if (enabled) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    boolean isFlagEnabled(int flag) {
        return (flags & flag) != 0;
    }

    /** Analytics event; nothing is sent without a tracker. */
    void trackEvent(String category, String action, String label, int value) {
        if (analyticsTracker != null) {
            analyticsTracker.trackEvent(category, action, label, value);
        }
    }

    //////////////////////////////////////
    // WI-FI AND LOCAL NETWORK
    //////////////////////////////////////
    InetAddress localAddress;
    InetAddress broadcastAddress;

    /**
     * Reads our address and netmask from the Wi-Fi DHCP lease and derives the broadcast address.
     * No lease counts as not connected (all zeros). Returns true if our address changed.
     */
    boolean updateIpAddress() {
        DhcpInfo dhcpInfo = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int ipAddress = dhcpInfo != null ? dhcpInfo.ipAddress : 0;
        int netmask = dhcpInfo != null ? dhcpInfo.netmask : 0;

        InetAddress address = toInetAddress(ipAddress);
        boolean changed = !address.equals(localAddress);
        localAddress = address;
        broadcastAddress = toInetAddress(ipAddress | ~netmask);
        return changed;
    }

    /** DhcpInfo keeps the first octet in the lowest byte. */
    private static InetAddress toInetAddress(int address) {
        byte[] octets = {(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
        try {
            return InetAddress.getByAddress(octets);
        } catch (UnknownHostException e) {
            // Only thrown for a wrong length, never for four octets.
            return null;
        }
    }

    InetAddress getLocalInetAddress() {
        return localAddress;
    }

    boolean isWifiEnabled() {
        return ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    String getMacAddress() {
        return ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /** The phone's own access point; WifiManager has no public call for it, so it is asked by name. */
    boolean isWifiHotSpotEnabled() {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        try {
            return (Boolean) wifiManager.getClass().getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This phone's Bluetooth address, or null without Bluetooth. A device that plays over Bluetooth
     * announces the address of the phone it is connected to.
     */
    String getBluetoothAddress() {
        return bluetoothAdapter != null ? bluetoothAdapter.getAddress() : null;
    }

    //////////////////////////////////////
    // CALLBACKS
    //////////////////////////////////////
    List<PlayFiStateCallbackInterface> stateCallbacks;
    List<PlayFiGroupListener> secondaryCallbacks;
    List<PlayFiSessionListener> sessionCallbacks;
    List<PlayFiDeviceListener> deviceListeners;
    List<Map<String, Boolean>> stateMaps;

    void registerStateCallback(PlayFiStateCallbackInterface callback) {
        if (!stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
    }

    void unregisterStateCallback(PlayFiStateCallbackInterface callback) {
        stateCallbacks.remove(callback);
    }

    boolean removeSessionCallback(PlayFiSessionListener callback) {
        synchronized (sessionCallbacks) {
            return sessionCallbacks.remove(callback);
        }
    }

    /** Tells every registered state callback, on the calling thread. */
    void notifyStateChanged(PlayFiStateChangedEnum state, String deviceId, int zone) {
        PlayFiZoneEnum zoneEnum = PlayFiZoneEnum.values()[zone];
        for (PlayFiStateCallbackInterface callback : stateCallbacks) {
            callback.stateChanged(state, deviceId, zoneEnum);
        }
    }

    /**
     * Outcome of a request that ran on its own task. Nothing listens for it: the listener types
     * the SDK keeps (session, device, group, Alexa observers) declare no methods, and
     * PlayFiStateChangedEnum has no result states, so there is no one to tell. A task whose result
     * can be asked for keeps it itself (HeadFiInputSourceTask).
     */
    void notifyResult(PlayFiErrorCodes code, String deviceId) {
    }

    //////////////////////////////////////
    // ZONE STATE
    //////////////////////////////////////
    /** State of each zone; never null. */
    PlayFiZoneState[] zoneStates;
    PlayFiZoneEnum currentZone;
    /** Last state change of each zone, as getState reports it; null before the first one. */
    final PlayFiStateChangedEnum[] zoneEvents = new PlayFiStateChangedEnum[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];

    /**
     * Entering or leaving the paired states is a state change of the zone; pairing is announced,
     * and a zone paired again is no longer lost and has not lost its devices.
     */
    void setZoneState(PlayFiZoneState state, int zone) {
        boolean wasPaired = isPaired(zone);
        zoneStates[zone] = state;
        if (isPaired(zone) && !wasPaired) {
            setZoneLost(zone, false);
            zoneDevicesLost[zone] = false;
            updateAnyZoneDevicesLost();
            notifyZoneStateChanged(zone, PlayFiStateChangedEnum.STATE_PAIRED);
            notifyStateChanged(PlayFiStateChangedEnum.STATE_PAIRED, getPrimaryDeviceId(zone), zone);
        } else if (wasPaired && !isPaired(zone)) {
            notifyZoneStateChanged(zone, PlayFiStateChangedEnum.STATE_UNPAIRED);
        }
    }

    /** Zone -1 stands for every zone. */
    boolean isPaired(int zone) {
        return numberOfPaired(zone) > 0;
    }

    boolean isAttemptingToPair(int zone) {
        return numberOfAttemptingToPair(zone) > 0;
    }

    /** Number of paired zones; zone -1 counts all of them. */
    int numberOfPaired(int zone) {
        int count = 0;
        for (int i = 0; i < zoneStates.length; i++) {
            PlayFiZoneState state = zoneStates[i];
            if ((zone == -1 || zone == i)
                    && (state == PlayFiZoneState.PAIRED_NOT_STREAMING_STATE
                    || state == PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE
                    || state == PlayFiZoneState.PAIRED_STREAMING_PAUSED_STATE)) {
                count++;
            }
        }
        return count;
    }

    /** Number of zones attempting to pair; zone -1 counts all of them. */
    int numberOfAttemptingToPair(int zone) {
        int count = 0;
        for (int i = 0; i < zoneStates.length; i++) {
            if ((zone == -1 || zone == i) && zoneStates[i] == PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE) {
                count++;
            }
        }
        return count;
    }

    /** Same numbering as PlayFiControllerSDK.zoneEnumToInt: the enum order, null as ZONE_0. */
    static int getZoneIndex(PlayFiZoneEnum zone) {
        return zone != null ? zone.ordinal() : 0;
    }

    PlayFiStateChangedEnum getState(int zone) {
        return zoneEvents[zone];
    }

    //////////////////////////////////////
    // DISCOVERY
    //////////////////////////////////////
    boolean searchingForDevices;
    /** While set, the broadcaster sends nothing and the base activities do not start a search. */
    boolean searchSuspended;
    boolean networkDataStale;
    /** Port our announcement listener is bound to; -1 until it is bound. */
    int announcePort;
    boolean resendPulse;
    int pulseCount;
    int mAnnouncementCheckCount;
    boolean mAnnouncementConnectionOpen;
    boolean mAnnouncementTimedOut;
    boolean announcementPending;
    private volatile NetworkInformation networkInformation;
    private final Object searchLock = new Object();
    private AnnouncementBroadcasterThread broadcaster;
    private AnnouncementListenerThread listener;

    /**
     * Puts zone 0 into the searching state, unless it is attempting to pair, and starts the
     * announcement listener and broadcaster unless they already run.
     */
    void startSearching() {
        synchronized (searchLock) {
            searchingForDevices = true;
            searchSuspended = false;
            if (!isAttemptingToPair(0)) {
                setZoneState(PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
            }
            if (listener == null) {
                listener = new AnnouncementListenerThread();
                new Thread(listener).start();
            }
            if (broadcaster == null) {
                broadcaster = new AnnouncementBroadcasterThread();
                new Thread(broadcaster).start();
            }
        }
    }

    /**
     * Asks both announcement threads to end. The listener's server socket is closed, since its
     * accept() blocks.
     */
    void stopSearching() {
        synchronized (searchLock) {
            searchingForDevices = false;
            if (broadcaster != null) {
                broadcaster.stopRequested = true;
                broadcaster = null;
            }
            if (listener != null) {
                listener.mRequestStop = true;
                listener.closeServerSocket();
                listener = null;
            }
            announcePort = -1;
        }
    }

    void restartDiscovery() {
        stopSearching();
        startSearching();
    }

    /**
     * After a network change: the silent-pulse count restarts and the next pulse is rebuilt for the
     * current broadcast address.
     */
    void resetDiscovery() {
        pulseCount = 0;
        resendPulse = true;
    }

    /**
     * On every connectivity broadcast: the silent-pulse count restarts, so a network change does not
     * count as devices gone.
     */
    void pauseDiscovery() {
        pulseCount = 0;
    }

    NetworkInformation getNetworkInformation() {
        return networkInformation;
    }

    /** Makes info the current network information; changed raises its changed flag. */
    void setNetworkInformation(NetworkInformation info, boolean changed) {
        if (changed) {
            info.changed = true;
        }
        networkInformation = info;
    }

    /**
     * An announcement arrived from a device: the silent-pulse count restarts. While a Bluetooth
     * pairing is asked for (connection mode 1), its zone pairs with the device the announcement
     * shows connected over Bluetooth to this phone.
     */
    void handleAnnouncement(NetworkInformation msg, boolean changed) {
        pulseCount = 0;
        setNetworkInformation(msg, changed);
        processAnnouncement(msg);
        int zone = bluetoothPairingZone;
        if (connectionMode == 1 && !isPaired(zone) && !isAttemptingToPair(zone)) {
            pairZone(findPlayFiDevice(getSelfId()), zone, PlayFiSourceEnum.PLAY_FI);
        }
    }

    /**
     * After an announcement was applied: the network data is stale while it lists no device (the
     * devices fell silent, or the Wi-Fi was lost and the list kept).
     */
    void processAnnouncement(NetworkInformation msg) {
        synchronized (msg.devices) {
            networkDataStale = msg.devices.isEmpty();
        }
    }

    /** A device list was parsed, from an announcement or a command channel: the data is current. */
    void refreshDeviceList() {
        networkDataStale = false;
        volumesLoaded = true;
    }

    /** The devices of the current network information; null until the first one is applied. */
    List<PlayFiDevice> getNetworkedDevices(int zone, DeviceListSortingOptionsEnum sorter, boolean includeAllDevices) {
        NetworkInformation info = networkInformation;
        return info != null ? info.getDevices(zone, sorter, includeAllDevices) : null;
    }

    /** Number of known devices; zone -1 counts every device, another zone the devices connected in it. */
    int getDeviceCount(int zone) {
        NetworkInformation info = networkInformation;
        if (info == null) {
            return 0;
        }
        if (zone == -1) {
            synchronized (info.devices) {
                return info.devices.size();
            }
        }
        return info.numberOfConnected(zone);
    }

    String getIPAddress(String individualDeviceId) {
        NetworkInformation info = networkInformation;
        return info != null ? info.getAddress(individualDeviceId) : null;
    }

    /** The device with this id in the current network information, or null. */
    private NetworkedDevice findDevice(String individualDeviceId) {
        NetworkInformation info = networkInformation;
        return info != null ? info.getDevice(individualDeviceId) : null;
    }

    /** The device's firmware (Caprica) version, or null if the device is unknown. */
    String getVersion(String individualDeviceId) {
        NetworkedDevice device = findDevice(individualDeviceId);
        return device != null ? device.getCapricaVersion() : null;
    }

    /** The device's external input ("off" when none is selected or the device is unknown). */
    String getInputSource(String individualDeviceId) {
        NetworkedDevice device = findDevice(individualDeviceId);
        return device != null ? device.getExternalInput() : "off";
    }

    /** Ids of the devices whose auxiliary input is plugged in, as the last device list said. */
    private final Set<String> auxiliaryDeviceIds = Collections.synchronizedSet(new HashSet<String>());

    /** True if one of the device's devices is on the network with its auxiliary input plugged in. */
    boolean isPluggedIn(PlayFiDevice device, NetworkInformation info) {
        if (info == null) {
            return false;
        }
        for (String individualDeviceId : device.getIndividualDeviceIds()) {
            if (auxiliaryDeviceIds.contains(individualDeviceId) && info.containsDevice(individualDeviceId)) {
                return true;
            }
        }
        return false;
    }

    void setConnectedOverAuxiliary(String deviceId, boolean connected) {
        if (connected) {
            auxiliaryDeviceIds.add(deviceId);
        } else {
            auxiliaryDeviceIds.remove(deviceId);
        }
    }

    /** Id of the device this phone is connected to over Bluetooth, or null. */
    String getSelfId() {
        NetworkInformation info = networkInformation;
        String bluetoothAddress = getBluetoothAddress();
        NetworkedDevice device = info != null && bluetoothAddress != null
                ? info.getDeviceConnectedOverBluetooth(bluetoothAddress) : null;
        return device != null ? device.getId() : null;
    }

    //////////////////////////////////////
    // PAIRING AND ZONES
    //////////////////////////////////////
    /** Command thread of each zone; published and cleared under synchronized (this). */
    CommandSslSenderReceiverThread[] zoneConnections;
    String[] primaryAddresses;
    /** Individual id of each zone's primary; kept after unpairing for reconnection. */
    String[] individualIds;
    /** Name of each zone's primary; kept after unpairing for reconnection. */
    String[] deviceNames;
    int[] remotePorts;
    boolean[] pairingFailed;
    long[] pairingStartTimes;
    Object speakerLock;
    /** Key from the last granted pairing, sent with the next pairing request. */
    String pairingToken;
    int connectionMode;
    /** The zone that the pairing with the device connected to us over Bluetooth goes into. */
    int bluetoothPairingZone;
    boolean sessionStarted;
    Object reconnectLock;
    boolean reconnectInProgress;
    int[] slotIds;
    Set<Integer> pendingSlots;
    List<Pair<Boolean, String>> stopReasons;
    ProtocolSocket protocolSocket;
    /** Device each zone pairs or is paired with; null while the zone has none. */
    final PlayFiDevice[] primaryDevices = new PlayFiDevice[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** The thread that runs each zone's command thread; unpair waits for it to end. */
    private final Thread[] zoneThreads = new Thread[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** Longer than a command thread's connection attempts (5 s) and one pass of its loop. */
    private static final long UNPAIR_WAIT_MS = 6000;
    /** When each zone's primary last answered a keep-alive (or was asked to pair). */
    final long[] keepAliveTimes = new long[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** Zone of each device a link answer linked into it, by device id, until it is unlinked. */
    final Map<String, Integer> upConnectingZones = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** Link (true) and unlink (false) requests sent and not answered yet, by device id. */
    private final Map<String, Boolean> linkRequests = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /** Remembers, per zone, the local address a paired primary reaches us at. */
    static final class ProtocolSocket {
        final String[] remoteAddresses = new String[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];

        void setRemoteAddress(String address, int zone) {
            remoteAddresses[zone] = address;
        }
    }

    void setPrimaryAddress(String address, int zone) {
        primaryAddresses[zone] = address;
    }

    void setRemotePort(int port, int zone) {
        remotePorts[zone] = port;
    }

    void setPairingKey(String key) {
        pairingToken = key;
    }

    void setConnectionMode(int mode) {
        connectionMode = mode;
    }

    void startSession() {
        sessionStarted = true;
    }

    /** Every device the SDK lists is compatible (PlayFiDevice.isCompatible); any other is refused. */
    void validateDevice(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        if (!device.isCompatible()) {
            throw new PlayFiDevice.DeviceNotSupportedException("device not supported: " + device.getId());
        }
    }

    /**
     * Pairs the zone with the device. A device that is not available to pair (while a Bluetooth
     * pairing is asked for, one connected over Bluetooth to this phone is), or that the network
     * does not list, fails at once (pairingHasFailed). Otherwise the zone's earlier pairing ends, the
     * zone attempts to pair, and a new command thread connects, sends the pairing request and then
     * serves the zone; its answer makes the zone paired (CommandSslSenderReceiverThread). showDialog
     * and isForRedistEdit change nothing here. A connectivity checker watches the zone for the
     * loss of its primary (handleConnectionLost).
     */
    void pairDevice(PlayFiDevice device, int zone, boolean showDialog, final PlayFiSourceEnum source, final boolean sessionStarted,
                    boolean isForRedistEdit) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        final String deviceId = device.getIndividualId();
        DeviceAvailabilityEnum availability = getAvailability(device, zone);
        if (availability != DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK
                && (connectionMode != 1 || availability != DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE)
                || getIPAddress(deviceId) == null) {
            pairingFailed[zone] = true;
            return;
        }
        unpair(zone, false);
        pairingFailed[zone] = false;
        primaryDevices[zone] = device;
        setZoneState(PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE, zone);

        final CommandSslSenderReceiverThread connection = new CommandSslSenderReceiverThread(publicSingleton, zone);
        // The pairing answer sets the primary to this level (CommandSslSenderReceiverThread).
        globalVolumeLevels[zone] = getGlobalVolume(zone);
        final int volume = globalVolumeLevels[zone];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connection.pairWithPrimarySpeaker(deviceId, volume, sessionStarted, source);
                connection.run();
            }
        });
        synchronized (this) {
            zoneConnections[zone] = connection;
            zoneThreads[zone] = thread;
        }
        thread.start();
        startConnectivityCheck(zone);
    }

    /**
     * Ends the zone's pairing: its command thread sends the unpair request and stops, and this waits
     * for the thread to close its connection, since the connection's handle is the zone and a later
     * pairing of the zone must not lose its own. The zone is then cleared; a user's unpair is told,
     * and it also ends the zone's reconnection thread.
     */
    void unpair(int zone, boolean userInitiated) {
        if (userInitiated) {
            stopReconnection(zone);
        }
        CommandSslSenderReceiverThread connection;
        Thread thread;
        synchronized (this) {
            connection = zoneConnections[zone];
            thread = zoneThreads[zone];
        }
        if (connection != null) {
            connection.terminate();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(UNPAIR_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            // A pairing that replaced this one meanwhile (ReconnectionTask) is not cleared.
            connection = zoneConnections[zone] == connection ? connection : null;
        }
        if (connection != null) {
            clearZone(zone);
            if (userInitiated) {
                notifyStateChanged(PlayFiStateChangedEnum.STATE_UNPAIRED, null, zone);
            }
        }
    }

    /** Pairs the zone again with its last primary, if the network still lists it. */
    void pairZone(int zone) {
        pairZone(findPlayFiDevice(individualIds[zone]), zone, PlayFiSourceEnum.PLAY_FI);
    }

    /** Pairs the zone with the device, if there is one; a device that is not supported fails the pairing. */
    private void pairZone(PlayFiDevice device, int zone, PlayFiSourceEnum source) {
        if (device != null) {
            try {
                pairDevice(device, zone, false, source, true, false);
            } catch (PlayFiDevice.DeviceNotSupportedException e) {
                pairingFailed[zone] = true;
            }
        }
    }

    /** The zone has no primary any more: its command thread, address, device and links are dropped. */
    void clearZone(int zone) {
        synchronized (this) {
            zoneConnections[zone] = null;
        }
        primaryAddresses[zone] = null;
        primaryDevices[zone] = null;
        setZoneState(PlayFiZoneState.ZONE_NOT_PAIRED, zone);
        upConnectingZones.values().removeAll(Collections.singleton(zone));
        setActiveDeviceAddress(null, zone);
    }

    /** After a take-over: the key and port of the lost pairing are forgotten, as after our unpair. */
    void resetPairing(int zone) {
        setPairingKey(null);
        setRemotePort(-1, zone);
    }

    /** Our unpair request is out: the zone counts as unpaired from now on. */
    void resetUnpairing(int zone) {
        setZoneState(PlayFiZoneState.ZONE_NOT_PAIRED, zone);
    }

    /** Before pairing again: earlier failures are forgotten. */
    void resetPairingState() throws PlayFiDevice.DeviceNotSupportedException {
        Arrays.fill(pairingFailed, false);
    }

    /** The next pairing asks for audio over Bluetooth (mode 1) or Wi-Fi (mode 0). */
    void resetBluetoothPairing(int mode) throws PlayFiDevice.DeviceNotSupportedException {
        setConnectionMode(mode);
        resetPairingState();
    }

    /** The zone's primary answered a keep-alive (or was just asked to pair). */
    void refreshKeepAlive(int zone) {
        keepAliveTimes[zone] = System.currentTimeMillis();
    }

    /** The zone is the paired zone the app made the active one (activateZone). */
    boolean isZoneActive(int zone) {
        return currentZone != null && getZoneIndex(currentZone) == zone && isPaired(zone);
    }

    /** Makes a paired zone the current one; false for a zone that is not paired. */
    boolean activateZone(int zone) {
        if (!isPaired(zone)) {
            return false;
        }
        currentZone = PlayFiZoneEnum.values()[zone];
        return true;
    }

    /**
     * The first of the device's devices that is not available decides. A device the network does not
     * list is not counted (pairing it then fails on its missing address).
     */
    DeviceAvailabilityEnum getAvailability(PlayFiDevice device, int zone) {
        for (String individualDeviceId : device.getIndividualDeviceIds()) {
            DeviceAvailabilityEnum availability = getDeviceAvailability(individualDeviceId, zone);
            if (availability != null && availability != DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK) {
                return availability;
            }
        }
        return DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK;
    }

    /**
     * Availability of one device for the zone, as the network lists it; null if it does not. A
     * Bluetooth connection to this phone counts as one to the paired device.
     */
    DeviceAvailabilityEnum getDeviceAvailability(String deviceId, int zone) {
        NetworkedDevice device = findDevice(deviceId);
        String bluetoothAddress = getBluetoothAddress();
        return device != null ? device.availability(bluetoothAddress, bluetoothAddress, zone) : null;
    }

    /**
     * The zone's last primary is not free: if it now plays linked to another device, the zone pairs
     * with that device, which streams to it.
     */
    void attemptToPairOrLinkToSpeakerStreaming(String deviceId, String deviceName, PlayFiSourceEnum source, int zone) {
        NetworkedDevice device = findDevice(deviceId);
        if (device == null) {
            return;
        }
        for (String linkedDeviceId : device.getListOfLinkedDevices()) {
            PlayFiDevice streaming = findPlayFiDevice(linkedDeviceId);
            if (streaming != null) {
                pairZone(streaming, zone, source);
                return;
            }
        }
    }

    /** The listed device one of whose devices has this id, or null. */
    private PlayFiDevice findPlayFiDevice(String individualDeviceId) {
        List<PlayFiDevice> devices = getNetworkedDevices(-1, DeviceListSortingOptionsEnum.DEFAULT, true);
        if (devices != null && individualDeviceId != null) {
            for (PlayFiDevice device : devices) {
                for (String id : device.getIndividualDeviceIds()) {
                    if (id.equalsIgnoreCase(individualDeviceId)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /** The device the zone pairs or is paired with; null while it has none. */
    PlayFiDevice getPrimaryDevice(int zone) {
        return primaryDevices[zone];
    }

    String getPrimaryDeviceId(int zone) {
        PlayFiDevice device = primaryDevices[zone];
        return device != null ? device.getIndividualId() : null;
    }

    /** The zone's command thread, or null. */
    private CommandSslSenderReceiverThread getZoneConnection(int zone) {
        synchronized (this) {
            return zoneConnections[zone];
        }
    }

    /** The zone's command thread talks to this device: the network information counts it as connected. */
    void setActiveDeviceAddress(String deviceId, int zone) {
        NetworkInformation info = networkInformation;
        if (info != null) {
            info.setActiveDevice(deviceId);
        }
    }

    /** The device is linked into one of our zones (a zone's primary itself is not). */
    boolean isDeviceInZone(String deviceId) {
        for (int zone = 0; zone < zoneStates.length; zone++) {
            if (isLinkedToUs(deviceId, zone)) {
                return true;
            }
        }
        return false;
    }

    /** The devices of the zone, as the network lists them; null before the first list. */
    List<PlayFiDevice> getZoneDevices(int zone) {
        return getNetworkedDevices(zone, DeviceListSortingOptionsEnum.DEFAULT, false);
    }

    /**
     * Asks the zone's primary to link each of the device's devices, at the zone's volume; false if
     * the zone is not paired. The answers arrive as LINK_ATTEMPT_COMPLETE.
     */
    boolean linkDevice(PlayFiDevice device, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        return sendLinkRequests(GatewayCommandType.LINK_REQUEST_TO_GATEWAY, device, zone, validate);
    }

    /** Asks the zone's primary to unlink each of the device's devices; answered as UNLINK_ATTEMPT_COMPLETE. */
    void unlinkDevice(PlayFiDevice device, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        sendLinkRequests(GatewayCommandType.UNLINK_REQUEST_TO_GATEWAY, device, zone, validate);
    }

    private boolean sendLinkRequests(GatewayCommandType command, PlayFiDevice device, int zone, boolean validate)
            throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        CommandSslSenderReceiverThread connection = getZoneConnection(zone);
        if (connection == null || !isPaired(zone)) {
            return false;
        }
        String volume = Integer.toString(getGlobalVolume(zone));
        for (String individualDeviceId : device.getIndividualDeviceIds()) {
            ArrayList<String> params = new ArrayList<>();
            params.add(individualDeviceId);
            connection.sendCommand(command, 1, params, volume);
        }
        return true;
    }

    /**
     * Deprecated remote link: the master's paired device links each of the slave's devices, at the
     * master's volume (the counterpart of PlayFiControllerSDK.remoteUnlinkDevice). The last answer
     * is returned.
     */
    boolean remoteLinkDevice(PlayFiDevice master, PlayFiDevice slave) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(master);
        validateDevice(slave);
        String deviceId = master.getPairedDeviceId();
        String ipAddress = getIPAddress(deviceId);
        int volume = getVolume(deviceId);
        boolean status = false;
        if (ipAddress != null) {
            for (String individualDeviceId : slave.getIndividualDeviceIds()) {
                status = new SSLSocketJNI().remoteLinkingNegotiation(true, ipAddress, individualDeviceId, volume, qosEnabled, 20);
            }
        }
        return status;
    }

    /** The device is linked to the zone's primary, as the network lists it or as our link request made it. */
    boolean isLinkedToUs(String individualDeviceId, int zone) {
        Integer linkedZone = upConnectingZones.get(individualDeviceId);
        if (linkedZone != null && linkedZone == zone) {
            return true;
        }
        String primaryId = getPrimaryDeviceId(zone);
        NetworkedDevice device = findDevice(individualDeviceId);
        return primaryId != null && device != null && device.isLinkedToDevice(primaryId);
    }

    /**
     * A link (linking) or unlink request for the device is out (pending), or its answer came
     * (pending false).
     */
    void updateLinkState(String deviceId, boolean pending, boolean linking, int zone) {
        if (pending) {
            linkRequests.put(deviceId, linking);
        } else {
            linkRequests.remove(deviceId);
        }
    }

    /**
     * A link answer linked the device into the zone (connecting), or an unlink or restart answer
     * took it out. Kept here, since the next announcement replaces the network information.
     */
    void setUpConnecting(String deviceId, boolean connecting, int zone) {
        if (connecting) {
            upConnectingZones.put(deviceId, zone);
        } else {
            upConnectingZones.remove(deviceId);
        }
    }

    //////////////////////////////////////
    // PASS-THROUGH
    //////////////////////////////////////
    boolean[] ackReceived;
    /**
     * How long a pass-through request waits for the MCU's answer. The zone thread reads one message
     * per pass of 100 ms, and a sender such as the app's XMODEM transfer skips a block when no
     * answer comes, so this is far longer than a round trip.
     */
    private static final long PASSTHROUGH_TIMEOUT_MS = 5000;
    /** Held for a whole request: requests go one at a time, so each answer belongs to one request. */
    private final Object passthroughLock = new Object();
    private final Object mcuReplyLock = new Object();
    /** The MCU's answer to the request in flight, in hex as it came; guarded by mcuReplyLock. */
    private String mcuReply;

    /**
     * Sends data to the MCU of the zone's primary. The device answers with a status byte: its
     * MCUDataPassthroughErrorEnum ordinal.
     */
    MCUDataPassthroughErrorEnum sendPassthrough(byte[] data, int zone) {
        if (!isPaired(zone)) {
            return MCUDataPassthroughErrorEnum.INVALID_ZONE;
        }
        if (data == null || data.length == 0 || data.length > PlayFiActivityConstants.MAXIMUM_NUMBER_OF_MCU_PASSTHROUGH_BYTES) {
            return MCUDataPassthroughErrorEnum.DATA_SIZE_NOT_ALLOWED;
        }
        String reply;
        try {
            reply = passthroughRequest(GatewayCommandType.MCU_DATA_PASS_THROUGH_REQUEST, data, zone);
        } catch (InterruptedException e) {
            return MCUDataPassthroughErrorEnum.THREADSLEEP_THREW_AN_EXCEPTION;
        }
        if (reply == null) {
            return MCUDataPassthroughErrorEnum.TIMED_OUT_WAITING_FOR_RESPONSE;
        }
        byte[] status = fromHex(reply);
        MCUDataPassthroughErrorEnum[] errors = MCUDataPassthroughErrorEnum.values();
        return status.length > 0 && (status[0] & 0xFF) < errors.length ? errors[status[0] & 0xFF] : MCUDataPassthroughErrorEnum.OTHER_ERROR;
    }

    /** Sends data to the MCU of the zone's primary and returns its answer; null if it cannot be sent or no answer came. */
    byte[] sendPassthroughQuery(byte[] data, int zone) {
        if (!isPaired(zone) || data == null || data.length == 0
                || data.length > PlayFiActivityConstants.MAXIMUM_NUMBER_OF_MCU_PASSTHROUGH_BYTES) {
            return null;
        }
        try {
            String reply = passthroughRequest(GatewayCommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, data, zone);
            return reply != null ? fromHex(reply) : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** One request on the zone's command channel, the data in hex; the answer in hex, or null if none came in time. */
    private String passthroughRequest(GatewayCommandType command, byte[] data, int zone) throws InterruptedException {
        synchronized (passthroughLock) {
            CommandSslSenderReceiverThread connection = getZoneConnection(zone);
            if (connection == null) {
                return null;
            }
            synchronized (mcuReplyLock) {
                mcuReply = null;
            }
            connection.sendCommand(command, 1, null, toHex(data));
            long end = System.currentTimeMillis() + PASSTHROUGH_TIMEOUT_MS;
            synchronized (mcuReplyLock) {
                long left = PASSTHROUGH_TIMEOUT_MS;
                while (mcuReply == null && left > 0) {
                    mcuReplyLock.wait(left);
                    left = end - System.currentTimeMillis();
                }
                return mcuReply;
            }
        }
    }

    /** The MCU's answer (hex) to the request in flight, from the zone's command thread. */
    void processMcuData(String data) {
        synchronized (mcuReplyLock) {
            mcuReply = data;
            mcuReplyLock.notifyAll();
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }
    //////////////////////////////////////
    // VOLUME
    //////////////////////////////////////
    /** Volume of each zone as last set or read; getGlobalVolume falls back on it. */
    int[] globalVolumeLevels;
    /** Volume of each zone before its last change (before muting, while it is muted). */
    int[] previousGlobalVolumeLevels;
    Map<String, List<VolumeChangeCallbackEntry>> volumeChangeCallbacks;

    /** A volume-change listener of one device, with the volume and levels it was registered with. */
    final class VolumeChangeCallbackEntry {
        final PlayFiGroupListener2 listener;
        final int initialVolume;
        final Map<String, Integer> levelDescription;

        VolumeChangeCallbackEntry(PlayFiGroupListener2 listener, int initialVolume, Map<String, Integer> levelDescription) {
            this.listener = listener;
            this.initialVolume = initialVolume;
            this.levelDescription = levelDescription;
        }
    }

    boolean removeVolumeChangeCallback(String deviceId, PlayFiGroupListener2 listener) {
        synchronized (volumeChangeCallbacks) {
            List<VolumeChangeCallbackEntry> callbacks = volumeChangeCallbacks.get(deviceId);
            if (callbacks != null) {
                for (VolumeChangeCallbackEntry entry : callbacks) {
                    if (entry.listener == listener) {
                        callbacks.remove(entry);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** One VOLUME_CHANGE_AMOUNT step up the zone's volume, to at most 100. */
    void increaseVolume(int zone) {
        stepGlobalVolume(PlayFiActivityConstants.VOLUME_CHANGE_AMOUNT, zone);
    }

    /** One VOLUME_CHANGE_AMOUNT step down the zone's volume, to at least 0. */
    void decreaseVolume(int zone) {
        stepGlobalVolume(-PlayFiActivityConstants.VOLUME_CHANGE_AMOUNT, zone);
    }

    /** A muted zone (255) steps from its volume before muting. */
    private void stepGlobalVolume(int step, int zone) {
        int level = getGlobalVolume(zone);
        if (level > 100) {
            level = previousGlobalVolumeLevels[zone];
        }
        setGlobalVolume(Math.max(0, Math.min(100, level + step)), zone);
    }

    /**
     * The zone's volume in percent: its primary's, as the network lists it (255 while muted), else
     * the level last set or read for the zone.
     */
    int getGlobalVolume(int zone) {
        NetworkedDevice primary = findDevice(getPrimaryDeviceId(zone));
        return primary != null ? Math.round(primary.getVolumeLevel()) : globalVolumeLevels[zone];
    }

    /** Volume of the zone group (session) led by groupId: its devices' average; 0 for an unknown group. */
    int getGlobalVolume(String groupId) {
        PlayFiZoneGroup session = getZoneGroup(groupId);
        return session != null ? session.getVolume() : 0;
    }

    /**
     * Sets every device of the zone to the level (255 mutes) and sends the zone's volumes to its
     * primary. The zone's volume before becomes its previous one.
     */
    void setGlobalVolume(int level, int zone) {
        previousGlobalVolumeLevels[zone] = getGlobalVolume(zone);
        globalVolumeLevels[zone] = level;
        NetworkInformation info = networkInformation;
        if (info != null) {
            List<String> deviceIds = new ArrayList<>();
            info.collectDeviceVolumes(deviceIds, new ArrayList<String>(), info.devices, zone);
            for (String deviceId : deviceIds) {
                info.setVolume(deviceId, level);
            }
        }
        applyGlobalVolume(zone);
    }

    /**
     * Sets every device of the zone group (session) led by groupId to the level and sends the
     * volumes (PlayFiZoneGroup.applyVolumes). The group's volume before becomes its previous one.
     */
    void setGlobalVolume(String groupId, int level) {
        PlayFiZoneGroup session = getZoneGroup(groupId);
        if (session != null) {
            session.previousVolume = session.getVolume();
            session.defaultVolume = level;
            NetworkInformation info = networkInformation;
            if (info != null) {
                List<NetworkedDevice> devices = session.getNetworkedDevices(info);
                for (NetworkedDevice device : devices) {
                    info.setVolume(device.getId(), level);
                }
                session.applyVolumes(devices, info);
            }
        }
    }

    int getPreviousGlobalVolume(int zone) {
        return previousGlobalVolumeLevels[zone];
    }

    int getPreviousGlobalVolume(String groupId) {
        PlayFiZoneGroup session = getZoneGroup(groupId);
        return session != null ? session.previousVolume : 0;
    }

    /** The zone group (session) led by groupId, or null. */
    private PlayFiZoneGroup getZoneGroup(String groupId) {
        synchronized (playFiZoneGroups) {
            return playFiZoneGroups.get(groupId);
        }
    }

    /** Sends the volumes the network information holds for the zone's devices to its primary. */
    void applyGlobalVolume(int zone) {
        prepareVolumeChange();
        sendZoneCommand(GatewayCommandType.VOLUME_CHANGE_REQUEST, zone);
    }

    /** Volume of the device in percent (255 while muted): its first device's; 0 if the network does not list it. */
    int getVolume(PlayFiDevice device) {
        return getVolume(device.getIndividualId());
    }

    int getVolume(String groupId, String deviceId) {
        PlayFiZoneGroup session = getZoneGroup(groupId);
        return session != null ? session.getDeviceVolume(deviceId) : 0;
    }

    int getVolume(String deviceId) {
        NetworkInformation info = networkInformation;
        return info != null ? Math.max(0, Math.round(info.getDeviceVolume(deviceId))) : 0;
    }

    /** The device's volume before it was last changed or muted: its first device's; 0 if it is unknown. */
    int getPreviousVolume(PlayFiDevice device) {
        NetworkedDevice networkedDevice = findDevice(device.getIndividualId());
        return networkedDevice != null ? Math.round(networkedDevice.getPreviousVolumeLevelBeforeMuted()) : 0;
    }

    int getPreviousVolume(String groupId, String deviceId) {
        PlayFiZoneGroup session = getZoneGroup(groupId);
        PlayFiDevice device = session != null ? session.devicesById.get(deviceId) : null;
        return device != null ? getPreviousVolume(device) : 0;
    }

    /**
     * Sets each of the device's devices to the volume (255 mutes) and sends it through the zone's
     * command thread, if the zone has one.
     */
    void setVolume(PlayFiDevice device, int volume, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        prepareVolumeChange();
        NetworkInformation info = networkInformation;
        CommandSslSenderReceiverThread connection = getZoneConnection(zone);
        for (String deviceId : device.getIndividualDeviceIds()) {
            if (info != null) {
                info.setVolume(deviceId, volume);
            }
            if (connection != null) {
                ArrayList<String> params = new ArrayList<>();
                params.add(deviceId);
                connection.sendCommand(GatewayCommandType.VOLUME_CHANGE_REQUEST, 1, params,
                        Integer.toString(toDeviceVolume(getDeviceBrand(deviceId), volume)));
            }
        }
    }

    /** Sends one device its volume in a negotiation of its own, at its address. */
    void setDeviceVolume(String deviceId, int volume) {
        String ipAddress = getIPAddress(deviceId);
        if (ipAddress != null) {
            prepareVolumeChange();
            new SSLSocketJNI().remoteVolumeNegotiation(ipAddress, toDeviceVolume(getDeviceBrand(deviceId), volume), qosEnabled);
        }
    }

    /** One batch request through the device pairedDeviceId sets the devices to the volumes (percent, by position). */
    void sendDeviceVolumes(String pairedDeviceId, List<String> deviceIds, List<String> volumes) {
        new BatchRemoteVolumeTask(this, pairedDeviceId, deviceIds, volumes).run();
    }

    /** False from a volume change until the next device list is parsed (refreshDeviceList). */
    private volatile boolean volumesLoaded = true;

    /**
     * A volume change goes out: in the next device list the volumes the network information was
     * given (its overrides) count over the announced ones, which may predate the change.
     */
    void prepareVolumeChange() {
        volumesLoaded = false;
    }

    /** RSSI of the device's first device, 0 if it is unknown. */
    int getSignalStrength(PlayFiDevice device) {
        NetworkedDevice networkedDevice = findDevice(device.getIndividualId());
        return networkedDevice != null ? networkedDevice.getRSSILevel() : 0;
    }

    /** Key (brand) under which a device's volume scale is looked up: its product id; null if it is unknown. */
    String getDeviceBrand(String deviceId) {
        NetworkedDevice device = findDevice(deviceId);
        return device != null ? device.getProductId() : null;
    }

    /**
     * Percent volume to the device's own scale. Every product the SDK knows counts its volume in
     * percent, 255 muting, so the level is the same on both scales whatever the brand.
     */
    int toDeviceVolume(String brand, int percentVolume) {
        return percentVolume;
    }

    /** The device's own volume in percent (see toDeviceVolume). */
    int toPercentVolume(String brand, int deviceVolume) {
        return deviceVolume;
    }

    boolean areVolumesLoaded() {
        return volumesLoaded;
    }

    //////////////////////////////////////
    // PLAYBACK
    //////////////////////////////////////
    AudioTrack[] primaryStreams;
    AudioTrack[] redistributionStreams;

    /** One transport request (its code) to the device at deviceIp; true if the device took it. */
    boolean sendTransportControl(String deviceIp, TransportControlCommand command) {
        return new SSLSocketJNI().transportControlRequestNegotiation(deviceIp, Integer.parseInt(command.command), qosEnabled, 20);
    }

    /** The code updateRepeatMode sends for the mode: REPEAT_ALL, REPEAT_ONE, anything else repeat off. */
    static String repeatModeValue(RepeatModeEnum mode) {
        switch (mode) {
            case REPEAT_ALL:
                return TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL.command;
            case REPEAT_ONE:
                return TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE.command;
            default:
                return TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.command;
        }
    }

    /** The code updateShuffleMode sends for shuffle on or off. */
    static String shuffleModeValue(boolean enabled) {
        return enabled ? TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_ON.command
                : TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_OFF.command;
    }

    /** The app's player restarts the zone's previous play queue, if it has one. */
    void restartPreviousSource(int zone) {
        PlayFiPlayerPublicSingletonInterface player = publicSingleton;
        if (player != null && player.validPreviousAudioContentSource(zone)) {
            player.restartPlayQueue(zone, true);
        }
    }

    /** The device asked to pause: the zone's primary is told to; its answer pauses the player. */
    void onMcuPause(int zone) {
        sendZoneCommand(GatewayCommandType.PAUSE_THE_AUDIO_REQUEST, zone);
    }

    /** The device asked to resume what plays or is paused: its answer resumes the player. */
    void onMcuResume(int zone) {
        sendZoneCommand(GatewayCommandType.RESUME_THE_AUDIO_REQUEST, zone);
    }

    /**
     * helper(8459022): the metadata of what the zone plays, to its primary (METADATA_UPDATE_REQUEST:
     * ten strings, a number and a string, as the command carries them).
     */
    void updateMetadata(int zone, String s1, String s2, String s3, String s4, String s5, String s6, String s7,
                        String s8, String s9, String s10, int i11, String s12) {
        sendZoneCommand(GatewayCommandType.METADATA_UPDATE_REQUEST, zone, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10,
                Integer.toString(i11), s12);
    }

    /** A command without device ids on the zone's command thread; nothing is sent without one. */
    private void sendZoneCommand(GatewayCommandType command, int zone, String... values) {
        CommandSslSenderReceiverThread connection = getZoneConnection(zone);
        if (connection != null) {
            connection.sendCommand(command, 0, null, values);
        }
    }

    //////////////////////////////////////
    // GROUPS AND SESSIONS
    //////////////////////////////////////
    PlayFiDeviceGroupManager deviceGroupManager;
    List<PlayFiServiceGroup> serviceGroups;
    long lastServiceGroupUpdate;
    List<PlayFiServiceGroupCallbackInterface> serviceGroupCallbacks;
    Map<String, PlayFiZoneGroup> playFiZoneGroups;
    /** Guards the redistribution zone's linked and unlinked ids and its answers. */
    Object groupLock;
    List<String> linkedDeviceIds;
    List<String> unlinkedDeviceIds;

    /**
     * Adds an empty device group; false if a group has the name already. An empty group is a static
     * one: announcements keep it (PlayFiDeviceGroupManager.updateGroups), and no device hears of it
     * until one is added.
     */
    boolean createGroup(String groupName) {
        synchronized (deviceGroupManager.groups) {
            for (PlayFiDeviceGroup group : deviceGroupManager.groups) {
                if (group.getGroupName().contentEquals(groupName)) {
                    return false;
                }
            }
            deviceGroupManager.lastUpdateTime = System.currentTimeMillis();
            deviceGroupManager.groups.add(new PlayFiDeviceGroup(groupName));
            return true;
        }
    }

    boolean removeDeviceFromGroup(String groupName, PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        return deviceGroupManager.removeDeviceFromGroup(groupName, device);
    }

    /**
     * The first device that can lead a group (one of its devices runs module version 3 or later,
     * as PlayFiDeviceGroupManager.addDeviceToNamedGroup requires of a leader); null if none can.
     */
    PlayFiDevice chooseLeader(List<PlayFiDevice> devices) throws PlayFiDevice.DeviceNotSupportedException {
        for (PlayFiDevice device : devices) {
            if (device != null) {
                validateDevice(device);
                if (PlayFiDeviceGroupManager.findLeaderIndividualId(device) != null) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The device follows the leader of the zone: if the zone is paired with the device leaderId, the
     * device is linked into the zone. False if the zone's primary is another device or the link
     * request cannot be sent.
     */
    boolean applyLeader(PlayFiDevice device, String leaderId, int zone) {
        if (!leaderId.equalsIgnoreCase(getPrimaryDeviceId(zone))) {
            return false;
        }
        try {
            return linkDevice(device, zone, false);
        } catch (PlayFiDevice.DeviceNotSupportedException e) {
            return false;
        }
    }

    private static final String SERVICE_GROUP_KEY = "com.solrovia.playfi.servicegroup.key_";

    /**
     * Rebuilds the service groups from the name, service type (its ordinal) and leader id that each
     * device announced per group (SSLSocketJNI.parseDeviceList). As with the device groups, a local
     * edit is kept for 10 s, so the announcements do not undo it before the devices have it. Each
     * service type whose groups changed is told to the service group callbacks.
     */
    void setDeviceGroups(List<PlayFiDevice> allDevices, HashMap<String, String> groupInfo) {
        if (System.currentTimeMillis() - lastServiceGroupUpdate <= 10000) {
            return;
        }
        List<PlayFiServiceGroup> groups = new ArrayList<>();
        for (PlayFiDevice device : allDevices) {
            for (String id : device.getIndividualDeviceIds()) {
                for (int i = 0; groupInfo.containsKey(id + SERVICE_GROUP_KEY + "name" + i); i++) {
                    PlayFiServiceGroup.PlayFiServiceType type = PlayFiServiceGroup.PlayFiServiceType.NONE;
                    try {
                        type = PlayFiServiceGroup.PlayFiServiceType.values()[Integer.parseInt(groupInfo.get(id + SERVICE_GROUP_KEY + "service_type" + i))];
                    } catch (RuntimeException e) {
                        // not a service type: NONE
                    }
                    PlayFiServiceGroup group = new PlayFiServiceGroup(groupInfo.get(id + SERVICE_GROUP_KEY + "name" + i),
                            groupInfo.get(id + SERVICE_GROUP_KEY + "group_leader_id" + i), type);
                    int known = groups.indexOf(group);
                    if (known >= 0) {
                        group = groups.get(known);
                    } else {
                        groups.add(group);
                    }
                    group.addDeviceFromAnnouncement(device);
                }
            }
        }

        Set<PlayFiServiceGroup.PlayFiServiceType> changedTypes = new HashSet<>();
        for (PlayFiServiceGroup group : groups) {
            int known = serviceGroups.indexOf(group);
            List<PlayFiDevice> devices = group.getListOfPlayFiDevices();
            if (known < 0 || !serviceGroups.get(known).getGroupLeaderId().equals(group.getGroupLeaderId())
                    || !serviceGroups.get(known).getListOfPlayFiDevices().containsAll(devices)
                    || !devices.containsAll(serviceGroups.get(known).getListOfPlayFiDevices())) {
                changedTypes.add(group.getServiceType());
            }
        }
        for (PlayFiServiceGroup group : serviceGroups) {
            if (!groups.contains(group)) {
                changedTypes.add(group.getServiceType());
            }
        }
        if (!changedTypes.isEmpty()) {
            serviceGroups.clear();
            serviceGroups.addAll(groups);
            for (PlayFiServiceGroup.PlayFiServiceType type : changedTypes) {
                for (PlayFiServiceGroupCallbackInterface callback : new ArrayList<>(serviceGroupCallbacks)) {
                    callback.onServiceGroupChanged(type);
                }
            }
        }
    }

    /**
     * The sessions the devices of an announcement show, one list per session type (SESSION_TYPES):
     * a device leads one while it plays one of the session sources, keyed by its id, with the
     * devices linked to it.
     */
    void updatePlayerDeviceLists(List<PlayFiDevice> all, NetworkInformation msg,
                                 AtomicReference<List<PlayFiZoneGroup>> updating,
                                 AtomicReference<List<PlayFiZoneGroup>> assigned,
                                 AtomicReference<List<PlayFiZoneGroup>> assignedUpdate,
                                 AtomicReference<List<PlayFiZoneGroup>> reassigned) {
        List<List<PlayFiZoneGroup>> lists = Arrays.asList(new ArrayList<PlayFiZoneGroup>(), new ArrayList<PlayFiZoneGroup>(),
                new ArrayList<PlayFiZoneGroup>(), new ArrayList<PlayFiZoneGroup>());
        for (PlayFiDevice lead : all) {
            String leadId = lead.getIndividualId();
            int type = sessionTypeIndex(msg, lead);
            if (type < 0) {
                continue;
            }
            PlayFiZoneGroup session = new PlayFiZoneGroup(leadId);
            session.setSessionType(SESSION_TYPES.get(type));
            session.addDevice(lead, true, true, true);
            for (PlayFiDevice device : all) {
                NetworkedDevice networkedDevice = msg.getDevice(device.getIndividualId());
                if (device != lead && networkedDevice != null && networkedDevice.isLinkedToDevice(leadId)) {
                    session.addDevice(device, false, true, true);
                }
            }
            lists.get(type).add(session);
        }
        updating.set(lists.get(0));
        assigned.set(lists.get(1));
        assignedUpdate.set(lists.get(2));
        reassigned.set(lists.get(3));
    }

    /**
     * The session types an announcement shows, in the order of the four session lists (types 1 to 4
     * of PlayFiControllerSDK.getListOfSessions), and the state (NetworkedDevice.getState) in which a
     * device leads a session of each.
     */
    private static final List<PlayFiSessionType> SESSION_TYPES = Arrays.asList(PlayFiSessionType.PLAYFI_SPOTIFY_SESSION,
            PlayFiSessionType.PLAYFI_REDISTRIBUTION_SESSION, PlayFiSessionType.PLAYFI_TV_MULTIROOM_SESSION,
            PlayFiSessionType.PLAYFI_EXTERNAL_SOURCE_SESSION);
    private static final List<PlayFiSourceType> SESSION_SOURCES = Arrays.asList(PlayFiSourceType.SPOTIFY,
            PlayFiSourceType.LINE_IN_ACTIVE, PlayFiSourceType.TV_MULTIROOM_ACTIVE, PlayFiSourceType.EXTERNAL_SOURCE);

    /** Index in SESSION_TYPES of the session the device leads, as its first device's state says; -1 for none. */
    private static int sessionTypeIndex(NetworkInformation info, PlayFiDevice device) {
        NetworkedDevice networkedDevice = info != null ? info.getDevice(device.getIndividualId()) : null;
        return networkedDevice != null ? SESSION_SOURCES.indexOf(networkedDevice.getState()) : -1;
    }

    /**
     * The rear-channel setups the devices announce: a device that leads one announces its channels
     * (MultiChannelDevice) as its rear-surround info. They all go in the first list: the
     * announcement has nothing that would sort them into the other three, which stay empty.
     */
    void updateServiceGroupLists(List<PlayFiDevice> all, NetworkInformation msg,
                                 AtomicReference<List<MultiChannelDevice>> updating,
                                 AtomicReference<List<MultiChannelDevice>> assigned,
                                 AtomicReference<List<MultiChannelDevice>> assignedUpdate,
                                 AtomicReference<List<MultiChannelDevice>> reassigned) {
        List<MultiChannelDevice> setups = new ArrayList<>();
        for (PlayFiDevice device : all) {
            for (String id : device.getIndividualDeviceIds()) {
                NetworkedDevice master = msg.getDevice(id);
                String channels = master.getRearSurroundInfo();
                if (channels != null && !channels.isEmpty()) {
                    try {
                        MultiChannelDevice setup = new MultiChannelDevice(channels, false);
                        setup.addNetworkedDevice(master);
                        setups.add(setup);
                    } catch (IllegalStateException e) {
                        // a setup of other than two or three channels is not supported
                    }
                }
            }
        }
        updating.set(setups);
        assigned.set(new ArrayList<MultiChannelDevice>());
        assignedUpdate.set(new ArrayList<MultiChannelDevice>());
        reassigned.set(new ArrayList<MultiChannelDevice>());
    }

    /**
     * The sessions an announcement carried, one list per session type (null while remote sessions
     * are off, so the parser made none): they replace the known ones, and a session that is still
     * there keeps its previous volume. The first argument is what the parser put in its StringBuilder.
     */
    void updateZoneGroups(String groupVersion, List<PlayFiZoneGroup> updating, List<PlayFiZoneGroup> assigned,
                          List<PlayFiZoneGroup> assignedUpdate, List<PlayFiZoneGroup> reassigned) {
        if (updating == null) {
            return;
        }
        synchronized (playFiZoneGroups) {
            Map<String, PlayFiZoneGroup> known = new HashMap<>(playFiZoneGroups);
            playFiZoneGroups.clear();
            for (List<PlayFiZoneGroup> sessions : Arrays.asList(updating, assigned, assignedUpdate, reassigned)) {
                for (PlayFiZoneGroup session : sessions) {
                    if (known.containsKey(session.groupKey)) {
                        session.previousVolume = known.get(session.groupKey).previousVolume;
                    }
                    playFiZoneGroups.put(session.groupKey, session);
                }
            }
        }
    }

    /** Every session by its lead device's id, and the sessions of each type (SESSION_TYPES) in its own list. */
    static void collectSessions(Map<String, PlayFiZoneGroup> groups, TreeMap<String, PlayFiZoneGroup> out,
                                AtomicReference<List<PlayFiZoneGroup>> first,
                                AtomicReference<List<PlayFiZoneGroup>> second,
                                AtomicReference<List<PlayFiZoneGroup>> third,
                                AtomicReference<List<PlayFiZoneGroup>> fourth) {
        List<AtomicReference<List<PlayFiZoneGroup>>> lists = Arrays.asList(first, second, third, fourth);
        for (AtomicReference<List<PlayFiZoneGroup>> list : lists) {
            list.set(new ArrayList<PlayFiZoneGroup>());
        }
        out.putAll(groups);
        for (PlayFiZoneGroup session : groups.values()) {
            int type = sessionTypeIndex(getInstance().networkInformation, session.leadDevice);
            if (type >= 0) {
                lists.get(type).get().add(session);
            }
        }
    }

    /**
     * Asks the first device to make a stereo pair with the second under the preset name: the first
     * plays the left channel, the second the right. Once the devices announce the preset, the SDK
     * lists the two as one device (NetworkInformation.getDevices). False if the first device's
     * address is unknown or it refuses.
     */
    boolean addStereoPairPreset(PlayFiDevice first, PlayFiDevice second, String presetName) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(first);
        validateDevice(second);
        String ipAddress = getIPAddress(first.getIndividualId());
        return ipAddress != null && new SSLSocketJNI().multichannelAdd(ipAddress, qosEnabled, presetName, second.getIndividualId());
    }

    /** Asks the stereo pair to part: its preset (name and id) is dropped on both devices. */
    boolean removeStereoPairPreset(PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        String ipAddress = getIPAddress(device.getIndividualId());
        return ipAddress != null && new SSLSocketJNI().multichannelRemove(ipAddress, qosEnabled, device.getName(), device.getId());
    }

    /** Asks the stereo pair to rename its preset; it refuses unless its preset is named oldName. */
    boolean renameStereoPairPreset(PlayFiDevice device, String oldName, String newName, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        String ipAddress = getIPAddress(device.getIndividualId());
        return ipAddress != null && new SSLSocketJNI().multichannelRename(ipAddress, qosEnabled, newName, oldName);
    }

    /** Asks the stereo pair to swap its channels: the left device plays the right one and back. */
    boolean switchStereoPairPreset(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        String ipAddress = getIPAddress(device.getIndividualId());
        return ipAddress != null && new SSLSocketJNI().multichannelSwitch(ipAddress, qosEnabled);
    }

    //////////////////////////////////////
    // REAR CHANNEL
    //////////////////////////////////////
    Object rearChannelLock;
    MultiChannelDevice rearChannelSetup;
    Boolean rearChannelDeleted;
    List<PlayFiEventListener> rearChannelSetupCallbacks;
    Map<String, RearChannelLevelEntry> rearChannelLevelCallbacks;
    Map<String, RearChannelDistanceEntry> rearChannelDistanceCallbacks;

    /** A rear-channel level listener of one device, with the level names it was registered with. */
    final class RearChannelLevelEntry {
        final PlayFiDeviceListener listener;
        final Map<String, String> levelDescription;

        RearChannelLevelEntry(PlayFiDeviceListener listener, Map<String, String> levelDescription) {
            this.listener = listener;
            this.levelDescription = levelDescription;
        }
    }

    /** A rear-channel distance listener of one device, with the distance names it was registered with. */
    final class RearChannelDistanceEntry {
        final PlayFiStateListener listener;
        final Map<String, String> distanceDescription;

        RearChannelDistanceEntry(PlayFiStateListener listener, Map<String, String> distanceDescription) {
            this.listener = listener;
            this.distanceDescription = distanceDescription;
        }
    }

    boolean removeRearChannelSetupCallback(PlayFiEventListener callback) {
        synchronized (rearChannelSetupCallbacks) {
            return rearChannelSetupCallbacks.remove(callback);
        }
    }

    boolean removeRearChannelLevelCallback(String deviceId) {
        synchronized (rearChannelLevelCallbacks) {
            return rearChannelLevelCallbacks.remove(deviceId) != null;
        }
    }

    boolean removeRearChannelDistanceCallback(String deviceId) {
        synchronized (rearChannelDistanceCallbacks) {
            return rearChannelDistanceCallbacks.remove(deviceId) != null;
        }
    }

    /** Answer to the last delete request; null while none has arrived. */
    Boolean getRearChannelDeleteResponse() {
        synchronized (rearChannelLock) {
            return rearChannelDeleted;
        }
    }

    /** The rear-channel setup the devices announce; empty while there is none or after a delete. */
    List<MultiChannelDevice> getRearChannelSetups() {
        List<MultiChannelDevice> setups = new ArrayList<>();
        synchronized (rearChannelLock) {
            if (rearChannelSetup != null) {
                setups.add(rearChannelSetup);
            }
        }
        return setups;
    }

    /** The rear-channel zone is paired with one of the device's devices. */
    boolean isDevicePairedForRearChannel(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        int zone = getZoneIndex(PlayFiZoneEnum.REAR_CHANNEL_ZONE);
        return isPaired(zone) && device.getIndividualDeviceIds().contains(getPrimaryDeviceId(zone));
    }

    /**
     * As PlayFiControllerSDK.isRearChannelSetupActive, from the setup's first device: it supports the
     * rear channel and announces its setup paired (being edited).
     */
    boolean isRearChannelSetupPaired(MultiChannelDevice setup) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(setup);
        NetworkedDevice device = setup.isSourceSupported(PlayFiSourceEnum.REAR_CHANNEL) ? findDevice(setup.getIndividualDeviceIds().get(0)) : null;
        return device != null && device.isRearChannelPaired();
    }

    /**
     * The rear-channel setups an announcement carried (updateServiceGroupLists puts them all in the
     * first list; null if the parser made none): the first one is the known setup. The first
     * argument is what the parser put in its StringBuilder.
     */
    void updateMultiChannelDevices(String groupVersion, List<MultiChannelDevice> updating, List<MultiChannelDevice> assigned,
                                   List<MultiChannelDevice> assignedUpdate, List<MultiChannelDevice> reassigned) {
        if (updating != null) {
            synchronized (rearChannelLock) {
                rearChannelSetup = updating.isEmpty() ? null : updating.get(0);
            }
        }
    }

    //////////////////////////////////////
    // REDISTRIBUTION
    //////////////////////////////////////
    /** Answer to the last start request (under groupLock); null while none has arrived. */
    Boolean redistributionStarted;
    /** Answer to the last input channel switch (under groupLock); null while none has arrived. */
    Boolean channelSwitched;

    Boolean getRedistStartAudioResponse() {
        synchronized (groupLock) {
            return redistributionStarted;
        }
    }

    Boolean getRedistributionInputChannelSwitchResponse() {
        synchronized (groupLock) {
            return channelSwitched;
        }
    }

    List<String> getRedistributionLinkedSpeakers() {
        synchronized (groupLock) {
            return new ArrayList<>(linkedDeviceIds);
        }
    }

    List<String> getRedistributionUnlinkedSpeakers() {
        synchronized (groupLock) {
            return new ArrayList<>(unlinkedDeviceIds);
        }
    }

    /**
     * The input the redistribution zone's device plays (switchRedistributionInputChannel selects
     * it), as the network lists it; null while the zone has no device.
     */
    String getRedistributionZoneInputChannels() {
        String deviceId = getPrimaryDeviceId(getZoneIndex(PlayFiZoneEnum.REDISTRIBUTION_ZONE));
        return deviceId != null ? getInputSource(deviceId) : null;
    }

    /**
     * As PlayFiControllerSDK.isRedistributionDevicePaired, from the device's first device: it
     * supports line-in and announces redistribution in progress.
     */
    boolean isRedistributionInProgress(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        NetworkedDevice networkedDevice = device.isSourceSupported(PlayFiSourceEnum.LINE_IN) ? findDevice(device.getIndividualDeviceIds().get(0)) : null;
        return networkedDevice != null && networkedDevice.isRedistributionInProgress();
    }

    //////////////////////////////////////
    // TV MULTIROOM (HEAD-FI)
    //////////////////////////////////////
    Object headFiLock;
    Map<String, Boolean> headFiInputStatus;

    /** Result of the last input source change of the device; null while pending or unknown. */
    Boolean getTvMultiroomInputSourceSetResponse(String deviceId) {
        synchronized (headFiLock) {
            return headFiInputStatus.get(deviceId);
        }
    }

    /**
     * The master's first device connects each device of the slaves to its TV audio, on its own
     * thread (HeadFiConnectionTask; each result goes to notifyResult). As in
     * PlayFiControllerSDK.tvMultiroomDisconnectConnectRequest, every device is validated first and
     * nothing is sent while the master's address is unknown. The task asks for no location, so
     * location is not sent.
     */
    void tvMultiroomConnect(PlayFiDevice master, List<PlayFiDevice> slaves, String location) throws PlayFiDevice.DeviceNotSupportedException {
        startHeadFiConnection(master, new ArrayList<PlayFiDevice>(), slaves);
    }

    /** The master's first device disconnects each device of the slaves from its TV audio. */
    void tvMultiroomDisconnect(PlayFiDevice master, List<PlayFiDevice> slaves) throws PlayFiDevice.DeviceNotSupportedException {
        startHeadFiConnection(master, slaves, new ArrayList<PlayFiDevice>());
    }

    private void startHeadFiConnection(PlayFiDevice master, List<PlayFiDevice> disconnect, List<PlayFiDevice> connect)
            throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(master);
        List<String> disconnectIds = new ArrayList<>();
        List<String> connectIds = new ArrayList<>();
        for (PlayFiDevice device : disconnect) {
            validateDevice(device);
            disconnectIds.addAll(device.getIndividualDeviceIds());
        }
        for (PlayFiDevice device : connect) {
            validateDevice(device);
            connectIds.addAll(device.getIndividualDeviceIds());
        }
        String ipAddress = getIPAddress(master.getIndividualDeviceIds().get(0));
        if (ipAddress != null) {
            new Thread(new HeadFiConnectionTask(this, disconnectIds, ipAddress, connectIds)).start();
        }
    }

    //////////////////////////////////////
    // ALEXA
    //////////////////////////////////////
    List<ControllerObserver> alexa3PDACallbacks;

    /**
     * The zone's primary answered the certificate signing request. It is for the registered
     * ControllerObservers, but that interface declares no method, so there is nothing to call.
     */
    void handleAlexaCertificate(String service, String response, int zone) {
    }

    /**
     * The zone's primary took the device configuration; as with the certificate, no observer
     * method exists to pass it on. The device reports its 3PDA state in its next device list.
     */
    void handleAlexaConfiguration(String service, int zone) {
    }

    /**
     * reservedFunction(4000013): starts the Alexa 3PDA configuration of the device, whose first
     * step is the certificate signing request, in the zone the device is the primary of. False if
     * it is no zone's primary.
     */
    boolean configureDevice(PlayFiDevice device) {
        for (int zone = 0; zone < zoneStates.length; zone++) {
            if (isPaired(zone) && device.equals(primaryDevices[zone])) {
                new Thread(new AlexaCertificateTask(this, zone)).start();
                return true;
            }
        }
        return false;
    }

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(DeviceInfoUtils.getManufacturer());
    }

    //////////////////////////////////////
    // DEVICE CARE
    //////////////////////////////////////
    String[] restartedDeviceIds;
    /** Device name by utterance, as reservedFunction(4100001) registered them. */
    private final Map<String, String> nameEntries = Collections.synchronizedMap(new HashMap<String, String>());

    /** The devices restart; zone 0's primary is asked and answers with those that responded. */
    void restartDevices(ArrayList<String> deviceIds) {
        new Thread(new RestartDevicesTask(this, deviceIds)).start();
    }

    /**
     * reservedFunction(4100004): the device's devices update from the server at serverIp:port,
     * asked as updateDevices asks. False if zone 0 has no command thread to ask over.
     */
    boolean sendUpgradeCommand(PlayFiDevice device, String serverIp, String port) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        if (getZoneConnection(0) == null) {
            return false;
        }
        updateDevices(new ArrayList<>(device.getIndividualDeviceIds()), serverIp + ":" + port);
        return true;
    }

    /**
     * reservedFunction(4100005): each of the device's devices recovers from the server at
     * serverIp:port, from the version it has now. False if zone 0 has no command thread.
     */
    boolean sendSecondaryUpgradeCommand(PlayFiDevice device, String serverIp, String port) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        if (getZoneConnection(0) == null) {
            return false;
        }
        for (String deviceId : device.getIndividualDeviceIds()) {
            new Thread(new UpdateDeviceRecoveryTask(this, deviceId, serverIp + ":" + port, device.getCapricaVersion(deviceId))).start();
        }
        return true;
    }

    /**
     * reservedFunction(4100008): gives the device with this id the serial number, sent as a name
     * of type 1 (type 0 is the device name, see sendDeviceName). False if its address is unknown
     * or it refused.
     */
    boolean registerSerialNumber(PlayFiDevice device, String deviceId, String serialNumber) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        String ipAddress = getIPAddress(deviceId);
        return ipAddress != null && new SSLSocketJNI().setDeviceNameNegotiation(ipAddress, serialNumber, 1, qosEnabled);
    }

    /**
     * Renames each of the device's devices through zone 0's primary; its answer renames them in
     * the device list and is told as SET_DEVICE_NAME. Nothing is sent without zone 0's command thread.
     */
    void setDeviceName(PlayFiDevice device, String name, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        sendDeviceCommands(GatewayCommandType.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, device, validate, name);
    }

    /** The (already escaped) name straight to the device at ipAddress; flags is the name type, 0 for the device name. */
    void sendDeviceName(String ipAddress, String encodedName, int flags) {
        new SSLSocketJNI().setDeviceNameNegotiation(ipAddress, encodedName, flags, qosEnabled);
    }

    /** The device name registered for the utterance, or null. */
    String resolveName(String utterance) {
        return nameEntries.get(utterance);
    }

    /**
     * The utterance stands for the device name from now on (a later entry for the same utterance
     * replaces it). Whether it names a source or a device does not change how it resolves.
     */
    void addNameEntry(String deviceName, String utterance, String sourceOrDevice) {
        nameEntries.put(utterance, deviceName);
    }

    /** A device name cannot hold control characters or characters outside the BMP (surrogates, e.g. emoji). */
    static boolean isInvalidNameCharacter(char c) {
        return Character.isISOControl(c) || Character.isSurrogate(c);
    }

    /** Each of the device's devices plays its audio cue, asked through zone 0's primary. */
    void playAudioCue(PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        sendDeviceCommands(GatewayCommandType.DEVICE_AUDIO_CUE_REQUEST, device, validate);
    }

    /**
     * reservedFunction(4100000): the devices update from the update source (the caller calls it
     * the QoS level name; sendUpgradeCommand gives the server as ip:port), asked over zone 0's
     * command thread.
     */
    void updateDevices(ArrayList<String> deviceIds, String updateSource) {
        new Thread(new UpdateDeviceTask(this, deviceIds, updateSource)).start();
    }

    /** One command per device of the device, each with its id, over zone 0's command thread. */
    private void sendDeviceCommands(GatewayCommandType command, PlayFiDevice device, boolean validate, String... values)
            throws PlayFiDevice.DeviceNotSupportedException {
        if (validate) {
            validateDevice(device);
        }
        CommandSslSenderReceiverThread connection = getZoneConnection(0);
        if (connection != null) {
            for (String individualDeviceId : device.getIndividualDeviceIds()) {
                ArrayList<String> params = new ArrayList<>();
                params.add(individualDeviceId);
                connection.sendCommand(command, 1, params, values);
            }
        }
    }

    /**
     * A firmware version "major.minor.build" as {major, minor, build}. Missing or non-numeric
     * parts count as 0, so null, "" and "1" parse too.
     */
    static int[] parseVersion(String version) {
        int[] parsedVersion = new int[3];
        String[] parts = version != null ? version.split("\\.") : new String[0];
        for (int i = 0; i < parsedVersion.length && i < parts.length; i++) {
            try {
                parsedVersion[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                parsedVersion[i] = 0;
            }
        }
        return parsedVersion;
    }

    /**
     * One comparable number for a parsed firmware version: major * 100000 + minor * 1000 + build,
     * so 3.30.98 is 330098 (batch volume, PlayFiZoneGroup) and 4.80.0 is 480000 (repeat and
     * shuffle reports, CommandSslSenderReceiverThread).
     */
    static int toVersionCode(int[] parsedVersion) {
        return parsedVersion[0] * 100000 + parsedVersion[1] * 1000 + parsedVersion[2];
    }

    //////////////////////////////////////
    // ERRORS, TAKE-OVER AND RECONNECTION
    //////////////////////////////////////
    PlayFiErrorEnum[] zoneErrors;
    boolean internetConnectionLost;
    /**
     * Wi-Fi lost and not back yet: set by the base activities on a suspected loss and by
     * WifiConnectionMonitor, which clears it when the network returns.
     */
    boolean wifiLost;
    /** A Wi-Fi loss for the base activities to handle on their next resume, while the Wi-Fi is not back. */
    boolean wifiLostDialogPending;
    int miniJackMessageStringId;
    int pleaseWaitReconnectingStringId;
    int takeOverMessageStringId;
    boolean[] reconnectingZones;
    boolean primaryLocked;
    boolean checkPrimaryDeviceLost;
    boolean[] speakerMigrationEnabled;
    boolean speakerMigrationAllowed;
    boolean refreshRequested;
    boolean refreshReady;
    /** Per zone: it lost its devices (refreshZoneStatus) and devicesLost has not told it yet. */
    boolean[] zoneDevicesLost;
    /** Some zone lost its devices (zoneDevicesLost). */
    boolean anyZoneDevicesLost;

    void acknowledgeError(int zone) {
        zoneErrors[zone] = PlayFiErrorEnum.NO_ERROR;
    }

    void setAttemptingToReconnect(boolean reconnecting, int zone) {
        reconnectingZones[zone] = reconnecting;
    }

    /**
     * Whether the zone's primary was taken over, and the reason the command thread ended with.
     * Reading it clears it, so each take-over is reported once.
     */
    Pair<Boolean, String> getTakeOverStatus(int zone) {
        synchronized (stopReasons) {
            Pair<Boolean, String> status = stopReasons.get(zone);
            stopReasons.set(zone, Pair.create(false, (String) null));
            return status;
        }
    }

    /**
     * Name of a device linked into the zone that another controller took over (the zone's primary
     * told us with UNLINK_DEVICE_TAKEOVER; its id if the network does not list it), or null. The
     * base activities show it with the take-over text; reading it clears it, so it is shown once.
     */
    String getTakeOverMessage(int zone) {
        String deviceId = restartedDeviceIds[zone];
        restartedDeviceIds[zone] = null;
        if (deviceId == null) {
            return null;
        }
        NetworkedDevice device = findDevice(deviceId);
        return device != null ? device.getName() : deviceId;
    }

    /** Records the zone's last state change for getState. */
    void notifyZoneStateChanged(int zone, PlayFiStateChangedEnum state) {
        zoneEvents[zone] = state;
    }

    /** The zone's last state change is its primary's power transition (POWER_OFF). */
    boolean hasPowerTransition(int zone) {
        return zoneEvents[zone] == PlayFiStateChangedEnum.POWER_OFF;
    }

    /**
     * The zone lost its devices: its primary was lost and the reconnection ended without it
     * (refreshZoneStatus). Reading it clears it, so the base activities handle the loss once.
     */
    boolean devicesLost(int zone) {
        boolean lost = zoneDevicesLost[zone] && !isPaired(zone);
        zoneDevicesLost[zone] = false;
        updateAnyZoneDevicesLost();
        return lost;
    }

    /** A primary that has not answered a keep-alive for this long counts as lost (it is asked every 3.25 s). */
    private static final long KEEP_ALIVE_TIMEOUT_MS = 10000;

    /** Whether the zone's primary still answers: Wi-Fi lost, primary lost (or none), or still paired. */
    ConnectionLossType checkPrimarySpeaker(boolean flag, int zone) {
        if (wifiLost) {
            return ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED;
        }
        if (isPaired(zone) && System.currentTimeMillis() - keepAliveTimes[zone] <= KEEP_ALIVE_TIMEOUT_MS) {
            return ConnectionLossType.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
        }
        return ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST;
    }

    /** Zones to pair again with their last primary after a loss (resetConnection). */
    private final boolean[] reconnectAsked = new boolean[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** Zones whose primary was lost and that have not been paired again since (setZoneLost). */
    private final boolean[] lostZones = new boolean[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** The connectivity checker of each zone, started with its pairing; it ends at the first loss. */
    private final ConnectivityCheckerThread[] connectivityCheckers = new ConnectivityCheckerThread[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
    /** The reconnection thread of each zone, from its first loss until the user unpairs it. */
    private final ZoneReconnectionThread[] reconnectionThreads = new ZoneReconnectionThread[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];

    /** Starts the zone's connectivity checker unless one runs (pairDevice). */
    private synchronized void startConnectivityCheck(int zone) {
        if (connectivityCheckers[zone] == null || !connectivityCheckers[zone].isAlive()) {
            connectivityCheckers[zone] = new ConnectivityCheckerThread(zone);
            connectivityCheckers[zone].start();
        }
    }

    /** The user unpaired the zone: its reconnection thread ends, and it is not paired again. */
    private void stopReconnection(int zone) {
        reconnectAsked[zone] = false;
        ZoneReconnectionThread thread;
        synchronized (this) {
            thread = reconnectionThreads[zone];
            reconnectionThreads[zone] = null;
        }
        if (thread != null) {
            thread.stopReconnecting();
        }
    }

    /**
     * The zone's primary is lost (found by its connectivity checker or its reconnection thread,
     * whichever finds it first): the zone is marked lost; if it was not yet, a ReconnectionTask
     * pairs the zone with the device that primary now plays from, and the zone is to pair again
     * with its last primary once its reconnection thread has ended the pairing (refreshZoneStatus).
     * A Wi-Fi loss is left for the base activities to handle on their next resume, and the zone's
     * reconnection thread starts unless it runs; it deals with the loss.
     */
    void handleConnectionLost(int zone) {
        boolean newLoss;
        synchronized (this) {
            newLoss = !lostZones[zone];
            setZoneLost(zone, true);
        }
        if (newLoss) {
            resetConnection(zone, true);
            new Thread(new ReconnectionTask(this, zone)).start();
        }
        if (wifiLost) {
            wifiLostDialogPending = true;
        }
        synchronized (this) {
            if (reconnectionThreads[zone] == null || !reconnectionThreads[zone].isAlive()) {
                reconnectionThreads[zone] = new ZoneReconnectionThread(zone);
                reconnectionThreads[zone].start();
            }
        }
    }

    /**
     * After the zone's primary was found lost (handleConnectionLost): with reconnect, the zone
     * pairs again with its last primary once its reconnection thread has ended the pairing
     * (refreshZoneStatus).
     */
    void resetConnection(int zone, boolean reconnect) {
        reconnectAsked[zone] = reconnect;
    }

    /** The zone's reconnection ended: none is in progress (ReconnectionTask) any more. */
    void clearReconnectState(int zone) {
        reconnectInProgress = false;
    }

    /**
     * After a reconnection ended: a lost zone that is neither paired nor pairing pairs again with
     * its last primary if its loss asked for that (resetConnection) and the Wi-Fi is back; a lost
     * zone that is still neither paired nor pairing has lost its devices.
     */
    void refreshZoneStatus(int zone) {
        if (reconnectAsked[zone] && lostZones[zone] && !isPaired(zone) && !isAttemptingToPair(zone) && !wifiLost) {
            reconnectAsked[zone] = false;
            pairZone(zone);
        }
        zoneDevicesLost[zone] = lostZones[zone] && !isPaired(zone) && !isAttemptingToPair(zone);
        updateAnyZoneDevicesLost();
    }

    /** anyZoneDevicesLost: some zone lost its devices (zoneDevicesLost). */
    private void updateAnyZoneDevicesLost() {
        boolean anyLost = false;
        for (boolean lost : zoneDevicesLost) {
            anyLost |= lost;
        }
        anyZoneDevicesLost = anyLost;
    }

    void setZoneLost(int zone, boolean lost) {
        lostZones[zone] = lost;
    }

    /** The zone was lost and its last primary is known: its reconnection thread pairs it again. */
    boolean shouldReconnect(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        return lostZones[zone] && individualIds[zone] != null;
    }

    /**
     * The zone is paired again after a loss (or the app asked for a refresh): it is no longer
     * lost, its reconnection ends, and the player restarts what it played.
     */
    void onZoneReconnected(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        setZoneLost(zone, false);
        clearReconnectState(zone);
        if (publicSingleton != null) {
            publicSingleton.restartPlaybackAfterReconnect(zone);
        }
    }

    /** After onZoneReconnected: the player takes the zone's state from the controller again. */
    void updateZoneInfo(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        if (publicSingleton != null) {
            publicSingleton.updatePlayerSystemStateFromController(zone);
        }
    }

    /**
     * The zone's reconnection thread deals with the loss of its primary (handleConnectionLost): the
     * callbacks hear that communication was lost and, with speaker migration (noMigration false),
     * that a reconnection started; the zone's pairing ends. With migration the thread then pairs
     * the zone again (shouldReconnect).
     */
    void notifyConnectionLost(int zone, boolean noMigration) throws PlayFiDevice.DeviceNotSupportedException {
        handleConnectionLost(zone);
        String deviceId = getPrimaryDeviceId(zone);
        notifyStateChanged(PlayFiStateChangedEnum.COMMUNICATION_LOST, deviceId, zone);
        if (!noMigration) {
            notifyStateChanged(PlayFiStateChangedEnum.RECONNECT_STARTED, deviceId, zone);
        }
        unpair(zone, false);
    }

    /*
     * The helper(...) requests below set what the reconnection thread and the base activities
     * read and nothing else writes; the zone-only ones switch a setting on.
     */

    /** helper 3782699: speaker migration is allowed (with speakerMigrationEnabled of the zone). */
    void allowSpeakerMigration(int zone) {
        speakerMigrationAllowed = true;
    }

    /** helper 3917388: a refresh is asked for: onZoneReconnected and updateZoneInfo run once when it is ready. */
    void requestRefresh(int zone) {
        refreshRequested = true;
    }

    /** helper 3917391: the asked-for refresh may run. */
    void setRefreshReady(int zone) {
        refreshReady = true;
    }

    /** helper 8459021: a lost primary while reconnecting with Wi-Fi off counts as devices lost (base activities). */
    void enablePrimaryDeviceLostCheck(int zone) {
        checkPrimaryDeviceLost = true;
    }

    /** helper 8762399: speaker migration on (value not 0) or off for the zone. */
    void setSpeakerMigrationEnabled(int value, int zone) {
        speakerMigrationEnabled[zone] = value != 0;
    }

    /** helper 9842769: the primary is locked (value not 0): the base activities skip their Bluetooth take-over checks. */
    void setPrimaryLocked(int value, int zone) {
        primaryLocked = value != 0;
    }
}
