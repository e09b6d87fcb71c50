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
        zoneStatusFlags = new boolean[zones];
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
     * connectivity monitoring.
     */
    void finishInitialization(Context context) {
        updateIpAddress();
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

    void notifyResult(PlayFiErrorCodes code, String deviceId) {
        // pending: playback
    }

    //////////////////////////////////////
    // ZONE STATE
    //////////////////////////////////////
    /** State of each zone; never null. */
    PlayFiZoneState[] zoneStates;
    PlayFiZoneEnum currentZone;
    /** Last state change of each zone, as getState reports it; null before the first one. */
    final PlayFiStateChangedEnum[] zoneEvents = new PlayFiStateChangedEnum[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];

    /** Entering or leaving the paired states is a state change of the zone; pairing is announced. */
    void setZoneState(PlayFiZoneState state, int zone) {
        boolean wasPaired = isPaired(zone);
        zoneStates[zone] = state;
        if (isPaired(zone) && !wasPaired) {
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
     * Puts zone 0 into the searching state and starts the announcement listener and broadcaster
     * unless they already run.
     */
    void startSearching() {
        synchronized (searchLock) {
            searchingForDevices = true;
            searchSuspended = false;
            setZoneState(PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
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

    /** An announcement arrived from a device: the silent-pulse count restarts. */
    void handleAnnouncement(NetworkInformation msg, boolean changed) {
        pulseCount = 0;
        setNetworkInformation(msg, changed);
        processAnnouncement(msg);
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
        if (info != null && bluetoothAddress != null) {
            synchronized (info.devices) {
                for (NetworkedDevice device : info.devices) {
                    if (device.isConnectedOverBluetooth()
                            && bluetoothAddress.equalsIgnoreCase(device.getBluetoothMacAddressOfConnectedDevice())) {
                        return device.getId();
                    }
                }
            }
        }
        return null;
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
    int connectionState;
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
    private final Map<String, Integer> upConnectingZones = Collections.synchronizedMap(new HashMap<String, Integer>());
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
     * Pairs the zone with the device. A device that is not available to pair, or that the network
     * does not list, fails at once (pairingHasFailed). Otherwise the zone's earlier pairing ends, the
     * zone attempts to pair, and a new command thread connects, sends the pairing request and then
     * serves the zone; its answer makes the zone paired (CommandSslSenderReceiverThread). showDialog
     * and isForRedistEdit change nothing here.
     */
    void pairDevice(PlayFiDevice device, int zone, boolean showDialog, final PlayFiSourceEnum source, final boolean sessionStarted,
                    boolean isForRedistEdit) throws PlayFiDevice.DeviceNotSupportedException {
        validateDevice(device);
        final String deviceId = device.getIndividualId();
        if (getAvailability(device, zone) != DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK || getIPAddress(deviceId) == null) {
            pairingFailed[zone] = true;
            return;
        }
        unpair(zone, false);
        pairingFailed[zone] = false;
        primaryDevices[zone] = device;
        setZoneState(PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE, zone);

        final CommandSslSenderReceiverThread connection = new CommandSslSenderReceiverThread(publicSingleton, zone);
        final int volume = getGlobalVolume(zone);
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
    }

    /**
     * Ends the zone's pairing: its command thread sends the unpair request and stops, and this waits
     * for the thread to close its connection, since the connection's handle is the zone and a later
     * pairing of the zone must not lose its own. The zone is then cleared; a user's unpair is told.
     */
    void unpair(int zone, boolean userInitiated) {
        CommandSslSenderReceiverThread connection;
        Thread thread;
        synchronized (this) {
            connection = zoneConnections[zone];
            thread = zoneThreads[zone];
            zoneThreads[zone] = null;
        }
        if (connection != null) {
            connection.terminate2();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(UNPAIR_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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
        PlayFiDevice device = findPlayFiDevice(individualIds[zone]);
        if (device != null) {
            try {
                pairDevice(device, zone, false, PlayFiSourceEnum.PLAY_FI, true, false);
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
        NetworkInformation info = networkInformation;
        if (info != null) {
            info.setActiveDevice(null);
        }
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
                try {
                    pairDevice(streaming, zone, false, source, true, false);
                } catch (PlayFiDevice.DeviceNotSupportedException e) {
                    pairingFailed[zone] = true;
                }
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
        CommandSslSenderReceiverThread connection;
        synchronized (this) {
            connection = zoneConnections[zone];
        }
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
     * took it out. Kept here too, since the next announcement replaces the network information.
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
            CommandSslSenderReceiverThread connection;
            synchronized (this) {
                connection = zoneConnections[zone];
            }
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
    /** Global volume of each zone. */
    int[] globalVolumeLevels;
    int[] previousGlobalVolumeLevels;
    Map<String, List<SessionCallbackEntry>> volumeChangeCallbacks;

    /** A volume-change listener of one device, with the volume and levels it was registered with. */
    final class SessionCallbackEntry {
        final PlayFiGroupListener2 listener;
        final int initialVolume;
        final Map<String, Integer> levelDescription;

        SessionCallbackEntry(PlayFiGroupListener2 listener, int initialVolume, Map<String, Integer> levelDescription) {
            this.listener = listener;
            this.initialVolume = initialVolume;
            this.levelDescription = levelDescription;
        }
    }

    boolean removeVolumeChangeCallback(String deviceId, PlayFiGroupListener2 listener) {
        synchronized (volumeChangeCallbacks) {
            List<SessionCallbackEntry> callbacks = volumeChangeCallbacks.get(deviceId);
            if (callbacks != null) {
                for (SessionCallbackEntry entry : callbacks) {
                    if (entry.listener == listener) {
                        callbacks.remove(entry);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    void increaseVolume(int zone) {
        // pending: volume
    }

    void decreaseVolume(int zone) {
        // pending: volume
    }

    int getGlobalVolume(int zone) {
        // pending: volume
        return 0;
    }

    int getGlobalVolume(String groupId) {
        // pending: volume
        return 0;
    }

    void setGlobalVolume(int level, int zone) {
        // pending: volume
    }

    void setGlobalVolume(String groupId, int level) {
        // pending: volume
    }

    int getPreviousGlobalVolume(int zone) {
        // pending: volume
        return 0;
    }

    int getPreviousGlobalVolume(String groupId) {
        // pending: volume
        return 0;
    }

    void applyGlobalVolume(int zone) {
        // pending: volume
    }

    int getVolume(PlayFiDevice device) {
        // pending: volume
        return 0;
    }

    int getVolume(String groupId, String deviceId) {
        // pending: volume
        return 0;
    }

    int getVolume(String deviceId) {
        // pending: volume
        return 0;
    }

    int getPreviousVolume(PlayFiDevice device) {
        // pending: volume
        return 0;
    }

    int getPreviousVolume(String groupId, String deviceId) {
        // pending: volume
        return 0;
    }

    void setVolume(PlayFiDevice device, int volume, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: volume
    }

    void setDeviceVolume(String deviceId, int volume) {
        // pending: volume
    }

    void sendDeviceVolumes(String pairedDeviceId, List<String> deviceIds, List<String> volumes) {
        // pending: volume
    }

    void prepareVolumeChange() {
        // pending: volume
    }

    int getVolumeProfile(String deviceId) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: volume
        return 0;
    }

    int scaleVolume(int profile, int volume) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: volume
        return 0;
    }

    /** RSSI of the device's first device, 0 if it is unknown. */
    int getSignalStrength(PlayFiDevice device) {
        NetworkedDevice networkedDevice = findDevice(device.getIndividualId());
        return networkedDevice != null ? networkedDevice.getRSSILevel() : 0;
    }

    /** Key (brand) under which a device's volume scale is looked up. */
    String getDeviceBrand(String deviceId) {
        // pending: volume
        return null;
    }

    /** Percent volume to the device's own scale. */
    int toDeviceVolume(String brand, int percentVolume) {
        // pending: volume
        return 0;
    }

    int toPercentVolume(String brand, int deviceVolume) {
        // pending: volume
        return 0;
    }

    boolean areVolumesLoaded() {
        // pending: volume
        return false;
    }

    int getDefaultVolume(int zone) {
        // pending: volume
        return 0;
    }

    //////////////////////////////////////
    // PLAYBACK
    //////////////////////////////////////
    AudioTrack[] primaryStreams;
    AudioTrack[] redistributionStreams;

    boolean sendTransportControl(String deviceIp, TransportControlCommand command) {
        // pending: playback
        return false;
    }

    static String repeatModeValue(RepeatModeEnum mode) {
        // pending: playback
        return null;
    }

    static String shuffleModeValue(boolean enabled) {
        // pending: playback
        return null;
    }

    void restartPreviousSource(int zone) {
        // pending: playback
    }

    void onMcuPause(int zone) {
        // pending: playback
    }

    void onMcuResume(int zone) {
        // pending: playback
    }

    void handleZoneRequest8459022(int zone, String s1, String s2, String s3, String s4, String s5, String s6, String s7,
                                  String s8, String s9, String s10, int i11, String s12) {
        // pending: playback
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

    boolean createGroup(String groupName) {
        // pending: groups
        return false;
    }

    boolean removeDeviceFromGroup(String groupName, PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return false;
    }

    PlayFiDevice chooseLeader(List<PlayFiDevice> devices) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return null;
    }

    boolean applyLeader(PlayFiDevice device, String leaderId, int zone) {
        // pending: groups
        return false;
    }

    void setDeviceGroups(List<PlayFiDevice> allDevices, HashMap<String, String> groupInfo) {
        // pending: groups
    }

    void updatePlayerDeviceLists(List<PlayFiDevice> all, NetworkInformation msg,
                                 AtomicReference<List<PlayFiZoneGroup>> updating,
                                 AtomicReference<List<PlayFiZoneGroup>> assigned,
                                 AtomicReference<List<PlayFiZoneGroup>> assignedUpdate,
                                 AtomicReference<List<PlayFiZoneGroup>> reassigned) {
        // pending: groups
    }

    void updateServiceGroupLists(List<PlayFiDevice> all,
                                 AtomicReference<List<MultiChannelDevice>> updating,
                                 AtomicReference<List<MultiChannelDevice>> assigned,
                                 AtomicReference<List<MultiChannelDevice>> assignedUpdate,
                                 AtomicReference<List<MultiChannelDevice>> reassigned) {
        // pending: groups
    }

    /**
     * The zone groups an announcement carried; the first argument is what the parser put in its
     * StringBuilder.
     */
    void updateZoneGroups(String groupVersion, List<PlayFiZoneGroup> updating, List<PlayFiZoneGroup> assigned,
                          List<PlayFiZoneGroup> assignedUpdate, List<PlayFiZoneGroup> reassigned) {
        // pending: groups
    }

    static void collectSessions(Map<String, PlayFiZoneGroup> groups, TreeMap<String, PlayFiZoneGroup> out,
                                AtomicReference<List<PlayFiZoneGroup>> first,
                                AtomicReference<List<PlayFiZoneGroup>> second,
                                AtomicReference<List<PlayFiZoneGroup>> third,
                                AtomicReference<List<PlayFiZoneGroup>> fourth) {
        // pending: groups
    }

    boolean addStereoPairPreset(PlayFiDevice first, PlayFiDevice second, String presetName) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return false;
    }

    boolean removeStereoPairPreset(PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return false;
    }

    boolean renameStereoPairPreset(PlayFiDevice device, String oldName, String newName, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return false;
    }

    boolean switchStereoPairPreset(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: groups
        return false;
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

    List<MultiChannelDevice> getRearChannelSetups() {
        // pending: rearchannel
        return new ArrayList<>();
    }

    boolean isDevicePairedForRearChannel(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: rearchannel
        return false;
    }

    boolean isRearChannelSetupPaired(MultiChannelDevice setup) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: rearchannel
        return false;
    }

    /**
     * The multichannel devices an announcement carried; the first argument is what the parser put in
     * its StringBuilder.
     */
    void updateMultiChannelDevices(String groupVersion, List<MultiChannelDevice> updating, List<MultiChannelDevice> assigned,
                                   List<MultiChannelDevice> assignedUpdate, List<MultiChannelDevice> reassigned) {
        // pending: rearchannel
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

    String getRedistributionZoneInputChannels() {
        // pending: redistribution
        return null;
    }

    boolean isRedistributionInProgress(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: redistribution
        return false;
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

    void tvMultiroomConnect(PlayFiDevice master, List<PlayFiDevice> slaves, String location) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: headfi
    }

    void tvMultiroomDisconnect(PlayFiDevice master, List<PlayFiDevice> slaves) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: headfi
    }

    //////////////////////////////////////
    // ALEXA
    //////////////////////////////////////
    List<ControllerObserver> alexa3PDACallbacks;

    void handleAlexaCertificate(String service, String response, int zone) {
        // pending: alexa
    }

    void handleAlexaConfiguration(String service, int zone) {
        // pending: alexa
    }

    boolean configureDevice(PlayFiDevice device) {
        // pending: alexa
        return false;
    }

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(DeviceInfoUtils.getManufacturer());
    }

    //////////////////////////////////////
    // DEVICE CARE
    //////////////////////////////////////
    String[] restartedDeviceIds;

    void restartDevices(ArrayList<String> deviceIds) {
        // pending: devicecare
    }

    boolean sendUpgradeCommand(PlayFiDevice device, String serverIp, String port) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: devicecare
        return false;
    }

    boolean sendSecondaryUpgradeCommand(PlayFiDevice device, String serverIp, String port) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: devicecare
        return false;
    }

    boolean registerSerialNumber(PlayFiDevice device, String deviceId, String serialNumber) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: devicecare
        return false;
    }

    void setDeviceName(PlayFiDevice device, String name, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: devicecare
    }

    void sendDeviceName(String ipAddress, String encodedName, int flags) {
        // pending: devicecare
    }

    String resolveName(String utterance) {
        // pending: devicecare
        return null;
    }

    void addNameEntry(String deviceName, String utterance, String sourceOrDevice) {
        // pending: devicecare
    }

    static boolean isInvalidNameCharacter(char c) {
        // pending: devicecare
        return false;
    }

    void playAudioCue(PlayFiDevice device, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: devicecare
    }

    /** QoS level by name for the given devices (reservedFunction 4100000). */
    void updateDevices(ArrayList<String> deviceIds, String qosLevelName) {
        // pending: devicecare
    }

    static int[] parseVersion(String version) {
        // pending: devicecare
        return null;
    }

    /** One comparable number for a parsed firmware version. */
    static int toVersionCode(int[] parsedVersion) {
        // pending: devicecare
        return 0;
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
    /** A Wi-Fi loss for the base activities to handle on their next resume. */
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
    boolean[] zoneStatusFlags;
    boolean statusFlag;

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

    String getTakeOverMessage(int zone) {
        // pending: state
        return null;
    }

    String getLinkedDeviceTakenOver(int zone) {
        // pending: state
        return null;
    }

    /** Records the zone's last state change for getState. */
    void notifyZoneStateChanged(int zone, PlayFiStateChangedEnum state) {
        zoneEvents[zone] = state;
    }

    boolean hasPowerTransition(int zone) {
        // pending: state
        return false;
    }

    boolean devicesLost(int zone) {
        // pending: state
        return false;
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

    void handleConnectionLost(int zone) {
        // pending: state
    }

    void resetConnection(int zone, boolean flag) {
        // pending: state
    }

    void clearReconnectState(int zone) {
        // pending: state
    }

    void refreshZoneStatus(int zone) {
        // pending: state
    }

    void setZoneLost(int zone, boolean lost) {
        // pending: state
    }

    boolean shouldReconnect(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: state
        return false;
    }

    void onZoneReconnected(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: state
    }

    void updateZoneInfo(int zone) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: state
    }

    void notifyConnectionLost(int zone, boolean noMigration) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: state
    }

    void handleZoneRequest3782699(int zone) {
        // pending: state
    }

    void handleZoneRequest3917388(int zone) {
        // pending: state
    }

    void handleZoneRequest3917391(int zone) {
        // pending: state
    }

    void handleZoneRequest8459021(int zone) {
        // pending: state
    }

    void handleZoneValue8762399(int value, int zone) {
        // pending: state
    }

    void handleZoneValue9842769(int value, int zone) {
        // pending: state
    }
}
