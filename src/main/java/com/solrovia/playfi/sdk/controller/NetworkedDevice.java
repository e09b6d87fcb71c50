/*
 * Holds one speaker or receiver as the device reports it, built from a long list of mostly string
 * fields. The main constructor parses some of these into typed state: the volume, the
 * '$'-separated network interface, the multichannel preset, the aux-input string and a 64-bit
 * status value whose single bits back most of the is* checks. availability() and getState()
 * combine Bluetooth, aux, link list, pairing and status bits into one enum answer, each through a
 * fixed order of checks. The constructor and availability() both read the PlayFiController
 * singleton, which must already exist, and setLinkability() depends on the device type being set
 * first.
 */
package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Serializable snapshot of one device; identity, media and status fields are final, while name,
 * pairing, volume, mute, RSSI and the linked-id list can change after construction, some through
 * synchronized setters.
 */
class NetworkedDevice implements Serializable {
    private static final long serialVersionUID = -8255578904234167957L;

    // Bitfield encoding of update status and modes/features for NetworkedDevice.mStatusLong.
    // The *_SUPPORTED bits indicate a mode/feature is supported,
    // the *_ACTIVE bits indicate a mode is currently in progress,
    // other bits indicate the role of the specific device in the mode/feature (paired vs. local stream)
    private static final int REDISTRIBUTION_SUPPORTED = 0;
    private static final int REDISTRIBUTION_PAIRED = 1;
    private static final int REDISTRIBUTION_ACTIVE = 2;
    private static final int REDISTRIBUTION_LOCAL_STREAM = 3;
    private static final int REDISTRIBUTION_RESERVED_1 = 4;
    private static final int REDISTRIBUTION_RESERVED_2 = 5;
    private static final int REDISTRIBUTION_RESERVED_3 = 6;
    private static final int REDISTRIBUTION_RESERVED_4 = 7;
    /**
     * Rear-channel flags use bits 8 to 14, after the eight redistribution bits 0 to 7.
     */
    private static final int REAR_CHANNEL_SUPPORTED = 8;
    private static final int REAR_CHANNEL_EDIT = 9;
    private static final int REAR_CHANNEL_ACTIVE = 10;
    private static final int REAR_CHANNEL_REAR_DEVICE_UNSUPPORTED = 11;
    private static final int REAR_CHANNEL_RESERVED_2 = 12;
    private static final int REAR_CHANNEL_RESERVED_3 = 13;
    private static final int REAR_CHANNEL_RESERVED_4 = 14;
    /**
     * From here on each bit is a separate flag. Bits 32 to 38 fit only because
     * featureSupportedByBitmask shifts a long, not an int.
     */
    private static final int AMAZON_3PDA_REGISTERED = 15;
    private static final int SPOTIFY_SUPPORTED = 16;
    private static final int PANDORA_FOR_SPEAKER_SUPPORTED = 17;
    private static final int NOT_SUPPORT_ABSOLUTE_VOLUME_CHANGE = 18;
    private static final int SUPPORT_VOLUME_STEP_ONLY = 19;
    /**
     * Package-visible, unlike the other bit positions. A set bit means update is not supported, so
     * isUpdateSupported inverts it.
     */
    static final int NOT_SUPPORT_UPDATE_CAPRICA = 20;
    private static final int CRITICAL_LISTENING_SUPPORTED = 21;
    private static final int PLAYBACK_CHANGE_IN_PROGRESS = 22;
    private static final int REMOTE_LINKING_ALLOWED = 23;
    private static final int REMOTE_TRANSPORT_CONTROL_ALLOWED = 24;
    private static final int TV_MULTIROOM_SUPPORTED = 25;
    private static final int TV_MULTIROOM_ACTIVE = 26;
    private static final int TV_MULTIROOM_PRIMARY_LOCAL_STREAM = 27;
    private static final int SOLROVIA_HEAD_FI_APP = 28;
    private static final int AMAZON_AVS_SUPPORTED = 29;
    private static final int AMAZON_3PDA_SUPPORTED = 30;
    private static final int AMAZON_AVS_REGISTERED = 31;
    private static final int AMAZON_3PDA_ACTIVATED = 32;
    private static final int AMAZON_3PDA_MASTER_DEVICE = 33;
    private static final int AVS_NOTIFICATION_SOUNDS_ENABLED = 34;
    private static final int AVS_REQUEST_SOUND_START_ENABLED = 35;
    private static final int AVS_REQUEST_SOUND_END_ENABLED = 36;
    private static final int SLEEP_MODE_SUPPORTED = 37;
    private static final int SLEEP_MODE_ENABLED = 38;

