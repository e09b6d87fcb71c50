package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices of one announcement, as parsed by SSLSocketJNI.parseDeviceList, with the volumes and
 * link states the SDK changes until the next announcement replaces it. An empty instance means
 * "no devices".
 * <p>
 * A device belongs to a zone when it is the zone's primary device, is linked to that primary, or is
 * being linked into the zone (setUpConnecting). Zone -1 takes every device handed in. Locks are
 * taken in the order connectedDevices, then devices.
 */
final class NetworkInformation {

    /** All devices of the announcement, in announcement order. Also the lock for walking them. */
    final List<NetworkedDevice> devices = new ArrayList<>();

    /** The devices that play in one of our zones, or are being paired. Rebuilt on every change. */
    final List<NetworkedDevice> connectedDevices = new ArrayList<>();

    /** Set on every change; read and cleared by PlayFiControllerSDK.theNetworkInformationHasChanged. */
    boolean changed;

    final List<String> algorithms = new ArrayList<>();
    final List<String> rootGatewayIds = new ArrayList<>();

    /** Volumes set through setVolume, in percent, by device id. */
    private final Map<String, Float> volumeOverrides = Collections.synchronizedMap(new HashMap<String, Float>());

    /** The device a command thread is pairing with. */
    private volatile String activeDeviceId;

    NetworkInformation() {
    }

    /**
     * Builds a device from one parsed device list item and adds it. The arguments are those of the
     * main NetworkedDevice constructor, in its order.
     */
    NetworkedDevice addDevice(String name,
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
                              String alarmId,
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
        NetworkedDevice device = new NetworkedDevice(name, id, ip, pairedWithId, pairedWithName, playingState,
                playingMode, linkedDeviceId, deviceVolume, previousVolumeLevelBeforeMuted, volumeHasBeenZeroed, rssi,
                reserved, capricaCfgVersion, bluetoothVersion, mcuVersion, bluetoothMacAddress, bluetoothDeviceStatus,
                bluetoothMacAddressOfConnectedDevice, gpioAuxThreeFiveMmPlugged, pairedDevicesRemotePort,
                spanLoadedModules, alarmId, productId, networkInterfaceInfo, externalInputId, actualExternalInputId,
                multichannelPresetNameAndId, multichannelPresetString, inRedistPairedOrSingleLocalStream, inUpdate,
                additionalDspDelay, artistName, albumName, trackName, imageUrl, iconUrl, mediaSource, rearSurroundInfo,
                hardwareRevision, wifiRegion, updateStatus, transportControls);
        synchronized (devices) {
            devices.add(device);
        }
        changed = true;
        return device;
    }

    /**
     * Runs once all items of the announcement are added: links name other items, so the connected
     * devices are found only now.
     */
    void finishParsing() {
        refreshConnectedDevices();
        changed = true;
    }

