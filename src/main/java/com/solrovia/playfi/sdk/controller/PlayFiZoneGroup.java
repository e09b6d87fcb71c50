package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * A PlayFiZoneGroup represents a group of PlayFiDevices.
 */
@Deprecated
public final class PlayFiZoneGroup implements Serializable {

    /** Used to sort devices */
    private static final DeviceNameComparator NAME_COMPARATOR = new DeviceNameComparator();

    /** This is the devices for this group, sorted by id. */
    final TreeMap<String, PlayFiDevice> devicesById = new TreeMap<>();

    // TODO: make private
    List<PlayFiNamedToggle> members;

    /**
     * This is the identifier for this group.
     * Can be null for temporary groups.
     */
    String groupId = null;

    /**
     * The ids of the devices that were added to this group with their id cached.
     */
    private final List<String> deviceIds = new ArrayList<>();

    /** The group's volume level */
    int defaultVolume;

    /** The group's volume level to go back to */
    int previousVolume;

    /** The group's volume limit */
    int volumeLimit;

    /** The name of the device & "# extra names" that is being streamed to in this zone group*/
    private String displayName = "";

    /** The cached firmware version of the lead device. Used to correctly make API calls. */
    private int firmwareVersion;

    String statusText;

    private String trackName;
    private String artistName;
    private String albumName;

    private int inputMode = ZoneInputMode.MODE_FOUR;

    private RepeatModeEnum repeatMode = RepeatModeEnum.REPEAT_OFF;

    private boolean shuffleEnabled = false;

    /** the volume level on this zone */
    private int volumeLevel;

    /** true if the group is muted */
    boolean muted = false;

    /** true if the group is stopped */
    boolean stopped = false;

    String groupKey;

    /** true if the group is paused */
    boolean paused = false;

    /** true if the Zone group has a queue */
    private boolean hasQueue = false;

    private boolean isLeader;


    String mediaId;
    String serviceName;
    String mediaTitle;
    String imageUrl;
    String artworkUrl;

    /**
     * the name of the source that the zone group is streaming from
     */
    String sourceName = "";

    private PlayFiSessionType sessionType;

    // TODO: This should be private, public getter & setter + all logic behind getter/setter should use it
    boolean active;
    final transient PlayFiController controller = PlayFiController.getInstance();
    PlayFiDevice leadDevice;

    /**
     * Only the key is set here. sessionType stays null until setSessionType, and both
     * updateDisplayName (once a lead exists) and hashCode dereference it, so set the type before
     * adding a lead or hashing the group.
     */
    PlayFiZoneGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * Builds "lead name + N". With 3 entries in devicesById the result is normally "Lead + 2". For
     * a redistribution or TV multiroom session not led here, all 3 count: "Lead + 3". With no
     * extras there is no suffix. Without a lead or a groupable type, displayName is left
     * unchanged.
     */
    private void updateDisplayName() {
        if (leadDevice != null && sessionType.groupable) {
            displayName = leadDevice.getName();
            final int extraNames;
            if ((sessionType == PlayFiSessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == PlayFiSessionType.PLAYFI_TV_MULTIROOM_SESSION) && !isLeader) {
                extraNames = devicesById.size();
            } else {
                extraNames = devicesById.size() - 1;
            }
            if (extraNames > 0) {
                displayName += " + " + extraNames;
            }
        }
    }

    /**
     * Returns the volume of a child device of the group
     * @param deviceId device Id of the child device
     * @return volume of child device
     */
    final int getDeviceVolume(final String deviceId) {
        // An unknown id yields 0 instead of failing.
        final PlayFiDevice device = devicesById.get(deviceId);
        return device != null ? controller.getVolume(device) : 0;
    }

    /**
     * Gets the devices of this group.
     * <p>
     * This list is sorted by device name.
     *
     * @return the devices of this group.
     */
    @NonNull
    public final List<PlayFiDevice> getDevices() {
        // Sorting a copy keeps devicesById in id order and gives callers their own list.
        final List<PlayFiDevice> devices = new ArrayList<>(devicesById.values());
        Collections.sort(devices, NAME_COMPARATOR);
        return devices;
    }

    /**
     * Get the NetworkedDevices of the group's children.
     * @param networkInfo The current network information
     * @return a list of NetworkedDevice of the group
     */
    @NonNull
    final List<NetworkedDevice> getNetworkedDevices(@NonNull final NetworkInformation networkInfo) {
        final List<NetworkedDevice> networkedDevices = new ArrayList<>();
        List<String> individualDeviceIds;
        // One PlayFiDevice can expand to several individual ids. Ids the network information
        // doesn't know are dropped, so the result may be shorter than the device count, or empty.
        for (PlayFiDevice device : devicesById.values()) {
            individualDeviceIds = device.getIndividualDeviceIds();
            for (String id : individualDeviceIds) {
                final NetworkedDevice networkedDevice = networkInfo.getDevice(id);
                if (networkedDevice != null) {
                    networkedDevices.add(networkedDevice);
                }
            }
        }
        return networkedDevices;
    }