    private final String mIpAddressString;
    private final String mNetworkInterface;
    /**
     * Second '$'-separated token of mNetworkInterface, or "" when the string has fewer than two
     * tokens.
     */
    private final String mAccessPointName;
    /**
     * Decimal string that the constructor parses into mStatusLong, so it must hold a valid long or
     * construction throws NumberFormatException.
     */
    private final String mRedistStatus;
    private final String mInUpdateStatus;
    private final String mAdditionalDspDelay;
    private final String mRearSurroundInfo;
    private final String mHardwareRevision;
    private final String mPairedWithName;
    private final String mWifiRegion;
    private final String mId;
    private final String mTrackName;
    private final String mArtist;
    private final String mAlbum;
    private final String mImageUrl;
    private final String mIconUrl;
    private final String mMediaSource;
    /**
     * Bit set read by featureSupportedByBitmask, using the positions declared above.
     */
    private final long mStatusLong;
    private final String mPlayingState;
    private final String mPlayingMode;
    /**
     * Ids of devices linked to this one. A literal "null" entry, case-insensitive, counts as no
     * link in isLinkedToAnyDevice.
     */
    private final List<String> mListOfDeviceIdsLinkedTo;
    private String mCapricaversion;
    private String mName;
    /**
     * Always name + ";" + id. setName rebuilds it so the two stay in step.
     */
    private String mNameInternal;
    /**
     * The string "null", in any case, is treated as not paired, the same as a real null.
     */
    private String mPairedWith;
    @NonNull
    private final String mUpdateStatus;
    private String mModuleVersion;
    private PlayFiActivityConstants.DeviceType mDeviceType;
    private String mAuxilaryInputStatus;
    private String mPartnerId;
    private String mProductId;
    private String mExternalInput;
    private String mActualExternalInput;
    private String mMultichannelPresetName;
    private String mMultichannelPresetId;
    private String mMultichannelPresetString;
    private PlayFiActivityConstants.MultiChannelEnum mMultichannelPreset;
    private PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum mNetworkInterfaceType;
    private String mBluetoothversion;
    private String mMcuversion;
    private String mBluetoothMacAddress;
    private String mBluetoothMacAddressOfConnectedDevice;
    private int mRssi;
    /**
     * 0 to 100 while unmuted. The constructor stores 255 for any muted or out-of-range value.
     */
    private float mVolumeLevel;
    /**
     * Level to restore after mute or zeroing. setPreviousVolumeLevelBeforeMuted never stores 255
     * here.
     */
    private float mPreviousVolumeLevelBeforeMuted;
    private int mPairedDevicesRemotePort;
    private boolean mIsMuted;
    /**
     * Recomputed from mAuxilaryInputStatus and mDeviceType by setLinkability.
     */
    private boolean mbIsAuxiliaryConnected;
    private boolean mbVolumeHasBeenZeroed;
    private boolean mbIsBluetoothConnected;
    /**
     * Read once from controller flags at construction, so later flag changes do not reach an
     * existing instance; the copy constructor re-reads them.
     */
    private final boolean mbRearChannelEnabled;
    private final boolean mbLineInEnabled;
    private List<PlayFiNamedToggle> mControlList;

    /**
     * Rebuilds a device from another's getters. The copy starts unlinked because "null" is passed
     * as the linked id. Bluetooth status is turned back into "connected" or null, and mute is
     * recomputed from the volume. Joining preset name and id restores the original string: for
     * "Living$3" the fields are "Living" and "$3", and their join is "Living$3" again. The wifi
     * region comes through getWifiRegion, so a source "-1" arrives as "". The transport-control
     * list is the same object as the source's, not a copy.
     */
    NetworkedDevice(@NonNull NetworkedDevice networkedDevice) {
        this(networkedDevice.getName(), networkedDevice.getId(), networkedDevice.getIp(),
                networkedDevice.getPairedWith(), networkedDevice.getPairedWithName(),
                networkedDevice.getPlayingState(), networkedDevice.getPlayingMode(), "null",
                Float.toString(networkedDevice.getVolumeLevel()),
                networkedDevice.getPreviousVolumeLevelBeforeMuted(),
                networkedDevice.getVolumeHasBeenZeroed(), networkedDevice.getRSSILevel(), "",
                networkedDevice.getCapricaVersion(), networkedDevice.getBluetoothVersion(),
                networkedDevice.getMCUVersion(), networkedDevice.getBluetoothMACAddress(),
                networkedDevice.isConnectedOverBluetooth() ? "connected" : null,
                networkedDevice.getBluetoothMacAddressOfConnectedDevice(),
                networkedDevice.getAuxString(), networkedDevice.getRemotePort(),
                networkedDevice.getModuleVersion(), networkedDevice.getPartnerId(),
                networkedDevice.getProductId(), networkedDevice.getNetworkInterface(),
                networkedDevice.getExternalInput(), networkedDevice.getActualExternalInput(),
                networkedDevice.getMultichannelPresetName() + networkedDevice.getMultichannelPresetId(),
                networkedDevice.getMultichannelPresetString(), networkedDevice.getRedistStatus(),
                networkedDevice.getInUpdateStatus(), networkedDevice.getAdditionalDspDelay(),
                networkedDevice.getArtist(), networkedDevice.getAlbum(), networkedDevice.getTrackName(),
                networkedDevice.getImageUrl(), networkedDevice.getIconUrl(),
                networkedDevice.getMediaSource(), networkedDevice.getRearSurroundInfo(),
                networkedDevice.getHardwareRevision(), networkedDevice.getWifiRegion(),
                networkedDevice.getUpdateStatus(), networkedDevice.getTransportControls());
    }