    /**
     * Groups the devices into PlayFiDevices: the devices of a stereo pair share a multichannel preset
     * id and make one PlayFiDevice, every other device makes its own.
     *
     * @param zone       the zone for includeAll false and CONNECTED_TO_ZONE
     * @param sorting    DEFAULT keeps the announcement order, ALPHABETICAL sorts by name ignoring case,
     *                   CONNECTED_TO_ZONE puts the devices of the zone first
     * @param includeAll false keeps only the devices of the zone
     */
    List<PlayFiDevice> getDevices(int zone, DeviceListSortingOptionsEnum sorting, boolean includeAll) {
        boolean zoneNeeded = !includeAll || sorting == DeviceListSortingOptionsEnum.CONNECTED_TO_ZONE;
        String[] primaryIds = zoneNeeded && zone != -1 ? primaryDeviceIds() : null;
        final List<PlayFiDevice> playFiDevices = new ArrayList<>();
        final List<PlayFiDevice> zoneDevices = new ArrayList<>();
        Map<String, PlayFiDevice> stereoPairs = new HashMap<>();
        List<NetworkedDevice> networkedDevices;
        // Copied first, since adding a device to a PlayFiDevice reads the controller.
        synchronized (devices) {
            networkedDevices = new ArrayList<>(devices);
        }
        for (NetworkedDevice device : networkedDevices) {
            String presetId = device.getMultichannelPresetId();
            PlayFiDevice playFiDevice = stereoPairs.get(presetId);
            if (playFiDevice == null) {
                if (presetId.isEmpty()) {
                    playFiDevice = new PlayFiDevice(PlayFiDevice.DeviceCategory.SINGLE_DEVICE);
                } else {
                    playFiDevice = new PlayFiDevice(PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES);
                    stereoPairs.put(presetId, playFiDevice);
                }
                playFiDevices.add(playFiDevice);
            }
            playFiDevice.addNetworkedDevice(device);
            if (zoneNeeded && isInZone(device, zone, primaryIds) && !zoneDevices.contains(playFiDevice)) {
                zoneDevices.add(playFiDevice);
            }
        }

        if (!includeAll) {
            playFiDevices.retainAll(zoneDevices);
        }
        if (sorting == DeviceListSortingOptionsEnum.ALPHABETICAL) {
            Collections.sort(playFiDevices, new Comparator<PlayFiDevice>() {
                @Override
                public int compare(PlayFiDevice device, PlayFiDevice otherDevice) {
                    return device.getName().compareToIgnoreCase(otherDevice.getName());
                }
            });
        } else if (sorting == DeviceListSortingOptionsEnum.CONNECTED_TO_ZONE) {
            Collections.sort(playFiDevices, new Comparator<PlayFiDevice>() {
                @Override
                public int compare(PlayFiDevice device, PlayFiDevice otherDevice) {
                    return (zoneDevices.contains(device) ? 0 : 1) - (zoneDevices.contains(otherDevice) ? 0 : 1);
                }
            });
        }
        return playFiDevices;
    }

    /**
     * The device with this individual id, ignoring case, or null.
     */
    @Nullable
    NetworkedDevice getDevice(String id) {
        synchronized (devices) {
            for (NetworkedDevice device : devices) {
                if (device.getId().equalsIgnoreCase(id)) {
                    return device;
                }
            }
        }
        return null;
    }

    boolean containsDevice(String id) {
        return getDevice(id) != null;
    }

    /**
     * The IP address of the device, or null if the device is unknown.
     */
    @Nullable
    String getAddress(String id) {
        NetworkedDevice device = getDevice(id);
        return device != null ? device.getIp() : null;
    }

    /**
     * True if a device has a Bluetooth connection to the device with this address (this phone).
     */
    boolean isConnectedOverBluetooth(@NonNull String bluetoothAddress) {
        return getDeviceConnectedOverBluetooth(bluetoothAddress) != null;
    }

    /** The device with a Bluetooth connection to the device with this address, or null. */
    NetworkedDevice getDeviceConnectedOverBluetooth(@NonNull String bluetoothAddress) {
        synchronized (devices) {
            for (NetworkedDevice device : devices) {
                if (device.isConnectedOverBluetooth()
                        && bluetoothAddress.equalsIgnoreCase(device.getBluetoothMacAddressOfConnectedDevice())) {
                    return device;
                }
            }
        }
        return null;
    }

    void setActiveDevice(String id) {
        activeDeviceId = id;
        refreshConnectedDevices();
    }

    /**
     * Marks the device as being linked into the zone, or clears that mark. The controller keeps
     * the mark, since the next announcement replaces this object.
     */
    void setUpConnecting(String id, boolean upConnecting, int zone) {
        PlayFiController.getInstance().setUpConnecting(id, upConnecting, zone);
        refreshConnectedDevices();
        changed = true;
    }