    /**
     * Adds a device to this group.
     * @param device the device to add.
     * @param shouldSetLead true if the device should lead the group
     * @param allowsGrouping true if the device supports grouping
     * @param shouldCacheDeviceId true if we need to cache the grouped device ids
     */
    final void addDevice(final PlayFiDevice device, final boolean shouldSetLead, final boolean allowsGrouping, final boolean shouldCacheDeviceId) {
        // The lead's firmware version is cached only here; applyVolumes chooses its request form
        // from it. The lead is set even when allowsGrouping is false, but then it is not put in
        // devicesById.
        if (shouldSetLead) {
            leadDevice = device;
            isLeader = allowsGrouping;
            firmwareVersion = PlayFiController.toVersionCode(PlayFiController.parseVersion(device.getCapricaVersion(device.getPairedDeviceId())));
        }
        if (allowsGrouping) {
            devicesById.put(device.getId(), device);
            // Adding the same id twice replaces the map entry but appends to deviceIds again, so
            // the two can differ in size.
            if (shouldCacheDeviceId) {
                deviceIds.add(device.getId());
            }
            updateDisplayName();
        }
    }

    /**
     * Sets the session type of this group.
     * <p>
     * Should only ever be called once.
     * @param sessionType the session type of this group.
     */
    final void setSessionType(@NonNull final PlayFiSessionType sessionType) {
        this.sessionType = sessionType;
        // A lead added before the type was known only gets its name computed here.
        updateDisplayName();
    }

    /**
     * Configure this group with the specified parameters and values
     * @param displayName display name of the group
     * @param musicInfo music metadata of the group
     * @param volumeLevel volume of the group's master device
     * @param inputMode input mode of the group
     * @param modeFlags repeat mode and shuffle status of the group
     * @param groupId id of the group
     * @param hasQueue true if the group has a queue
     */
    final void configure(final String displayName, final String musicInfo, final int volumeLevel, final String inputMode, final String modeFlags, final String groupId, final boolean hasQueue) {
        // Replaces any name built by updateDisplayName; a later addDevice or setSessionType
        // rebuilds it.
        this.displayName = displayName;
        this.groupId = groupId;
        this.volumeLevel = volumeLevel;
        this.hasQueue = hasQueue;

        // A null string throws from the switch; unrecognised strings give MODE_FOUR.
        this.inputMode = ZoneInputMode.parseInputMode(inputMode);

        // Tokenize the flags
        final StringTokenizer flagTokenizer = new StringTokenizer(modeFlags, "$");

        int tokenCount = 0;
        while (flagTokenizer.hasMoreTokens()) {
            final String token = flagTokenizer.nextToken();
            switch (tokenCount) {
                case 0:
                    final boolean shuffle;
                    switch (token) {
                        case "1":
                            shuffle = true;
                            break;
                        default:
                        case "0":
                            shuffle = false;
                            break;
                    }
                    shuffleEnabled = shuffle;
                    break;

                case 1:
                    final RepeatModeEnum repeatMode;
                    switch (token) {
                        case "10":
                            repeatMode = RepeatModeEnum.REPEAT_ONE;
                            break;
                        case "11":
                            repeatMode = RepeatModeEnum.REPEAT_ALL;
                            break;
                        default:
                        case "3":
                            repeatMode = RepeatModeEnum.REPEAT_OFF;
                            break;
                    }
                    this.repeatMode = repeatMode;
                    break;
            }

            tokenCount++;
        }

        // Each field gets one space-free word. "A B C D" gives track A, artist B and album C, and
        // drops D. Fields not reached keep their earlier values.
        tokenCount = 0;
        // Tokenize the metadata
        final StringTokenizer musicInfoTokenizer = new StringTokenizer(musicInfo, " ");
        while (musicInfoTokenizer.hasMoreTokens()) {
            final String playbackToken = musicInfoTokenizer.nextToken();
            switch (tokenCount) {
                case 0:
                    trackName = playbackToken;
                    break;

                case 1:
                    artistName = playbackToken;
                    break;

                case 2:
                    albumName = playbackToken;
                    break;
            }

            tokenCount++;
        }
    }