    /**
     * Main constructor. It stores the raw fields and derives the typed ones. It throws if
     * deviceVolume or the redistribution status is not numeric, or if networkInterfaceInfo,
     * multichannelPresetNameAndId, multichannelPresetString or gpioAuxThreeFiveMmPlugged is null.
     */
    NetworkedDevice(String name,
                    String id,
                    String ip,
                    String pairedWithId,
                    String pairedWithName,
                    String playingState,
                    String playingMode,
                    String linkedDeviceId,
                    String deviceVolume,
                    float previousVolumeLevelBeforeMuted,
                    boolean volumeHasBeenZeroed,
                    int rssi,
                    String reserved,
                    String capricaCfgVersion,
                    String bluetoothVersion,
                    String mcuVersion,
                    String bluetoothMacAddress,
                    String bluetoothDeviceStatus,
                    String bluetoothMacAddressOfConnectedDevice,
                    String gpioAuxThreeFiveMmPlugged,
                    int pairedDevicesRemotePort,
                    String spanLoadedModules,
                    String partnerId,
                    String productId,
                    String networkInterfaceInfo,
                    String externalInputId,
                    String actualExternalInputId,
                    String multichannelPresetNameAndId,
                    String multichannelPresetString,
                    String inRedistPairedOrSingleLocalStream,
                    String inUpdate,
                    String additionalDspDelay,
                    String artistName,
                    String albumName,
                    String trackName,
                    String imageUrl,
                    String iconUrl,
                    String mediaSource,
                    String rearSurroundInfo,
                    String hardwareRevision,
                    String wifiRegion,
                    @NonNull String updateStatus,
                    @Nullable List<PlayFiNamedToggle> transportControls) {
        // Set local device information
        mName = name;
        mId = id;
        // Combined key of display name and id, e.g. "Kitchen" and "A1" give "Kitchen;A1".
        mNameInternal = mName + ";" + mId;
        mIpAddressString = ip;
        mPairedWith = pairedWithId;
        mPairedWithName = pairedWithName;
        mPlayingState = playingState;
        mPlayingMode = playingMode;

        // Initialize list of linked devices so it can be added to
        mListOfDeviceIdsLinkedTo = new ArrayList<>();
        // The first entry may be the literal "null", which means no link but still occupies the
        // list.
        mListOfDeviceIdsLinkedTo.add(linkedDeviceId);

        // Convert device's volume level (between 0-100 or 255 when muted) into float and update NetworkedDevice
        mVolumeLevel = Float.parseFloat(deviceVolume);
        // "42" gives 42 and unmuted, and "100.5" is still under 101 so it stays unmuted. "255" or
        // "-3" both end as 255 and muted.
        if (mVolumeLevel < 101 && mVolumeLevel >= 0) {
            mIsMuted = false;
        } else {
            mVolumeLevel = 255;
            mIsMuted = true;
        }

        // Cache last volume level the device was at before it was zeroed or muted.
        // -1 means no cached level: fall back to the current level, or zone 0's previous volume when muted.
        mbVolumeHasBeenZeroed = volumeHasBeenZeroed;
        // Example: -1 with a current volume of 30 caches 30. -1 with a muted volume (255) takes
        // the controller's value instead.
        if (previousVolumeLevelBeforeMuted == -1) {
            mPreviousVolumeLevelBeforeMuted = mVolumeLevel != 255
                    ? mVolumeLevel
                    : PlayFiController.getInstance().getPreviousGlobalVolume(0);
        } else {
            mPreviousVolumeLevelBeforeMuted = previousVolumeLevelBeforeMuted;
        }

        mRssi = rssi;

        mCapricaversion = capricaCfgVersion;
        mBluetoothversion = bluetoothVersion;
        mMcuversion = mcuVersion;

        mBluetoothMacAddress = bluetoothMacAddress;
        // With a null status the flag keeps its default of false. Any case of "connected" sets it.
        if (bluetoothDeviceStatus != null) {
            mbIsBluetoothConnected = bluetoothDeviceStatus.equalsIgnoreCase("connected");
        }
        mBluetoothMacAddressOfConnectedDevice = bluetoothMacAddressOfConnectedDevice;

        mAuxilaryInputStatus = gpioAuxThreeFiveMmPlugged;
        mPairedDevicesRemotePort = pairedDevicesRemotePort;
        mModuleVersion = spanLoadedModules;
        mPartnerId = partnerId;
        mProductId = productId;

        mNetworkInterface = networkInterfaceInfo;
        // StringTokenizer skips empty tokens. "wireless-5g$HomeNet$x" gives type "wireless-5g" and
        // AP "HomeNet", with "x" ignored, but "$HomeNet" makes "HomeNet" the type. A null string
        // throws here.
        StringTokenizer stringTokenizer = new StringTokenizer(mNetworkInterface, "$");
        int counter = 0;
        String interfaceType = null;
        String accessPointName = null;
        while (stringTokenizer.hasMoreTokens()) {
            // Only the first two tokens are kept. The default branch still consumes any further
            // tokens so the loop ends.
            switch (counter) {
                case 0: {
                    interfaceType = stringTokenizer.nextToken();
                    break;
                }
                case 1: {
                    accessPointName = stringTokenizer.nextToken();
                    break;
                }
                default: {
                    stringTokenizer.nextToken();
                    break;
                }
            }
            counter++;
        }

        // Matching ignores case. An unknown type such as "ethernet" maps to OTHER_NETWORK_TYPE but
        // keeps its raw text as the description.
        if (interfaceType != null) {
            if (interfaceType.equalsIgnoreCase("wired")) {
                mNetworkInterfaceType = PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum.WIRED;
            } else if (interfaceType.equalsIgnoreCase("wireless-2.4g")) {
                mNetworkInterfaceType = PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum.WIRELESS_2_4_G;
            } else if (interfaceType.equalsIgnoreCase("wireless-5g")) {
                mNetworkInterfaceType = PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum.WIRELESS_5_G;
            } else {
                mNetworkInterfaceType = PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum.OTHER_NETWORK_TYPE;
            }

            // Enum constants are single shared instances, so whatever setDescription stores
            // belongs to the constant and is seen by every device using it. The last device built
            // wins.
            mNetworkInterfaceType.setDescription(interfaceType);
        } else {
            mNetworkInterfaceType = PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum.OTHER_NETWORK_TYPE;
            mNetworkInterfaceType.setDescription("");
        }

        // Normalized so getAccessPointName never returns null.
        if (accessPointName == null) {
            accessPointName = "";
        }

        mAccessPointName = accessPointName;
        mExternalInput = externalInputId;
        mActualExternalInput = actualExternalInputId;

        mRedistStatus = inRedistPairedOrSingleLocalStream;
        mInUpdateStatus = inUpdate;
        mAdditionalDspDelay = additionalDspDelay;
        mRearSurroundInfo = rearSurroundInfo;
        mHardwareRevision = hardwareRevision;
        mWifiRegion = wifiRegion;
        mUpdateStatus = updateStatus;

        // Example: "5" is binary 101, which sets bits 0 and 2: redistribution supported and
        // redistribution active.
        mStatusLong = Long.parseLong(mRedistStatus);

        mAlbum = albumName;
        mArtist = artistName;
        mTrackName = trackName;
        mImageUrl = imageUrl;
        mIconUrl = iconUrl;
        mMediaSource = mediaSource;

        mControlList = transportControls;

        // Split preset name and id at the '$' separator
        int dollarSignPosition = multichannelPresetNameAndId.indexOf("$");
        if (dollarSignPosition != -1) {
            mMultichannelPresetName = multichannelPresetNameAndId.substring(0, dollarSignPosition);
            mMultichannelPresetId = multichannelPresetNameAndId.substring(dollarSignPosition, multichannelPresetNameAndId.length());
        } else {
            mMultichannelPresetName = multichannelPresetNameAndId;
            mMultichannelPresetId = "";
        }

        mMultichannelPresetString = multichannelPresetString;
        // Only exact, case-sensitive "l" or "r" select a channel. Any other value, "L" included,
        // means full stereo.
        if (mMultichannelPresetString.contentEquals("l")) {
            mMultichannelPreset = PlayFiActivityConstants.MultiChannelEnum.STEREO_LEFT;
        } else if (mMultichannelPresetString.contentEquals("r")) {
            mMultichannelPreset = PlayFiActivityConstants.MultiChannelEnum.STEREO_RIGHT;
        } else {
            mMultichannelPreset = PlayFiActivityConstants.MultiChannelEnum.STEREO;
        }

        // The device type must be set before setLinkability below, because that method chooses its
        // suffix test by type.
        if (mAuxilaryInputStatus.startsWith("receiver")) {
            mDeviceType = PlayFiActivityConstants.DeviceType.RECEIVER;
        } else {
            mDeviceType = PlayFiActivityConstants.DeviceType.SPEAKER;
        }

        setLinkability();

        // Both flags gate branches of getState.
        mbRearChannelEnabled = PlayFiController.getInstance().isFlagEnabled(2);
        mbLineInEnabled = PlayFiController.getInstance().isFlagEnabled(1);
    }

