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

    /** Called by cleanupSDK: the session ends, so the next pairing starts a new one. Pairings stay. */
    void resetSession() {
        sessionStarted = false;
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

    boolean isWifiHotSpotEnabled() {
        // pending: discovery
        return false;
    }

    String getBluetoothAddress() {
        // pending: pairing
        return null;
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

    void setZoneState(PlayFiZoneState state, int zone) {
        zoneStates[zone] = state;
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
        // pending: state
        return null;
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

    void processAnnouncement(NetworkInformation msg) {
        // pending: discovery
    }

    void refreshDeviceList() {
        // pending: discovery
    }

    List<PlayFiDevice> getNetworkedDevices(int zone, DeviceListSortingOptionsEnum sorter, boolean includeAllDevices) {
        // pending: discovery
        return null;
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

    String getVersion(String individualDeviceId) {
        // pending: discovery
        return null;
    }

    String getInputSource(String individualDeviceId) {
        // pending: discovery
        return "";
    }

    boolean isPluggedIn(PlayFiDevice device, NetworkInformation info) {
        // pending: discovery
        return false;
    }

    void setConnectedOverAuxiliary(String deviceId, boolean connected) {
        // pending: discovery
    }

    String getSelfId() {
        // pending: discovery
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

    void validateDevice(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    void pairDevice(PlayFiDevice device, int zone, boolean showDialog, PlayFiSourceEnum source, boolean sessionStarted,
                    boolean isForRedistEdit) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    void unpair(int zone, boolean userInitiated) {
        // pending: pairing
    }

    void pairZone(int zone) {
        // pending: pairing
    }

    void clearZone(int zone) {
        // pending: pairing
    }

    void resetPairing(int zone) {
        // pending: pairing
    }

    void resetUnpairing(int zone) {
        // pending: pairing
    }

    void resetPairingState() throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    void resetBluetoothPairing(int mode) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    void refreshKeepAlive(int zone) {
        // pending: pairing
    }

    boolean isZoneActive(int zone) {
        // pending: pairing
        return false;
    }

    boolean activateZone(int zone) {
        // pending: pairing
        return false;
    }

    DeviceAvailabilityEnum getAvailability(PlayFiDevice device, int zone) {
        // pending: pairing
        return null;
    }

    DeviceAvailabilityEnum getDeviceAvailability(String deviceId, int zone) {
        // pending: pairing
        return null;
    }

    void attemptToPairOrLinkToSpeakerStreaming(String deviceId, String deviceName, PlayFiSourceEnum source, int zone) {
        // pending: pairing
    }

    PlayFiDevice getPrimaryDevice(int zone) {
        // pending: pairing
        return null;
    }

    String getPrimaryDeviceId(int zone) {
        // pending: pairing
        return null;
    }

    void setActiveDeviceAddress(String deviceId, int zone) {
        // pending: pairing
    }

    boolean isDeviceInZone(String deviceId) {
        // pending: pairing
        return false;
    }

    List<PlayFiDevice> getZoneDevices(int zone) {
        // pending: pairing
        return null;
    }

    boolean linkDevice(PlayFiDevice device, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
        return false;
    }

    void unlinkDevice(PlayFiDevice device, int zone, boolean validate) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    boolean remoteLinkDevice(PlayFiDevice master, PlayFiDevice slave) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
        return false;
    }

    boolean isLinkedToUs(String individualDeviceId, int zone) {
        // pending: pairing
        return false;
    }

    void updateLinkState(String deviceId, boolean pending, boolean linking, int zone) throws PlayFiDevice.DeviceNotSupportedException {
        // pending: pairing
    }

    void setUpConnecting(String deviceId, boolean connecting, int zone) {
        // pending: pairing
    }

    void setConnectingState(String deviceId, boolean first, boolean second, int zone) {
        // pending: pairing
    }

    //////////////////////////////////////
    // PASS-THROUGH
    //////////////////////////////////////
    boolean[] ackReceived;

    MCUDataPassthroughErrorEnum sendPassthrough(byte[] data, int zone) {
        // pending: passthrough
        return null;
    }

    byte[] sendPassthroughQuery(byte[] data, int zone) {
        // pending: passthrough
        return null;
    }

    void processMcuData(String data) {
        // pending: passthrough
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

    int getSignalStrength(PlayFiDevice device) {
        // pending: volume
        return 0;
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
        // pending: alexa
        return false;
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

    void notifyZoneStateChanged(int zone, PlayFiStateChangedEnum state) {
        // pending: state
    }

    boolean hasPowerTransition(int zone) {
        // pending: state
        return false;
    }

    boolean devicesLost(int zone) {
        // pending: state
        return false;
    }

    ConnectionLossType checkPrimarySpeaker(boolean flag, int zone) {
        // pending: state
        return null;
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