    /**
     * Updates all of the volume levels in the zonegroup
     * @param knownNetworkedDevices devices with which to update the volume levels.
     * @param networkInfo {@link #controller} current network information
     */
    final void applyVolumes(final List<NetworkedDevice> knownNetworkedDevices, final NetworkInformation networkInfo) {
        // get current child devices of this zone
        final List<String> deviceIds = new ArrayList<>();
        final List<String> volumes = new ArrayList<>();
        networkInfo.collectDeviceVolumes(deviceIds, volumes, knownNetworkedDevices, -1);

        // Compared against the toVersionCode value of the lead's version. Above it, one background
        // request carries all volumes. Otherwise each device is set on the calling thread, and a
        // non-numeric volume makes parseInt throw.
        if(firmwareVersion > 330098) {
            // newer firmware takes all volumes of the group in one request
            final String pairedDeviceId = leadDevice.getPairedDeviceId();
            // Checked before the thread starts, so a mismatch reaches the caller instead of dying
            // in the background.
            if (deviceIds.size() != volumes.size()) {
                throw new IllegalArgumentException("deviceId and volume level list should be of same size");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controller.sendDeviceVolumes(pairedDeviceId, deviceIds, volumes);
                }
            }).start();
        }
        else{// Set the volume of each device
            int index = 0;
            for (String devId : deviceIds) {
                final int initialVolume = Integer.parseInt(volumes.get(index));
                controller.setDeviceVolume(devId, initialVolume);
                index++;
            }
        }
    }

    /**
     * Gets the latest volume of this group.
     *
     * @return the latest volume of this group.
     * @see NetworkInformation#getAverageVolume(List, int)
     */
    final int getVolume() {
        NetworkInformation networkInfo = controller.getNetworkInformation();
        if (networkInfo == null) {
            // Without network information the stored defaultVolume is returned.
            return defaultVolume;
        }

        // This is an average over reachable devices, rounded half up: 40 and 45 give 42.5, which
        // becomes 43.
        final float zoneVol = networkInfo.getAverageVolume(getNetworkedDevices(networkInfo), -1);
        return Math.round(zoneVol);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PlayFiZoneGroup that = (PlayFiZoneGroup) o;

        // The order of checks is key, name, playback state, queue and source, id and volume, type,
        // active, then membership. defaultVolume, volumeLimit, firmwareVersion, isLeader,
        // leadDevice and members are not compared.
        if (!TextUtils.equals(groupKey, that.groupKey)) {
            return false;
        }

        if (!TextUtils.equals(displayName, that.displayName)) {
            return false;
        }

        if (TextUtils.equals(trackName, that.trackName) && TextUtils.equals(artistName, that.artistName)
                && TextUtils.equals(albumName, that.albumName) && inputMode == that.inputMode
                && repeatMode == that.repeatMode && shuffleEnabled == that.shuffleEnabled && muted == that.muted
                && stopped == that.stopped && paused == that.paused && TextUtils.equals(mediaId, that.mediaId) && TextUtils.equals(serviceName, that.serviceName)
                && TextUtils.equals(mediaTitle, that.mediaTitle) && TextUtils.equals(imageUrl, that.imageUrl) && TextUtils.equals(artworkUrl, that.artworkUrl)
                && TextUtils.equals(statusText, that.statusText)) {
            if (hasQueue != that.hasQueue) {
                return false;
            }
            if (!TextUtils.equals(sourceName, that.sourceName)) {
                return false;
            }
            if (TextUtils.equals(groupId, that.groupId) && volumeLevel == that.volumeLevel) {
                if (sessionType != that.sessionType) {
                    return false;
                }

                if (active != that.active) {
                    return false;
                }

                if (devicesById.size() != that.devicesById.size()) {
                    return false;
                }

                // Devices are matched by id and PlayFiDevice.equals, regardless of order.
                for (Map.Entry<String, PlayFiDevice> entry : that.devicesById.entrySet()) {
                    final String id = entry.getKey();
                    final PlayFiDevice otherDevice = entry.getValue();
                    final PlayFiDevice thisDevice = devicesById.get(id);
                    if (thisDevice == null || !thisDevice.equals(otherDevice)) {
                        return false;
                    }
                }

                // deviceIds is compared by size plus containsAll, so order is ignored.
                if (deviceIds.size() != that.deviceIds.size() || !that.deviceIds.containsAll(deviceIds)) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // This uses only fields that equals also compares, so equal groups hash alike. A null
        // sessionType or groupKey throws.
        return (sessionType.hashCode() * 31 + devicesById.hashCode()) * 31 + groupKey.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (PlayFiDevice device : devicesById.values()) {
            builder.append(device.getName()).append(", ");

        }
        return builder.append(sessionType).append(", ").append(statusText).toString();
    }

    /**
     * A compare used to sort the zone group's devices by device name
     */
    private static final class DeviceNameComparator implements Comparator {

        @Override
        public final int compare(final Object thisDevice, final Object thatDevice) {
            final PlayFiDevice deviceA = (PlayFiDevice) thisDevice;
            final PlayFiDevice deviceB = (PlayFiDevice) thatDevice;

            // Case-insensitive name order; both names must be non-null.
            return deviceA.getName().compareToIgnoreCase(deviceB.getName());
        }
    }

    /**
     * An enum that contains all the input modes.
     */
    public enum ZoneInputMode {
        /**
         * Has no instances; it only holds the int mode constants and the parser.
         */
        ;

        public static final int MODE_ONE = 1;

        public static final int MODE_TWO = 2;

        public static final int MODE_THREE = 3;

        public static final int MODE_FOUR = 4;

        private static final int[] MODES = {MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR};

        static int parseInputMode(final String inputMode) {
            final int mode;
            // The incoming codes are not the constants' values: "0" means MODE_THREE. Unrecognised
            // codes fall back to MODE_FOUR, the field default.
            switch (inputMode) {
                case "0":
                    mode = MODE_THREE;
                    break;
                case "1":
                    mode = MODE_ONE;
                    break;
                case "2":
                    mode = MODE_TWO;
                    break;
                default:
                case "4":
                    mode = MODE_FOUR;
                    break;
            }
            return mode;
        }
    }
}