    int numberOfConnected(int zone) {
        String[] primaryIds = zone != -1 ? primaryDeviceIds() : null;
        int count = 0;
        synchronized (connectedDevices) {
            for (NetworkedDevice device : connectedDevices) {
                if (isInZone(device, zone, primaryIds)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The device's volume in percent (255 when muted), or -1 if the device is unknown.
     */
    float getDeviceVolume(String id) {
        NetworkedDevice device = getDevice(id);
        return device != null ? device.getVolumeLevel() : -1;
    }

    /**
     * Stores a device volume in percent. It is kept as the device's volume override, which the next
     * announcement uses while the volumes are not loaded yet.
     */
    void setVolume(String id, int volume) {
        NetworkedDevice device = getDevice(id);
        if (device != null && volume != Math.round(device.getVolumeLevel())) {
            device.setPreviousVolumeLevelBeforeMuted(device.getVolumeLevel());
            device.setVolumeLevel(volume);
        }
        volumeOverrides.put(id, (float) volume);
        changed = true;
    }

    /**
     * The volume stored with setVolume, or -1 if there is none.
     */
    float getVolumeOverride(String id) {
        Float volume = volumeOverrides.get(id);
        return volume != null ? volume : -1;
    }

    /**
     * Remembers the volume the device had before it was muted or linked.
     */
    void setPreviousVolume(String id, int volume) {
        NetworkedDevice device = getDevice(id);
        if (device != null) {
            device.setPreviousVolumeLevelBeforeMuted(volume);
        }
    }

    /**
     * The volume the device had before it was muted or linked, which the next announcement starts
     * the device with; -1 if the device is unknown.
     */
    float getInitialVolume(String id) {
        NetworkedDevice device = getDevice(id);
        return device != null ? device.getPreviousVolumeLevelBeforeMuted() : -1;
    }

    /**
     * Sets the devices of the zone back to the volume they had before they were muted or changed.
     */
    void setVolumes(List<NetworkedDevice> networkedDevices, int zone) {
        String[] primaryIds = zone != -1 ? primaryDeviceIds() : null;
        synchronized (networkedDevices) {
            for (NetworkedDevice device : networkedDevices) {
                if (isInZone(device, zone, primaryIds)) {
                    device.setVolumeLevel(device.getPreviousVolumeLevelBeforeMuted());
                }
            }
        }
        changed = true;
    }

    /**
     * Adds the id and the volume in percent, as a whole number, of each device of the zone to the
     * two lists, at the same index.
     */
    void collectDeviceVolumes(List<String> ids, List<String> volumes, List<NetworkedDevice> networkedDevices, int zone) {
        String[] primaryIds = zone != -1 ? primaryDeviceIds() : null;
        synchronized (networkedDevices) {
            for (NetworkedDevice device : networkedDevices) {
                if (isInZone(device, zone, primaryIds)) {
                    ids.add(device.getId());
                    volumes.add(Integer.toString(Math.round(device.getVolumeLevel())));
                }
            }
        }
    }

    /**
     * The average volume in percent of the devices of the zone that are not muted, or 0 if there
     * is none.
     */
    float getAverageVolume(List<NetworkedDevice> networkedDevices, int zone) {
        String[] primaryIds = zone != -1 ? primaryDeviceIds() : null;
        float sum = 0;
        int count = 0;
        synchronized (networkedDevices) {
            for (NetworkedDevice device : networkedDevices) {
                if (!device.isMuted() && isInZone(device, zone, primaryIds)) {
                    sum += device.getVolumeLevel();
                    count++;
                }
            }
        }
        return count > 0 ? sum / count : 0;
    }

    private void refreshConnectedDevices() {
        String[] primaryIds = primaryDeviceIds();
        synchronized (connectedDevices) {
            connectedDevices.clear();
            synchronized (devices) {
                for (NetworkedDevice device : devices) {
                    if (device.getId().equalsIgnoreCase(activeDeviceId) || zoneOf(device, primaryIds) != -1) {
                        connectedDevices.add(device);
                    }
                }
            }
        }
    }

    /**
     * The primary device id of every zone, read before any lock is taken here. Zone -1 needs none.
     */
    private static String[] primaryDeviceIds() {
        PlayFiController controller = PlayFiController.getInstance();
        String[] primaryIds = new String[PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES];
        for (int zone = 0; zone < primaryIds.length; zone++) {
            primaryIds[zone] = controller.getPrimaryDeviceId(zone);
        }
        return primaryIds;
    }

    /**
     * The zone the device leads or is linked to, else the zone it is being linked into, else -1.
     */
    private int zoneOf(NetworkedDevice device, String[] primaryIds) {
        for (int zone = 0; zone < primaryIds.length; zone++) {
            String primaryId = primaryIds[zone];
            if (primaryId != null && (primaryId.equalsIgnoreCase(device.getId()) || device.isLinkedToDevice(primaryId))) {
                return zone;
            }
        }
        Integer zone = PlayFiController.getInstance().upConnectingZones.get(device.getId());
        return zone != null ? zone : -1;
    }

    private boolean isInZone(NetworkedDevice device, int zone, String[] primaryIds) {
        return zone == -1 || zoneOf(device, primaryIds) == zone;
    }
}
