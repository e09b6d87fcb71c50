package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains all information available for a specific device.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PlayFiDevice implements Serializable {

    // Changing this value makes previously serialized PlayFiDevice instances fail to deserialize.
    private static final long serialVersionUID = -1442058235130327579L;

    // Insertion order matters: the first entry supplies the ID, name, hardware revision, module
    // version, partner ID, product ID, Wi-Fi region and DSP delay for the whole device.
    private final List<NetworkedDevice> mListOfNetworkDevices;
    private final DeviceCategory mDeviceCategory;
    private final DeviceCompatibilityEnum mCompatibilityInfo;

    /**
     * Default constructor used to create PlayFi device object.
     *
     * @param deviceCategory Standard or stereo paired.
     */
    PlayFiDevice(DeviceCategory deviceCategory) {
        // The category is fixed here and decides whether getId() and getName() read the
        // multichannel preset fields or the individual ones.
        mDeviceCategory = deviceCategory;
        mListOfNetworkDevices = new ArrayList<>();
        // This field is final and assigned only here, so getCompatibility() always returns
        // COMPATIBLE and isCompatible() is always true.
        mCompatibilityInfo = DeviceCompatibilityEnum.COMPATIBLE;
    }

    /**
     * Queries string from first {@link NetworkedDevice}'s individual name variables and returns.
     *
     * @return {@link String} value of individual name.
     */
    @NonNull
    private String getIndividualName() {
        // This returns an empty string instead of null to keep the @NonNull contract when there
        // are no networked devices or the first one has an empty or null name.
        String individualName = "";

        if (mListOfNetworkDevices.size() > 0) {
            NetworkedDevice networkedDevice = mListOfNetworkDevices.get(0);
            if (StringUtils.isNotEmpty(networkedDevice.getName())) {
                individualName = networkedDevice.getName();
            }
        }

        return individualName;
    }

    /**
     * Queries string from first {@link NetworkedDevice}'s multichannel ID variables and returns.
     *
     * @return {@link String} value of multichannel ID.
     */
    @NonNull
    private String getMultichannelId() {
        // Only the first networked device is read; the other members of a pair are assumed to
        // share its preset values.
        String multichannelPresetId = "";

        if (mListOfNetworkDevices.size() > 0) {
            NetworkedDevice networkedDevice = mListOfNetworkDevices.get(0);
            if (StringUtils.isNotEmpty(networkedDevice.getMultichannelPresetId())) {
                multichannelPresetId = networkedDevice.getMultichannelPresetId();
            }
        }

        return multichannelPresetId;
    }

    /**
     * Queries string from first {@link NetworkedDevice}'s multichannel name variables and returns.
     *
     * @return {@link String} value of multichannel name.
     */
    @NonNull
    private String getMultichannelName() {
        String multichannelName = "";

        if (mListOfNetworkDevices.size() > 0) {
            NetworkedDevice networkedDevice = mListOfNetworkDevices.get(0);
            if (StringUtils.isNotEmpty(networkedDevice.getMultichannelPresetName())) {
                multichannelName = networkedDevice.getMultichannelPresetName();
            }
        }

        return multichannelName;
    }

    /**
     * Internal method used that adds new device to list of networked devices.
     *
     * @param device {@link NetworkedDevice} containing all information of device.
     */
    void addNetworkedDevice(@NonNull NetworkedDevice device) {
        // This stores a new NetworkedDevice built from the argument rather than the caller's
        // reference.
        mListOfNetworkDevices.add(new NetworkedDevice(device));
    }

    /**
     * Internal method to compare equality of two {@link PlayFiDevice} objects.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        // The comparison is by getId() and is case-sensitive, unlike the per-device lookups below,
        // which use equalsIgnoreCase.
        return other != null && other instanceof PlayFiDevice && getId().equals(((PlayFiDevice) other).getId());
    }

    /**
     * Access point name associated with device specifier.
     *
     * @param deviceId Device identifier associated with the speaker.
     * @return {@link String} with the access point name of the networked device, or null if not found.
     */
    @Deprecated
    @Nullable
    public String getAccessPointName(@NonNull String deviceId) {
        // The device ID is matched case-insensitively and the first match wins.
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getAccessPointName();
            }
        }

        // We could not find the correct device that matches the given identifier in the list of all networked devices.
        return null;
    }

    /**
     * Access point names for all registered networked devices.
     *
     * @return {@link Map} with the key set to id and value set to the corresponding device access point name.
     */
    @Deprecated
    public Map<String, String> getAccessPointName() {
        // This map is keyed by device ID, so a repeated ID keeps only the value of the last device
        // with that ID.
        Map<String, String> accessPointNameMap = new HashMap<>();

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            accessPointNameMap.put(networkedDevice.getId(), networkedDevice.getAccessPointName());
        }

        return accessPointNameMap;
    }

    /**
     * Active network interface type associated with device specifier.
     *
     * @param deviceId Device identifier associated with the speaker.
     * @return {@link PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum} of networked device requested.
     */
    @Deprecated
    @Nullable
    public PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum getActiveNetworkInterfaceType(@NonNull String deviceId) {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getNetworkInterfaceType();
            }
        }

        // We could not find the correct device that matches the given identifier in the list of all networked devices.
        return null;
    }

    /**
     * Active network interface types for all registered networked devices.
     *
     * @return {@link Map} with the key set to id and value set to the corresponding device active network interface type.
     */
    @Deprecated
    public Map<String, PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum> getActiveNetworkInterfaceType() {
        Map<String, PlayFiActivityConstants.DeviceNetworkInterfaceTypeEnum> activeNetworkInterfaceTypeMap = new HashMap<>();

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            activeNetworkInterfaceTypeMap.put(networkedDevice.getId(), networkedDevice.getNetworkInterfaceType());
        }

        return activeNetworkInterfaceTypeMap;
    }

    /**
     * Additional DSP device delay.
     *
     * @return {@link int} of additional DSP device delay
     */
    public int getAdditionalDspDelay() {
        int additionalDspDelay = 0;
        if (mListOfNetworkDevices.size() > 0) {
            String additionalDspDelayStr = mListOfNetworkDevices.get(0).getAdditionalDspDelay();
            // Only the first device is consulted, and the stored string is divided by 10 with
            // integer truncation, e.g. "125" gives 12. A non-numeric or null string throws
            // NumberFormatException. With no devices the result is 0.
            additionalDspDelay = Integer.valueOf(additionalDspDelayStr) / 10;
        }

        return additionalDspDelay;
    }

    /**
     * Returns the lowest firmware version among the networked devices.
     *
     * @return {@link String} of caprica version
     */
    public String getCapricaVersion() {
        String capricaVersion = "";
        PlayFiController.getInstance();
        if (mListOfNetworkDevices.size() > 0) {
            String deviceVersion = mListOfNetworkDevices.get(0).getCapricaVersion();
            capricaVersion = deviceVersion;
            // Versions are compared by toVersionCode of the parsed string, but the original string
            // is returned. Only a strictly lower score replaces the current one, so on a tie the
            // earlier device's string is kept. With no devices the result is an empty string.
            int capricaVersionInt = PlayFiController.toVersionCode(PlayFiController.parseVersion(capricaVersion));

            for (int i = 1; i < mListOfNetworkDevices.size(); i++) {
                deviceVersion = mListOfNetworkDevices.get(i).getCapricaVersion();
                int deviceVersionInt = PlayFiController.toVersionCode(PlayFiController.parseVersion(deviceVersion));
                if (deviceVersionInt < capricaVersionInt) {
                    capricaVersion = deviceVersion;
                    capricaVersionInt = deviceVersionInt;
                }
            }
        }

        return capricaVersion;
    }

    /**
     * Current installed device firmware version.
     *
     * @param deviceId Device identifier associated with the speaker.
     * @return {@link String} of caprica version for a speaker.
     */
    @NonNull
    public String getCapricaVersion(@NonNull String deviceId) {
        // The empty string is returned when no device has the given ID.
        String capricaVersion = "";
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getCapricaVersion();
            }
        }

        return capricaVersion;
    }

    /**
     * Device compatibility information.
     *
     * @return {@link DeviceCompatibilityEnum} of compatibility info for device.
     */
    public DeviceCompatibilityEnum getCompatibility() {
        return mCompatibilityInfo;
    }

    /**
     * Device category (standard or Stereo paired).
     *
     * @return {@link DeviceCategory}
     */
    public DeviceCategory getDeviceCategory() {
        return mDeviceCategory;
    }

    /**
     * Device type.
     *
     * @return {@link PlayFiActivityConstants.DeviceType}
     */
    @NonNull
    public PlayFiActivityConstants.DeviceType getDeviceType() {
        PlayFiActivityConstants.DeviceType deviceType = PlayFiActivityConstants.DeviceType.SPEAKER;

        // With one device its own type is used. With several, the result is SPEAKER if any device
        // is a speaker and RECEIVER otherwise. With no devices the default SPEAKER is kept.
        if (mListOfNetworkDevices.size() == 1) {
            deviceType = mListOfNetworkDevices.get(0).getDeviceType();
        }
        else if (mListOfNetworkDevices.size() > 1) {

            // Categorize the stereo pair as a speaker if any of its devices is a speaker.  Otherwise, categorize it as a receiver.
            deviceType = PlayFiActivityConstants.DeviceType.RECEIVER;
            for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
                if (networkedDevice.getDeviceType() == PlayFiActivityConstants.DeviceType.SPEAKER) {
                    return PlayFiActivityConstants.DeviceType.SPEAKER;
                }
            }
        }

        return deviceType;
    }

    /**
     * Device type.
     *
     * @param deviceId Device identifier associated with the speaker.
     * @return {@link PlayFiActivityConstants.DeviceType}
     */
    public @NonNull PlayFiActivityConstants.DeviceType getDeviceType(@NonNull String deviceId) {
        // An unknown ID falls back to SPEAKER, not null.
        PlayFiActivityConstants.DeviceType deviceType = PlayFiActivityConstants.DeviceType.SPEAKER;

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getDeviceType();
            }
        }

        return deviceType;
    }

    /**
     * Hardware Revision of the device.
     *
     * @return {@link String} for hardware revision of the device.
     */
    @NonNull
    public String getHardwareRevision() {
        // This indexes the first device directly, so it throws IndexOutOfBoundsException if no
        // networked device has been added.
        return mListOfNetworkDevices.get(0).getHardwareRevision();
    }

    /**
     * Multichannel preset identifier for a stereo pair, or the individual identifier
     * of the first networked device otherwise.
     *
     * @return {@link String} identifier of the device.
     */
    @NonNull
    public String getId() {
        // Both branches read only the first networked device and return an empty string when there
        // is none.
        return (getDeviceCategory() == DeviceCategory.STEREO_PAIRED_DEVICES) ? getMultichannelId() : getIndividualId();
    }

    /**
     * Individual serial numbers of all embedded devices.
     *
     * @return {@link List} of device IDs.
     */
    public List<String> getIndividualDeviceIds() {
        List<String> individualDeviceIds = new ArrayList<>();

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            individualDeviceIds.add(networkedDevice.getId());
        }

        return individualDeviceIds;
    }

    /**
     * Queries string from first {@link NetworkedDevice}'s individual serial variables and returns.
     *
     * @return {@link String} of individual serial.
     */
    @NonNull
    String getIndividualId() {
        String id = "";
        if (mListOfNetworkDevices.size() > 0) {
            NetworkedDevice networkedDevice = mListOfNetworkDevices.get(0);
            if (StringUtils.isNotEmpty(networkedDevice.getId())) {
                id = networkedDevice.getId();
            }
        }

        return id;
    }

    /**
     * Module Version.
     *
     * @return {@link String} of module version.
     */
    @Deprecated
    @NonNull
    public String getModuleVersion() {
        // This throws IndexOutOfBoundsException when no networked device has been added.
        return mListOfNetworkDevices.get(0).getModuleVersion();
    }

    /**
     * Module Version of a specific device.
     *
     * @param deviceId A device identifier.
     * @return {@link String} of module version.
     */
    @NonNull
    public String getModuleVersion(@NonNull String deviceId) {
        String moduleVersion = "";

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getModuleVersion();
            }
        }

        return moduleVersion;
    }

    /**
     * Multichannel enum of requested device.
     *
     * @param deviceId A device identifier.
     * @return {@link com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.MultiChannelEnum} enum of specific device.
     */
    @NonNull
    public PlayFiActivityConstants.MultiChannelEnum getMultiChannelEnum(@NonNull String deviceId) {
        // An unknown ID falls back to STEREO.
        PlayFiActivityConstants.MultiChannelEnum multiChannelEnum = PlayFiActivityConstants.MultiChannelEnum.STEREO;

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getMultichannelPreset();
            }
        }

        return multiChannelEnum;
    }

    /**
     * Name given to the device.
     *
     * @return {@link String} of friendly name speaker.
     */
    @NonNull
    public String getName() {
        return (getDeviceCategory() == DeviceCategory.STEREO_PAIRED_DEVICES) ? getMultichannelName() : getIndividualName();
    }

    /**
     * Name of a specific device.
     *
     * @param deviceId A device identifier.
     * @return {@link String} of friendly name speaker.
     */
    @NonNull
    public String getName(@NonNull String deviceId) {
        String deviceName = "";

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getName();
            }
        }

        return deviceName;
    }

    /**
     * Identifier of the first networked device that is paired with another device.
     *
     * @return {@link String} of paired device ID.  Null if device is not paired.
     */
    @Deprecated
    @Nullable
    String getPairedDeviceId() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            String pairedWith = networkedDevice.getPairedWith();
            // A pairing value of Java null or the text "null" in any case both count as unpaired.
            if (pairedWith != null && !pairedWith.equalsIgnoreCase("null")) {
                return networkedDevice.getId();
            }
        }

        return null;
    }

    @Deprecated
    @NonNull
    public String getPartnerId() {
        // This throws IndexOutOfBoundsException when no networked device has been added.
        return mListOfNetworkDevices.get(0).getPartnerId();
    }

    /**
     * Partner Identifier for a specific device.
     *
     * @param deviceId Device identifier of the speaker.
     * @return {@link String} of partner ID.
     */
    @NonNull
    public String getPartnerId(@NonNull String deviceId) {
        String partnerId = "";

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getPartnerId();
            }
        }

        return partnerId;
    }

    @Deprecated
    @NonNull
    public String getProductId() {
        // This throws IndexOutOfBoundsException when no networked device has been added.
        return mListOfNetworkDevices.get(0).getProductId();
    }

    /**
     * Product Identifier for a specific device.
     *
     * @param deviceId Device identifier of the speaker.
     * @return {@link String} of product id.
     */
    @NonNull
    public String getProductId(@NonNull String deviceId) {
        String productId = "";

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                return networkedDevice.getProductId();
            }
        }

        return productId;
    }

    /**
     * Redist status of all networked devices, separated by spaces.
     *
     * @return {@link String} of redist status.
     */
    @Deprecated
    public String getRedistStatus() {
        StringBuilder redistStatus = new StringBuilder();
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            // Every entry, including the last, is followed by a space, e.g. statuses "a" and "b"
            // give "a b ". No devices give an empty string.
            redistStatus.append(networkedDevice.getRedistStatus()).append(" ");
        }

        return redistStatus.toString();
    }

    /**
     * Returns the lowest common volume capability among all embedded devices.
     * i.e. if one speaker supports only Volume Step, and the other two support Absolute Volume, this will return Volume Step.
     *
     * @return {@link VolumeCapability}
     */
    @Deprecated
    public VolumeCapability getVolumeCapability() {
        // The capability starts at ABSOLUTE and can only be lowered. A device that supports steps
        // lowers it to STEP even if it also supports absolute volume, and a device with neither
        // lowers it to NONE. No devices leave it at ABSOLUTE.
        int volumeCapability = VolumeCapability.ABSOLUTE.value;

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isVolumeStepSupported()) {
                if (volumeCapability > VolumeCapability.STEP.value) {
                    volumeCapability = VolumeCapability.STEP.value;
                }
            }
            else if (!networkedDevice.isAbsoluteVolumeSupported() && !networkedDevice.isVolumeStepSupported()) {
                if (volumeCapability > VolumeCapability.NONE.value) {
                    volumeCapability = VolumeCapability.NONE.value;
                }
            }
        }

        return VolumeCapability.fromValue(volumeCapability);
    }

    /**
     * Type of volume capability.
     *
     * @param deviceId Device identifier to acquire device information.
     * @return {@link VolumeCapability} Type of volume capability.
     */
    @Deprecated
    public VolumeCapability getVolumeCapability(@NonNull String deviceId) {

        VolumeCapability volumeCapability = VolumeCapability.ABSOLUTE;

        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId)) {
                // Here absolute support takes precedence over steps, unlike the aggregate method.
                // The loop does not stop at a match, so the last device with the ID decides. An
                // unknown ID gives ABSOLUTE.
                volumeCapability = networkedDevice.isAbsoluteVolumeSupported() ? VolumeCapability.ABSOLUTE :
                        networkedDevice.isVolumeStepSupported() ? VolumeCapability.STEP : VolumeCapability.NONE;
            }
        }

        return volumeCapability;
    }

    @NonNull
    public String getWifiRegion() {
        // This throws IndexOutOfBoundsException when no networked device has been added.
        return mListOfNetworkDevices.get(0).getWifiRegion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // From the same ID that equals compares.
        return getId().hashCode();
    }

    @Deprecated
    public boolean isAmazon3PDASupported() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isAmazon3PDASupported()) {
                return true;
            }
        }

        return false;
    }

    @Deprecated
    public boolean isAmazonAlexaSupported() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isAmazonAlexaSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares internal value of compatibility to compatible and returns result.
     *
     * @return {@link boolean} true if device is compatibility.
     */
    boolean isCompatible() {
        return getCompatibility() == DeviceCompatibilityEnum.COMPATIBLE;
    }

    /**
     * Support for Critical Listening.
     *
     * @return {@link boolean} indicating whether critical listening is supported.
     */
    public boolean isCriticalListeningSupported() {
        // Only a device with exactly one networked device can report support; pairs and empty
        // devices give false.
        return (mListOfNetworkDevices.size() == 1) ? mListOfNetworkDevices.get(0).isCriticalListeningSupported() : false;
    }

    /**
     * Support for Sleep Mode.
     *
     * @return {@link boolean} indicating whether sleep mode is supported.
     */
    @Deprecated
    public boolean isSleepModeSupported() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isSleepModeSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Support for Sleep Mode specific to a device.
     *
     * @param deviceId Device identifier of the speaker.
     * @return {@link boolean} indicating whether sleep mode is supported for a given device.
     */
    @Deprecated
    public boolean isSleepModeSupported(@NonNull String deviceId) {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId) && networkedDevice.isSleepModeSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Support for a source.
     *
     * @param playFiSourceEnum {@link PlayFiSourceEnum} indicating the source for validation.
     * @return {@link boolean} indicating whether playFiSource enum is supported.
     */
    @Deprecated
    public boolean isSourceSupported(PlayFiSourceEnum playFiSourceEnum) {

        // A null argument throws NullPointerException from the switch.
        switch (playFiSourceEnum) {
            case LINE_IN:

                for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
                    if (networkedDevice.isRedistributionSupported()) {
                        return true;
                    }
                }

                return false;
            case CRITICAL_LISTENING:

                // This decision uses the category, whereas isCriticalListeningSupported() uses the
                // count of networked devices.
                if (mDeviceCategory == DeviceCategory.SINGLE_DEVICE) {
                    return true;
                }

                return false;
            case REAR_CHANNEL:

                for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
                    if (networkedDevice.isRearChannelSupported()) {
                        return true;
                    }
                }

                return false;
            case PLAY_FI:
            case UPDATE:
                return true;
            case TV_MULTIROOM:

                for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
                    if (networkedDevice.isTvMultiroomSupported()) {
                        return true;
                    }
                }

                return false;
            default:
                break;
        }

        return false;
    }

    /**
     * Support for Spotify.
     *
     * @return {@link boolean} indicating whether Spotify is supported.
     */
    @Deprecated
    public boolean isSpotifySupported() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isSpotifySupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Support for Update.
     *
     * @return {@link boolean} indicating whether update is supported.
     */
    @Deprecated
    public boolean isUpdateSupported() {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.isUpdateSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Support for Update specific to a device.
     *
     * @param deviceId A device identifier.
     * @return {@link boolean} indicating whether update is supported for a given device.
     */
    @Deprecated
    public boolean isUpdateSupported(@NonNull String deviceId) {
        for (NetworkedDevice networkedDevice : mListOfNetworkDevices) {
            if (networkedDevice.getId().equalsIgnoreCase(deviceId) && networkedDevice.isUpdateSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Volume capability.
     */
    public enum VolumeCapability {
        /**
         * Device supports no volume control.
         */
        NONE(0),
        /**
         * Device supports stepped volume control.
         */
        STEP(1),
        /**
         * Device supports absolute volume control.
         */
        ABSOLUTE(2);

        final int value;

        VolumeCapability(int value) {
            this.value = value;
        }

        public static VolumeCapability fromValue(int value) {
            // This indexes values(), so each constant's value must equal its ordinal: reordering
            // or renumbering the constants breaks the lookup. A value outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return values()[value];
        }
    }

    /**
     * Device category (standard or stereo paired).
     */
    public enum DeviceCategory {
        /**
         * Standard device category.
         */
        SINGLE_DEVICE,
        /**
         * Stereo paired device category.
         */
        STEREO_PAIRED_DEVICES
    }

    /**
     * Device compatibility enum.
     */
    public enum DeviceCompatibilityEnum {
        /**
         * Device is compatible.
         */
        COMPATIBLE,
        /**
         * Device needs to be updated to be compatible.
         */
        INCOMPATIBLE_DEVICE_NEEDS_UPDATE,
        /**
         * The requesting SDK needs to be updated to be compatible with this device.
         */
        INCOMPATIBLE_SDK_NEEDS_UPDATE,
        /**
         * The network device is no longer supported by the SDK.
         */
        INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED,
    }

    public static class DeviceNotSupportedException extends Exception {

        private static final long serialVersionUID = 3633533148741722693L;

        DeviceNotSupportedException() {}

        DeviceNotSupportedException(String message) {
            super(message);
        }
    }
}