    /**
     * Casting 1 to long before shifting matters: for feature 33, 1L << 33 tests bit 33, while an
     * int shift would wrap the distance to 1 and test bit 1. The mask is compared with itself, so
     * only that single bit decides.
     */
    private boolean featureSupportedByBitmask(int feature) {
        return (mStatusLong & ((long) 0x01 << feature)) == ((long) 0x01 << feature);
    }

    private String getInUpdateStatus() {
        return mInUpdateStatus;
    }

    /**
     * True once any entry differs, ignoring case, from "null". An empty list, e.g. after
     * clearLinkedDevices, gives false.
     */
    private boolean isLinkedToAnyDevice() {
        boolean isLinkedToAnyDevice = false;
        for (String id : mListOfDeviceIdsLinkedTo) {
            if (!id.equalsIgnoreCase("null")) {
                isLinkedToAnyDevice = true;
                break;
            }
        }
        return isLinkedToAnyDevice;
    }

    /**
     * Chooses one availability value in a fixed order: aux input on a non-receiver, Bluetooth to a
     * new device, Bluetooth to the paired device, linked, redistribution active, paired elsewhere,
     * and otherwise available. The aux flag is refreshed first through setLinkability.
     */
    PlayFiActivityConstants.DeviceAvailabilityEnum availability(String previousBTAddress, String currentFoundBTAddress, int pseudoDeviceIndex) {
        boolean isLinkedToDevice;
        boolean isConnectedOverBluetooth, isConnectedOverBluetoothToNewDevice, isConnectedOverBluetoothToPairedDevice;

        isLinkedToDevice = isLinkedToAnyDevice();
        isConnectedOverBluetooth = isConnectedOverBluetooth();
        isConnectedOverBluetoothToNewDevice = false;
        isConnectedOverBluetoothToPairedDevice = false;
        // Not connected clears both Bluetooth flags. Connected with a known previous address
        // compares the addresses. Connected with no previous address counts as a new device.
        if (previousBTAddress != null || !isConnectedOverBluetooth) {
            if (!isConnectedOverBluetooth) {
                isConnectedOverBluetoothToNewDevice = false;
                isConnectedOverBluetoothToPairedDevice = false;
            } else {
                String connectedBTAddress;
                connectedBTAddress = getBluetoothMacAddressOfConnectedDevice();
                // If the connected address is null, neither branch fires and both flags stay
                // false, so Bluetooth plays no part in the result.
                if (connectedBTAddress != null && !connectedBTAddress.equalsIgnoreCase(previousBTAddress)) {
                    isConnectedOverBluetoothToNewDevice = true;
                    isConnectedOverBluetoothToPairedDevice = false;
                }
                if (connectedBTAddress != null && connectedBTAddress.equalsIgnoreCase(previousBTAddress)) {
                    isConnectedOverBluetoothToNewDevice = false;
                    isConnectedOverBluetoothToPairedDevice = true;
                }
            }
        } else {
            // There is no earlier address to compare, so any Bluetooth connection is treated as a
            // new device.
            isConnectedOverBluetoothToNewDevice = true;
            isConnectedOverBluetoothToPairedDevice = false;
        }

        setLinkability();

        if (mbIsAuxiliaryConnected && PlayFiActivityConstants.DeviceType.RECEIVER != mDeviceType) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
        } else if (isConnectedOverBluetoothToNewDevice) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
        } else if (isConnectedOverBluetoothToPairedDevice) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
        } else if (isLinkedToDevice) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.LINKED_TO_OTHER_DEVICE;
        } else if (isRedistributionInProgress()) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.PAIRED_TO_OTHER_DEVICE;
        } else if (mPairedWith != null &&
                (!mPairedWith.equalsIgnoreCase("null")) &&
                (!mPairedWith.equalsIgnoreCase(PlayFiController.getInstance().getLocalInetAddress().getHostAddress())
                        || ((mPairedDevicesRemotePort != -1)
                        && (mPairedDevicesRemotePort != PlayFiController.getInstance().remotePorts[pseudoDeviceIndex])))) {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.PAIRED_TO_OTHER_DEVICE;
        } else {
            return PlayFiActivityConstants.DeviceAvailabilityEnum.AVAILABLE_TO_PAIR_OR_LINK;
        }
    }

    /**
     * This also removes the seed "null" entry, so the list becomes empty.
     */
    void clearLinkedDevices() {
        mListOfDeviceIdsLinkedTo.clear();
    }

    String getAccessPointName() {
        return mAccessPointName;
    }

    String getActualExternalInput() {
        return mActualExternalInput;
    }

    String getAdditionalDspDelay() {
        return mAdditionalDspDelay;
    }

    String getAlbum() {
        return mAlbum;
    }

    String getArtist() {
        return mArtist;
    }

    String getAuxString() {
        return mAuxilaryInputStatus;
    }

    String getBluetoothMACAddress() {
        return mBluetoothMacAddress;
    }

    String getBluetoothMacAddressOfConnectedDevice() {
        return mBluetoothMacAddressOfConnectedDevice;
    }

    String getBluetoothVersion() {
        return mBluetoothversion;
    }

    String getCapricaVersion() {
        return mCapricaversion;
    }

    PlayFiActivityConstants.DeviceType getDeviceType() {
        return mDeviceType;
    }

    String getExternalInput() {
        return mExternalInput;
    }

    String getHardwareRevision() {
        return mHardwareRevision;
    }

    String getIconUrl() {
        return mIconUrl;
    }

    String getId() {
        return mId;
    }

    String getImageUrl() {
        return mImageUrl;
    }

    String getIp() {
        return mIpAddressString;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this device's link
     * state.
     */
    List<String> getListOfLinkedDevices() {
        return mListOfDeviceIdsLinkedTo;
    }

    String getMCUVersion() {
        return mMcuversion;
    }

    int[] getMCUVersionAsInt() {
        return DeviceInfoUtils.parseVersion(mMcuversion);
    }

    String getMediaSource() {
        return mMediaSource;
    }

    String getModuleVersion() {
        return mModuleVersion;
    }

    PlayFiActivityConstants.MultiChannelEnum getMultichannelPreset() {
        return mMultichannelPreset;
    }

    String getMultichannelPresetId() {
        return mMultichannelPresetId;
    }

    String getMultichannelPresetName() {
        return mMultichannelPresetName;
    }

    String getMultichannelPresetString() {
        return mMultichannelPresetString;
    }

    String getName() {
        return mName;
    }

    String getNameInternal() {
        return mNameInternal;
    }

    String getNetworkInterface() {
        return mNetworkInterface;
    }

    PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum getNetworkInterfaceType() {
        return mNetworkInterfaceType;
    }

    String getPairedWith() {
        return mPairedWith;
    }

    String getPairedWithName() {
        return mPairedWithName;
    }

    String getPartnerId() {
        return mPartnerId;
    }

    String getPlayingMode() {
        return mPlayingMode;
    }

    String getPlayingState() {
        return mPlayingState;
    }

    float getPreviousVolumeLevelBeforeMuted() {
        return mPreviousVolumeLevelBeforeMuted;
    }

    String getProductId() {
        return mProductId;
    }

    int getRSSILevel() {
        return mRssi;
    }

    String getRearSurroundInfo() {
        return mRearSurroundInfo;
    }

    String getRedistStatus() {
        return mRedistStatus;
    }

    int getRemotePort() {
        return mPairedDevicesRemotePort;
    }

    /**
     * Picks one source in priority order: update, redistribution active, then paired, Bluetooth,
     * rear channel paired, rear channel active, TV multiroom, then the external-input cases. The
     * rear and TV branches apply only when their controller flags were on at construction.
     */
    PlayFiSourceType getState() {
        PlayFiSourceType source;
        String externalInputName;

        if (isUpdating()) {
            source = PlayFiSourceType.IN_UPDATE;
        } else if (isRedistributionInProgress()) {
            source = PlayFiSourceType.LINE_IN_ACTIVE;
        } else if (isRedistributionPaired()) {
            source = PlayFiSourceType.LINE_IN_PAIRED;
        } else if (isConnectedOverBluetooth()) {
            source = PlayFiSourceType.BLUETOOTH;
        } else if ((mbRearChannelEnabled) && isRearChannelPaired()) {
            source = PlayFiSourceType.REAR_CHANNEL_PAIRED;
        } else if (mbRearChannelEnabled && isRearChannelActive()) {
            // External input "off", in any case, or null yields an empty source name.
            source = PlayFiSourceType.REAR_CHANNEL_ACTIVE;
            externalInputName = "";
            if ((mExternalInput != null) && (!mExternalInput.equalsIgnoreCase("off"))) {
                externalInputName = mExternalInput;
            }
            source.sourceName = externalInputName;
        } else if (mbLineInEnabled && isTvMultiroomActive()) {
            source = PlayFiSourceType.TV_MULTIROOM_ACTIVE;
            externalInputName = "";
            if ((mExternalInput != null) && (!mExternalInput.equalsIgnoreCase("off"))) {
                externalInputName = mExternalInput;
            }
            source.sourceName = externalInputName;
        } else if ((mExternalInput == null) ||
                isRearChannelActive() ||
                isRedistributionInProgress() ||
                isTvMultiroomActive() ||
                mExternalInput.equalsIgnoreCase("off")) {
            // Pairing takes precedence over links when no external input is active.
            if ((mPairedWith != null) && (!mPairedWith.equalsIgnoreCase("null"))) {
                source = PlayFiSourceType.PAIRED;
            } else if (isLinkedToAnyDevice()) {
                source = PlayFiSourceType.LINKED;
            } else {
                source = PlayFiSourceType.IDLE;
            }
        } else if (mExternalInput.equalsIgnoreCase("Spotify")) {
            source = PlayFiSourceType.SPOTIFY;
        } else {
            source = PlayFiSourceType.EXTERNAL_SOURCE;
            source.sourceName = mExternalInput;
        }

        source.connectedOverAuxiliary = isConnectedOverAuxilary();
        return source;
    }

    String getTrackName() {
        return mTrackName;
    }

    @Nullable
    List<PlayFiNamedToggle> getTransportControls() {
        return mControlList;
    }

    @NonNull String getUpdateStatus() {
        return mUpdateStatus;
    }

    boolean getVolumeHasBeenZeroed() {
        return mbVolumeHasBeenZeroed;
    }

    float getVolumeLevel() {
        return mVolumeLevel;
    }

    String getWifiRegion() {
        // The device reports "-1" when no region is set, which is turned into an empty string.
        if (mWifiRegion.contentEquals("-1")) {
            return "";
        } else {
            return mWifiRegion;
        }
    }

    /**
     * Inverted bit: when bit 18 is set, the device does not accept absolute volume values.
     */
    boolean isAbsoluteVolumeSupported() {
        return !featureSupportedByBitmask(NOT_SUPPORT_ABSOLUTE_VOLUME_CHANGE);
    }

    boolean isAmazon3PDAActivated() {
        return featureSupportedByBitmask(AMAZON_3PDA_ACTIVATED);
    }

    boolean isAmazon3PDAMasterDevice() {
        return featureSupportedByBitmask(AMAZON_3PDA_MASTER_DEVICE);
    }

    boolean isAmazon3PDARegistered() {
        return featureSupportedByBitmask(AMAZON_3PDA_REGISTERED);
    }

    boolean isAmazon3PDASupported() {
        return featureSupportedByBitmask(AMAZON_3PDA_SUPPORTED);
    }

    boolean isAmazonAlexaRegistered() {
        return featureSupportedByBitmask(AMAZON_AVS_REGISTERED);
    }

    boolean isAmazonAlexaSupported() {
        return featureSupportedByBitmask(AMAZON_AVS_SUPPORTED);
    }

    boolean isAvsNotificationSoundsEnabled() {
        return featureSupportedByBitmask(AVS_NOTIFICATION_SOUNDS_ENABLED);
    }

    boolean isAvsRequestSoundEndEnabled() {
        return featureSupportedByBitmask(AVS_REQUEST_SOUND_END_ENABLED);
    }

    boolean isAvsRequestSoundStartEnabled() {
        return featureSupportedByBitmask(AVS_REQUEST_SOUND_START_ENABLED);
    }

    boolean isConnectedOverAuxilary() {
        return mbIsAuxiliaryConnected;
    }

    boolean isConnectedOverBluetooth() {
        return mbIsBluetoothConnected;
    }

    boolean isCriticalListeningSupported() {
        return featureSupportedByBitmask(CRITICAL_LISTENING_SUPPORTED);
    }

    /**
     * Matches ignore case, e.g. "ab12" finds "AB12". An empty list gives false.
     */
    boolean isLinkedToDevice(String deviceId) {
        boolean isLinkedToDevice = false;
        for (String id : mListOfDeviceIdsLinkedTo) {
            if (id.equalsIgnoreCase(deviceId)) {
                isLinkedToDevice = true;
                break;
            }
        }
        return isLinkedToDevice;
    }

    boolean isMuted() {
        return mIsMuted;
    }

    boolean isNotAllowedToBeRearDevice() {
        return featureSupportedByBitmask(REAR_CHANNEL_REAR_DEVICE_UNSUPPORTED);
    }

    boolean isSolroviaHeadFiApp() {
        return featureSupportedByBitmask(SOLROVIA_HEAD_FI_APP);
    }

    boolean isRearChannelActive() {
        return featureSupportedByBitmask(REAR_CHANNEL_ACTIVE);
    }

    /**
     * Reads bit 9, the REAR_CHANNEL_EDIT position.
     */
    boolean isRearChannelPaired() {
        return featureSupportedByBitmask(REAR_CHANNEL_EDIT);
    }

    boolean isRearChannelSupported() {
        return featureSupportedByBitmask(REAR_CHANNEL_SUPPORTED);
    }

    boolean isRedistributionInProgress() {
        return featureSupportedByBitmask(REDISTRIBUTION_ACTIVE);
    }

    boolean isRedistributionLocalStream() {
        return featureSupportedByBitmask(REDISTRIBUTION_LOCAL_STREAM);
    }

    boolean isRedistributionPaired() {
        return featureSupportedByBitmask(REDISTRIBUTION_PAIRED);
    }

    boolean isRedistributionSupported() {
        return featureSupportedByBitmask(REDISTRIBUTION_SUPPORTED);
    }

    boolean isRemoteLinkingAllowed() {
        return featureSupportedByBitmask(REMOTE_LINKING_ALLOWED);
    }

    boolean isRemoteTransportControlAllowed() {
        return featureSupportedByBitmask(REMOTE_TRANSPORT_CONTROL_ALLOWED);
    }

    boolean isSleepModeEnabled() {
        return featureSupportedByBitmask(SLEEP_MODE_ENABLED);
    }

    boolean isSleepModeSupported() {
        return featureSupportedByBitmask(SLEEP_MODE_SUPPORTED);
    }

    boolean isSpotifySupported() {
        return featureSupportedByBitmask(SPOTIFY_SUPPORTED);
    }

    boolean isTvMultiroomActive() {
        return featureSupportedByBitmask(TV_MULTIROOM_ACTIVE);
    }

    boolean isTvMultiroomLocalStream() {
        return featureSupportedByBitmask(TV_MULTIROOM_PRIMARY_LOCAL_STREAM);
    }

    boolean isTvMultiroomSupported() {
        return featureSupportedByBitmask(TV_MULTIROOM_SUPPORTED);
    }

    /**
     * Inverted like isAbsoluteVolumeSupported: when bit 20 is set, updates are not supported.
     */
    boolean isUpdateSupported() {
        return !featureSupportedByBitmask(NOT_SUPPORT_UPDATE_CAPRICA);
    }

    /**
     * Only the exact string "1" counts, and "01" or " 1" do not.
     */
    boolean isUpdating() {
        return mInUpdateStatus.equalsIgnoreCase("1");
    }

    boolean isVolumeStepSupported() {
        return featureSupportedByBitmask(SUPPORT_VOLUME_STEP_ONLY);
    }

    boolean isWindowsPlayFiApp() {
        // The comparison is exact and case-sensitive.
        return mProductId.equals("windows_playfi");
    }

    boolean playbackChangeInProgress() {
        return featureSupportedByBitmask(PLAYBACK_CHANGE_IN_PROGRESS);
    }

    /**
     * Recomputes the aux-connected flag from the tail of the aux status string, for example a
     * receiver status ending "in1offout1on" or a speaker status ending "in1onout1off". The flag is
     * reset first, so a stale true is cleared when the suffix no longer matches. Callers must set
     * mDeviceType before calling.
     */
    void setLinkability() {
        mbIsAuxiliaryConnected = false;

        if (PlayFiActivityConstants.DeviceType.RECEIVER == mDeviceType) {
            if (mAuxilaryInputStatus.endsWith("in1offout1on")) {
                mbIsAuxiliaryConnected = true;
                return;
            }
        } else {
            if (mAuxilaryInputStatus.endsWith("in1onout1off")) {
                mbIsAuxiliaryConnected = true;
                return;
            }
        }
    }

    synchronized void setMuted(boolean isMuted) {
        mIsMuted = isMuted;
    }

    /**
     * Rebuilds mNameInternal in the same synchronized block, so the two never disagree.
     */
    synchronized void setName(String name) {
        mName = name;
        mNameInternal = mName + ";" + mId;
    }

    synchronized void setPairedWith(String pairedWith) {
        mPairedWith = pairedWith;
    }

    /**
     * 255 is the muted marker, so it is ignored here and the last real level is kept as the
     * restore point.
     */
    void setPreviousVolumeLevelBeforeMuted(float previousVolumeLevelBeforeMuted) {
        if (previousVolumeLevelBeforeMuted != 255) {
            mPreviousVolumeLevelBeforeMuted = previousVolumeLevelBeforeMuted;
        }
    }

    synchronized void setRSSILevel(int rssi) {
        mRssi = rssi;
    }

    void setVolumeHasBeenZeroed(boolean ifNewVolumeIsZero) {
        mbVolumeHasBeenZeroed = ifNewVolumeIsZero;
    }

    /**
     * Unlike the constructor, an out-of-range value is stored as given: 300 stays 300, with mute
     * set to true, rather than becoming 255.
     */
    synchronized void setVolumeLevel(float volumeLevel) {
        mVolumeLevel = volumeLevel;
        if (mVolumeLevel < 101 && mVolumeLevel >= 0) {
            mIsMuted = false;
        } else {
            mIsMuted = true;
        }
    }

    /**
     * Returns true only when the list changed. Linking an id already present returns false, and
     * unlinking removes the first equal entry. Both use exact, case-sensitive equals, unlike
     * isLinkedToDevice, so linking "AB" and then unlinking "ab" leaves "AB" in place.
     */
    boolean updateLinkedDeviceStatus(String deviceId, boolean isLinkedToDevice) {
        if (isLinkedToDevice) {
            // Device is being linked to us
            if (!mListOfDeviceIdsLinkedTo.contains(deviceId)) {
                return mListOfDeviceIdsLinkedTo.add(deviceId);
            }
        } else {
            // Device is being unlinked from us
            return mListOfDeviceIdsLinkedTo.remove(deviceId);
        }
        return false;
    }
}
