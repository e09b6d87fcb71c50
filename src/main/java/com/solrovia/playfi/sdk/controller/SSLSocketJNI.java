package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides most native methods used by the PlayFi SDK.
 */
class SSLSocketJNI {
    /**
     * Cached once, because Enum.values() returns a new array on every call.
     */
    private static GatewayCommandType[] commandValues = GatewayCommandType.values();

    /**
     * The last elapsed time in seconds from a keep-alive response, shared by all zones. It becomes
     * 0 when a response cannot be handled.
     */
    private int elapsedTimeSeconds;

    /**
     * Static, so the one-time walk of an unparsable raw announcement happens once for all
     * instances.
     */
    private static boolean chunkLoggingPending = true;

    private final String logCategory;

    private final String logPrefix;

    /**
     * Builds the class.
     */
    public SSLSocketJNI() {
        logCategory = "sdk.singleton";
        logPrefix = "SSLSocketJNI - ";
    }

    /**
     * A quick way the fetch the GatewayCommandType at the given index.  If it's out of bounds, it return NO_COMMAND.
     *
     * @param ordinal what GatewayCommandType is wished to be retrieved.
     * @return the GatewayCommandType.
     */
    static GatewayCommandType commandFromOrdinal(int ordinal) {
        // Any negative or too-large ordinal, as from a newer peer, maps to NO_COMMAND instead of
        // throwing.
        if (ordinal < 0 || ordinal >= commandValues.length) {
            return GatewayCommandType.NO_COMMAND;
        }
        return commandValues[ordinal];
    }

    /**
     * Returns the token at the given position, or null if the position lies outside the token array.
     *
     * @param tokens   the parsed message tokens
     * @param position the position of the wanted token
     * @return the token, or null if there is none at that position.
     */
    private static String tokenAt(String[] tokens, int position) {
        // Returns null for optional trailing fields beyond the end of the array, so callers can
        // substitute defaults instead of catching an index error.
        return position >= 0 && position < tokens.length ? tokens[position] : null;
    }

    /**
     * Parses an encrypted and unencrypted announcement response message received from an ANNOUNCE message.  It returns
     * a NetworkInformation object.
     *
     * @param announcementResponseMessage the String of the announcement response message
     * @param updatingPlayerDevicesList   the list of player devices that are being updated
     * @param assignedDevicesList         the list of assigned player devices
     * @param assignedDevicesUpdateList   the list of player devices that have been assigned so far during the entire
     *                                    time the assignment flow has been running
     * @param reassignedDevicesList       the list of reassigned player devices
     * @param updatingServiceGroupsList   the list of service groups that are being updated
     * @param assignedServiceGroupsList   the list of assigned service groups
     * @param assignedGroupsUpdateList    the list of service groups that have been assigned so far during the entire
     *                                    time the assignment flow has been running
     * @param reassignedGroupsList        the list of reassigned service groups
     * @param deviceCapabilities          a StringBuilder that contains information related to each device capability.
     * @return the NetworkInformation object that represents the attributes found in an announcement response message
     * when the correct device-list-item-n occurs.
     */
    final synchronized NetworkInformation processAnnounceResponse(String announcementResponseMessage,
                                                                   @NonNull AtomicReference<List<PlayFiZoneGroup>> updatingPlayerDevicesList,
                                                                   @NonNull AtomicReference<List<PlayFiZoneGroup>> assignedDevicesList,
                                                                   @NonNull AtomicReference<List<PlayFiZoneGroup>> assignedDevicesUpdateList,
                                                                   @NonNull AtomicReference<List<PlayFiZoneGroup>> reassignedDevicesList,
                                                                   @NonNull AtomicReference<List<MultiChannelDevice>> updatingServiceGroupsList,
                                                                   @NonNull AtomicReference<List<MultiChannelDevice>> assignedServiceGroupsList,
                                                                   @NonNull AtomicReference<List<MultiChannelDevice>> assignedGroupsUpdateList,
                                                                   @NonNull AtomicReference<List<MultiChannelDevice>> reassignedGroupsList,
                                                                   @NonNull StringBuilder deviceCapabilities) {
        // Announce responses are always parsed as zone 0.
        String[] tokens = decryptAndParseAnnounceResponseMessage(announcementResponseMessage);

        return parseDeviceList(tokens, 0, announcementResponseMessage, updatingPlayerDevicesList, assignedDevicesList,
                assignedDevicesUpdateList, reassignedDevicesList, updatingServiceGroupsList, assignedServiceGroupsList,
                assignedGroupsUpdateList, reassignedGroupsList, deviceCapabilities);
    }

    /**
     * Parses RAW ANNOUNCE data received from a message.  It returns a NetworkInformation object.
     *
     * @param tokens                    string array of raw ANNOUNCE data
     * @param zone                      the zone which should be used when processing the data.
     * @param announcementRawResponse   announce response raw data, only used when the device count can't be parsed
     * @param updatingPlayerDevicesList the list of player devices that are being updated
     * @param assignedDevicesList       the list of assigned player devices
     * @param assignedDevicesUpdateList the list of player devices that have been assigned so far during the entire time
     *                                  the assignment flow has been running
     * @param reassignedDevicesList     the list of reassigned player devices
     * @param updatingServiceGroupsList the list of service groups that are being updated
     * @param assignedServiceGroupsList the list of assigned service groups
     * @param assignedGroupsUpdateList  the list of service groups that have been assigned so far during the entire time
     *                                  the assignment flow has been running
     * @param reassignedGroupsList      the list of reassigned service groups
     * @param deviceCapabilities       a StringBuilder that contains information related to each device capability.
     * @return the NetworkInformation object that represents the attributes found in an announcement response message
     * when the correct device-list-item-n occurs, or null if there are no devices.
     */
    final synchronized NetworkInformation parseDeviceList(String[] tokens, int zone,
                                                           @Nullable String announcementRawResponse,
                                                           @NonNull AtomicReference<List<PlayFiZoneGroup>> updatingPlayerDevicesList,
                                                           @NonNull AtomicReference<List<PlayFiZoneGroup>> assignedDevicesList,
                                                           @NonNull AtomicReference<List<PlayFiZoneGroup>> assignedDevicesUpdateList,
                                                           @NonNull AtomicReference<List<PlayFiZoneGroup>> reassignedDevicesList,
                                                           @NonNull AtomicReference<List<MultiChannelDevice>> updatingServiceGroupsList,
                                                           @NonNull AtomicReference<List<MultiChannelDevice>> assignedServiceGroupsList,
                                                           @NonNull AtomicReference<List<MultiChannelDevice>> assignedGroupsUpdateList,
                                                           @NonNull AtomicReference<List<MultiChannelDevice>> reassignedGroupsList,
                                                           @NonNull StringBuilder deviceCapabilities) {

        // A valid message carries at least a leading token, the algorithm, the root gateway ID and
        // the device count. tokens[0] itself is never read, because index is pre-incremented.
        if (tokens == null || tokens.length < 4) {
            return null;
        }

        PlayFiController playFiController = PlayFiController.getInstance();

        int index = 0;
        String algorithm = tokens[++index];
        String root = tokens[++index];
        String numberDevicesInfo = tokens[++index];

        NetworkInformation announcementMessage = new NetworkInformation();
        announcementMessage.algorithms.add(algorithm);
        announcementMessage.changed = true;
        announcementMessage.rootGatewayIds.add(root);
        announcementMessage.changed = true;

        // parse out number of devices
        int numberDevices;
        try {
            numberDevices = Integer.parseInt(numberDevicesInfo);
        } catch (Exception e) {
            StringBuilder numberDevicesError = new StringBuilder();
            numberDevicesError.append("SSLSocketJNI - numberOfDevices wasn't a number!  It's: ");
            numberDevicesError.append(numberDevicesInfo);
            numberDevicesError.append(", the error is: ");
            numberDevicesError.append(e);

            ControllerCallback controllerCallback = playFiController.crashlyticsLogger;
            // The flag is static, so this runs at most once for the class across all instances. It
            // also needs a callback and a raw response. Calls made with a null raw response
            // neither run it nor clear the flag.
            if (SSLSocketJNI.chunkLoggingPending && controllerCallback != null && announcementRawResponse != null) {
                // Walk the raw announcement message in chunks of 5000 characters, only once
                int messageLength = announcementRawResponse.length();
                // Splits the raw message into 5000-character chunks. For example, a length of
                // 12000 gives chunkCount 2 and ranges [0,5000), [5000,10000), [10000,12000). A
                // length of exactly 10000 ends with an empty range [10000,10000).
                int chunkCount = messageLength / 5000;
                for (int index1 = 0; index1 <= chunkCount; index1++) {
                    int max = 5000 * (index1 + 1);
                    if (max > messageLength) {
                        max = messageLength;
                    }
                    announcementRawResponse.substring(5000 * index1, max);
                }
                SSLSocketJNI.chunkLoggingPending = false;
            }

            // There are no valid devices, return null.
            return null;
        }

        // each device list item has a variable number of fields, such as type, id, zone (room), IP etc.
        if (numberDevices > 0) {
            boolean volumesLoaded = playFiController.areVolumesLoaded();
            ArrayList<ArrayList<String>> deviceNamesAndIds = new ArrayList<>();
            HashMap<String, String> groupInfoMap = new HashMap<>();
            String thisZoneSet = null, deviceBrand;
            int offset = index + 1;
            // The parsed device count only decides whether parsing happens. Items are then read
            // until the tokens run out or an incomplete item is found.
            while (offset < tokens.length) {
                // Every item needs its 30 fixed fields at offset .. offset + 29. A trailing
                // partial item is dropped, while devices already added stay in the message.
                if (offset + 29 >= tokens.length) {
                    // incomplete device list item
                    break;
                }
                String deviceId = tokens[offset + 0];

                // add the first device Id to the device capabilities
                if (thisZoneSet == null) {
                    deviceCapabilities.append(deviceId);
                    thisZoneSet = deviceId;
                }

                String deviceIp = tokens[offset + 1];
                String deviceName = tokens[offset + 2];
                String pairedWithId = tokens[offset + 3];
                // An empty paired-with id becomes the literal string "null", not a null reference.
                // Linked device id, partner id and brand follow the same rule.
                if (StringUtils.isEmpty(pairedWithId)) {
                    pairedWithId = "null";
                }
                String pairedWithName = tokens[offset + 4];
                String playingState = tokens[offset + 5];
                String playingMode = tokens[offset + 6];
                String linkedDeviceId = tokens[offset + 7];
                if (StringUtils.isEmpty(linkedDeviceId)) {
                    linkedDeviceId = "null";
                }
                String deviceVolumeLevel = tokens[offset + 8];
                String rssiString = tokens[offset + 9];
                if (StringUtils.isEmpty(rssiString)) {
                    // Kept in step with the fallback of 3 used when parsing the RSSI below.
                    rssiString = "3";
                }
                String reserved = tokens[offset + 10];
                String capricaVersion = tokens[offset + 11];
                if (StringUtils.isEmpty(capricaVersion)) {
                    capricaVersion = "1";
                }
                String bluetoothVersion = tokens[offset + 12];
                String mcuVersion = tokens[offset + 13];
                String bluetoothMacAddress = tokens[offset + 14];
                String bluetoothMacAddressOfConnectedDevice = tokens[offset + 15];
                String bluetoothStatus = tokens[offset + 16];
                if (StringUtils.isEmpty(bluetoothStatus)) {
                    bluetoothStatus = "disconnected";
                }

                String auxiliaryInputStatus = tokens[offset + 17];
                if (StringUtils.isEmpty(auxiliaryInputStatus)) {
                    auxiliaryInputStatus = "speakerin1onout1off";
                }

                String remotePortString = tokens[offset + 18];
                if (StringUtils.isEmpty(remotePortString)) {
                    // "-1" is used both for an empty token and for a parse failure, so callers see
                    // one "unknown" value.
                    remotePortString = "-1";
                }

                int remotePort;
                try {
                    remotePort = Integer.parseInt(remotePortString);
                } catch (Exception e) {
                    StringBuilder parsingFailure = new StringBuilder();
                    parsingFailure.append("SSLSocketJNI - Failed to parseInt, error is ");
                    parsingFailure.append(e);
                    remotePort = -1;
                }

                String moduleVersion = tokens[offset + 19];
                if (StringUtils.isEmpty(moduleVersion)) {
                    moduleVersion = "1";
                }

                String partnerId = tokens[offset + 20];
                if (StringUtils.isEmpty(partnerId)) {
                    partnerId = "null";
                }
                deviceBrand = tokens[offset + 21];
                if (StringUtils.isEmpty(deviceBrand)) {
                    deviceBrand = "null";
                }
                String networkInterface = tokens[offset + 22];
                String actualExternalInput = tokens[offset + 23];
                // The unmodified token is passed on separately from the normalised input, which
                // maps empty and "hide src" inputs to "off".
                String externalInput = actualExternalInput;
                if (StringUtils.isEmpty(externalInput)) {
                    externalInput = "off";
                }

                // check for "hide src" string to eliminate
                if (externalInput.contains("hide src")) {
                    externalInput = "off";
                }

                String multichannelPresetNameAndId = tokens[offset + 24];
                // These fields come from the fixed block, so only a null token is defaulted; an
                // empty string is kept as is.
                if (multichannelPresetNameAndId == null) {
                    multichannelPresetNameAndId = "";
                }
                String multichannelPresetString = tokens[offset + 25];
                if (multichannelPresetString == null) {
                    multichannelPresetString = "";
                }
                String redistStatus = tokens[offset + 26];
                if (redistStatus == null || redistStatus.length() == 0) {
                    redistStatus = "0";
                }
                String inUpdateStatus = tokens[offset + 27];
                if (inUpdateStatus == null || inUpdateStatus.length() == 0) {
                    inUpdateStatus = "0";
                }
                String additionalDspDelay = tokens[offset + 28];
                if (additionalDspDelay == null || additionalDspDelay.length() == 0) {
                    additionalDspDelay = "0";
                }
                String rearSurroundInfoPresent = tokens[offset + 29];
                // Only a case-insensitive "true" counts. Any other value, or a missing token,
                // means the rear-surround token is absent and is not consumed.
                boolean rearSurroundInfoFound = ((rearSurroundInfoPresent != null) && (rearSurroundInfoPresent.equalsIgnoreCase("true")));
                String rearSurroundInfo = null;
                int cumulativeValue = 0;
                if (rearSurroundInfoFound) {
                    cumulativeValue++;

                    // cumulativeValue counts tokens consumed after the fixed field at offset + 29.
                    // Each optional field must bump it exactly once, or every later field and the
                    // next item's start shift.
                    rearSurroundInfo = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (rearSurroundInfo == null) {
                        rearSurroundInfo = "";
                    }
                }
                // This flag sits right after the fixed block, at offset + 30, or at offset + 31
                // when rear-surround info was read. After the increment, cumulativeValue
                // points at the flag itself, so the metadata reads below start one past it.
                String metadataPresent = tokenAt(tokens, offset + 29 + cumulativeValue + 1);
                cumulativeValue++;
                boolean metadataFound = ((metadataPresent != null) && (metadataPresent.equalsIgnoreCase("true")));

                String artistName = null;
                String albumName = null;
                String trackName = null;
                String imageUrl = null;
                String iconUrl = null;
                String mediaSource = null;
                List<PlayFiNamedToggle> namedTogglesList = null;
                if (metadataFound) {

                    cumulativeValue++;
                    artistName = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (artistName == null) {
                        artistName = "";
                    }

                    cumulativeValue++;
                    albumName = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (albumName == null) {
                        albumName = "";
                    }

                    cumulativeValue++;
                    trackName = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (trackName == null) {
                        trackName = "";
                    }

                    cumulativeValue++;
                    imageUrl = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (imageUrl == null) {
                        imageUrl = "";
                    }

                    cumulativeValue++;
                    iconUrl = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (iconUrl == null) {
                        iconUrl = "";
                    }

                    cumulativeValue++;
                    mediaSource = tokenAt(tokens, offset + 29 + cumulativeValue);
                    if (mediaSource == null) {
                        mediaSource = "";
                    }

                    cumulativeValue++;
                    String namedTogglesStringData = tokenAt(tokens, offset + 29 + cumulativeValue);
                    // The toggle count and triples follow only if this token is "true". Otherwise
                    // nothing more is consumed for toggles.
                    boolean namedTogglesFound = namedTogglesStringData != null && namedTogglesStringData.equalsIgnoreCase("true");

                    if (namedTogglesFound) {
                        cumulativeValue++;
                        String numberOfNamedToggles = tokenAt(tokens, offset + 29 + cumulativeValue);
                        int numberOfToggles = 0;
                        try {
                            numberOfToggles = Integer.parseInt(numberOfNamedToggles);
                        } catch (NumberFormatException nfe) {
                            // No impact on the app, so no or limited logging necessary here.
                        }

                        namedTogglesList = new ArrayList<>();
                        // The "+ 3 <" check guarantees the three tokens read below exist. A count
                        // larger than the remaining tokens yields only the complete triples. An
                        // unparsable count leaves numberOfToggles at 0 and an empty list.
                        for (int namedToggles = 0; namedToggles < numberOfToggles
                                && offset + 29 + cumulativeValue + 3 < tokens.length; namedToggles++) {
                            cumulativeValue++;
                            String toggleName = tokens[offset + 29 + cumulativeValue];
                            cumulativeValue++;
                            String toggleEnabled = tokens[offset + 29 + cumulativeValue];
                            cumulativeValue++;
                            String toggleState = tokens[offset + 29 + cumulativeValue];

                            namedTogglesList.add(new PlayFiNamedToggle(toggleName, toggleEnabled, toggleState));
                        }
                    }
                }

                // Unless both feature flags 32 and 64 are enabled, the values below are passed on
                // as null. Their tokens are still counted in cumulativeValue, so the fields that
                // follow stay aligned.
                if (!playFiController.isFlagEnabled(32) || !playFiController.isFlagEnabled(64)) {
                    artistName = null;
                    albumName = null;
                    trackName = null;
                    imageUrl = null;
                    iconUrl = null;
                    mediaSource = null;
                }

                cumulativeValue++;
                String hardwareRevision = tokenAt(tokens, offset + 29 + cumulativeValue);
                if (hardwareRevision == null || hardwareRevision.length() == 0) {
                    hardwareRevision = "";
                }

                cumulativeValue++;
                String wifiRegion = tokenAt(tokens, offset + 29 + cumulativeValue);
                if (wifiRegion == null || wifiRegion.length() == 0) {
                    wifiRegion = "-1";
                }

                cumulativeValue++;
                String updateStatus = tokenAt(tokens, offset + 29 + cumulativeValue);
                if (updateStatus == null || updateStatus.length() == 0) {
                    updateStatus = "";
                }
                // Moves cumulativeValue past the update status so the paired channel count is read
                // from the next token.
                cumulativeValue++;

                // Stored volume override for this device, if any.
                float volumeOverride;
                // A stored volume override replaces the announced level only while volumes are not
                // yet loaded. Once they are, the device's own report wins. Without network
                // information, -1 means no override.
                if (playFiController.getNetworkInformation() != null) {
                    volumeOverride = playFiController.getNetworkInformation().getVolumeOverride(deviceId);
                } else {
                    volumeOverride = -1;
                }
                if (volumeOverride >= 0 && !volumesLoaded) {
                    deviceVolumeLevel = Float.toString(playFiController.toDeviceVolume(deviceBrand,
                            (int) volumeOverride));
                }

                // Without network information, -1 is passed to toDeviceVolume.
                float volume =
                        playFiController.toDeviceVolume(deviceBrand, (int) (playFiController.getNetworkInformation() != null ? playFiController.getNetworkInformation().getInitialVolume(deviceId) : -1));
                // The value 255 is treated as "no usable initial volume". It is the same level
                // processVolumeResponse stores for a muted device.
                if (volume == 255) {
                    // No usable volume, fall back to the zone's volume from before muting.
                    volume = playFiController.toDeviceVolume(deviceBrand, (int) (float) playFiController.getPreviousGlobalVolume(zone));
                }

                boolean volumeHasBeenZeroedNow;
                if (playFiController.getNetworkInformation() != null) {
                    NetworkedDevice networkedDevice = playFiController.getNetworkInformation().getDevice(deviceId);
                    // False when there is no network information or the device is not yet known.
                    volumeHasBeenZeroedNow = networkedDevice != null ? networkedDevice.getVolumeHasBeenZeroed() : false;
                } else {
                    volumeHasBeenZeroedNow = false;
                }

                int rssi = 3;
                try {
                    rssi = Integer.parseInt(rssiString);
                } catch (Exception e) {
                    // No impact on the app, so no or limited logging necessary here.
                }

                // A missing or non-numeric count makes parseInt throw and leaves pairingChannels
                // at 0. A negative count also reads no pairs.
                String pairedChannels = tokenAt(tokens, offset + 29 + cumulativeValue);
                cumulativeValue++;

                int pairingChannels = 0;
                try {
                    pairingChannels = Integer.parseInt(pairedChannels);
                } catch (NumberFormatException nfe) {
                    // No impact on the app, so no or limited logging necessary here.
                }
                // Snapshot taken before the loop, because cumulativeValue advances inside the
                // loop. Indexing from the moving value would skip every other pair.
                int pairedChannelsCumulativeValue = cumulativeValue;

                ArrayList<String> thisPairingInfo = new ArrayList<>();
                thisPairingInfo.add(deviceId);
                thisPairingInfo.add(pairedChannels);

                // Each pair is a location followed by a device ID, so the loop walks 2 tokens per
                // channel. It also stops early when the pair would run past the token array, and
                // then cumulativeValue only counts the pairs actually read.
                for (int pairedChannelsCount = 0; pairedChannelsCount < pairingChannels * 2
                        && offset + 29 + pairedChannelsCumulativeValue + pairedChannelsCount + 1 < tokens.length;
                        pairedChannelsCount = pairedChannelsCount + 2) {
                    String location, pairedDeviceId;

                    location = tokens[offset + 29 + pairedChannelsCumulativeValue + pairedChannelsCount];
                    pairedDeviceId = tokens[offset + 29 + pairedChannelsCumulativeValue + pairedChannelsCount + 1];
                    cumulativeValue++;
                    cumulativeValue++;

                    thisPairingInfo.add(location);
                    thisPairingInfo.add(pairedDeviceId);
                }

                // Each entry is [deviceId, pair count text, location, pairedDeviceId, ...]. A
                // device with no pairs still gets an entry.
                deviceNamesAndIds.add(thisPairingInfo);

                int numberOfGroups = 0;
                // Read after all pairs, so it depends on the pair loop having advanced
                // cumulativeValue by 2 per pair.
                String numberOfGroupsString = tokenAt(tokens, offset + 29 + cumulativeValue);
                cumulativeValue++;

                try {
                    numberOfGroups = Integer.parseInt(numberOfGroupsString);
                } catch (NumberFormatException nfe) {
                    // No impact on the app, so no or limited logging necessary here.
                }

                // Stored even when the count is 0, or when fewer triples were present than
                // announced. Keys are the device ID followed by the key name, and for groups a
                // 0-based index. For example, device "A"'s first group name goes under
                // "Acom.solrovia.playfi.servicegroup.key_name0".
                groupInfoMap.put(deviceId + "com.solrovia.playfi.servicegroup.key_number_of_groups",
                        Integer.toString(numberOfGroups));

                // Same snapshot rule as the paired channels, for the 3-token group triples.
                int servicePairedGroupsCumulativeValue = cumulativeValue;
                int groupIndex = 0;
                // Each group is a name, a group type and a group leader ID. The loop stops when a
                // full triple no longer fits in the tokens.
                for (int serviceGroupCount = 0; serviceGroupCount < numberOfGroups * 3
                        && offset + 29 + servicePairedGroupsCumulativeValue + serviceGroupCount + 2 < tokens.length;
                        serviceGroupCount = serviceGroupCount + 3) {
                    String name, deviceGroupType, groupLeaderName;

                    name = tokens[offset + 29 + servicePairedGroupsCumulativeValue + serviceGroupCount];
                    deviceGroupType = tokens[offset + 29 + servicePairedGroupsCumulativeValue + serviceGroupCount + 1];
                    groupLeaderName = tokens[offset + 29 + servicePairedGroupsCumulativeValue + serviceGroupCount + 2];
                    cumulativeValue++;
                    cumulativeValue++;
                    cumulativeValue++;

                    groupInfoMap.put(deviceId + "com.solrovia.playfi.servicegroup.key_name" + groupIndex,
                            name);
                    groupInfoMap.put(deviceId + "com.solrovia.playfi.servicegroup.key_service_type" + groupIndex,
                            deviceGroupType);
                    groupInfoMap.put(deviceId + "com.solrovia.playfi.servicegroup.key_group_leader_id" + groupIndex,
                            groupLeaderName);
                    groupIndex++;
                }

                // An empty level becomes "0", so empty input never reaches parseFloat.
                if (StringUtils.isEmpty(deviceVolumeLevel))
                    deviceVolumeLevel = "0";

                // The cast truncates a fractional level before conversion, for example 37.9
                // becomes 37.
                int myLevelPP = playFiController.toPercentVolume(deviceBrand, (int) Float.parseFloat(deviceVolumeLevel));
                // -1 is kept as the "no initial volume" marker and is not converted to a percent.
                if (volume != -1)
                    volume = playFiController.toPercentVolume(deviceBrand, (int) volume);

                NetworkedDevice playFiDevice = announcementMessage.addDevice(deviceName, deviceId, deviceIp, pairedWithId, pairedWithName,
                        playingState, playingMode, linkedDeviceId,
                        Float.toString(myLevelPP), volume, volumeHasBeenZeroedNow, rssi, reserved, capricaVersion,
                        bluetoothVersion, mcuVersion, bluetoothMacAddress, bluetoothStatus, bluetoothMacAddressOfConnectedDevice,
                        auxiliaryInputStatus, remotePort, moduleVersion,
                        partnerId, deviceBrand, networkInterface, externalInput, actualExternalInput,
                        multichannelPresetNameAndId, multichannelPresetString, redistStatus, inUpdateStatus, additionalDspDelay,
                        artistName, albumName, trackName, imageUrl,
                        iconUrl, mediaSource, rearSurroundInfo,
                        hardwareRevision, wifiRegion, updateStatus, namedTogglesList);

                // Remember whether this device is connected over auxiliary input
                if (playFiDevice != null) {
                    // Only devices that addDevice returned are recorded.
                    playFiController.setConnectedOverAuxiliary(deviceId, playFiDevice.isConnectedOverAuxilary());
                }

                // move on to the next device list item
                offset += 29 + cumulativeValue;
            }
            // Pairings and groups are gathered per item and applied only after every item has been
            // added, against the complete device list.
            announcementMessage.finishParsing();

            // Make sure that the list of devices is up-to-date.
            playFiController.refreshDeviceList();

            List<PlayFiDevice> allDevicesList = announcementMessage.getDevices(0, DeviceListSortingOptionsEnum.ALPHABETICAL, true);

            // Add the paired channels and groups
            playFiController.deviceGroupManager.updateGroups(deviceNamesAndIds, allDevicesList);
            playFiController.setDeviceGroups(allDevicesList, groupInfoMap);

            // Player device lists are only updated with feature flag 32, but service group lists
            // are always updated.
            if (playFiController.isFlagEnabled(32)) {
                playFiController.updatePlayerDeviceLists(allDevicesList,
                        announcementMessage,
                        updatingPlayerDevicesList,
                        assignedDevicesList,
                        assignedDevicesUpdateList,
                        reassignedDevicesList);
            }

            playFiController.updateServiceGroupLists(allDevicesList, announcementMessage,
                    updatingServiceGroupsList,
                    assignedServiceGroupsList,
                    assignedGroupsUpdateList,
                    reassignedGroupsList);
        } else {
            // the device has no device specific details
            announcementMessage = null;
        }

        return announcementMessage;
    }

    final synchronized void clearState() {
        return;
    }

    /**
     * Parses RSSI level response.
     *
     * @param tokens string array of raw RSSI level data
     */
    final synchronized void processRssiLevelResponse(String[] tokens) {

        if (tokens.length >= 3) {

            String deviceId = tokens[1];
            String myDeviceRssiLevel = tokens[2];

            PlayFiController playFiController = PlayFiController.getInstance();
            NetworkInformation announcementMessage = playFiController.getNetworkInformation();
            if (announcementMessage != null) {
                // Holding the devices list's lock keeps other code that synchronizes on the same
                // list from changing it during the loop. Every matching device is updated, since
                // the loop does not stop at the first match.
                synchronized (announcementMessage.devices) {
                    // for all playfi devices on network
                    for (NetworkedDevice opTemp : announcementMessage.devices) {
                        // if the devices have the same id
                        if (opTemp.getId().equalsIgnoreCase(deviceId)) {
                            // 3 is used when the level is not a number.
                            int rssiLevel = 3;
                            try {
                                rssiLevel = Integer.parseInt(myDeviceRssiLevel);
                            } catch (Exception e) {
                                StringBuilder intValueError = new StringBuilder();
                                intValueError.append("NetworkInformation - rssiLevel wasn't a number!  It's: ");
                                intValueError.append(myDeviceRssiLevel);
                                intValueError.append(", the error is: ");
                                intValueError.append(e);
                            }
                            opTemp.setRSSILevel(rssiLevel);
                        }
                    }
                    announcementMessage.changed = true;
                }
            }
        }
    }

    /**
     * Parses KEEP-ALIVE response and updates the elapsed time of the current track.
     *
     * @param tokens string array of raw keep-alive data
     * @param zone   the zone the keep-alive response belongs to
     */
    final synchronized void processKeepAliveResponse(String[] tokens, int zone) {
        // A response needs the elapsed seconds in tokens[1]. A shorter one leaves
        // elapsedTimeSeconds unchanged.
        if (tokens.length >= 2) {
            try {
                elapsedTimeSeconds = Integer.parseInt(tokens[1]);
                PlayFiController playFiController = PlayFiController.getInstance();
                // The redistribution and rear channel zones never update the now-playing elapsed
                // time. The value is still stored in elapsedTimeSeconds.
                if (playFiController.publicSingleton != null
                        && zone != PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REDISTRIBUTION_ZONE)
                        && zone != PlayFiController.getZoneIndex(PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE)) {
                    playFiController.publicSingleton.setElapsedTimeOfCurrentTrackInSeconds(elapsedTimeSeconds, zone);
                }
            } catch (Exception e) {
                // parsing error, but no impact on functionality.
                elapsedTimeSeconds = 0;
            }
        } else {
            StringBuilder messageLength = new StringBuilder();
            messageLength.append("SSLSocketJNI - Error! keep-alive-response message info was less than accepted! Length: ");
            messageLength.append(tokens.length);
        }
    }

    final synchronized void resetSession() {
        return;
    }

    /**
     * Parses Volume response.
     *
     * @param tokens string array of raw VOLUME level data
     * @param zone   zone of the request
     */
    final synchronized void processVolumeResponse(String[] tokens, int zone) {

        if (tokens.length >= 3) {
            PlayFiController playFiController = PlayFiController.getInstance();
            NetworkInformation announcementMessage = playFiController.getNetworkInformation();
            if (announcementMessage != null) {
                String deviceId = tokens[1];
                String myDeviceVolumeLevel = tokens[2]; // get volume level
                String deviceBrand = playFiController.getDeviceBrand(deviceId);
                // convert this to % that is correct for this device!
                int myLevelPP = playFiController.toPercentVolume(deviceBrand, Integer.parseInt(myDeviceVolumeLevel));
                myDeviceVolumeLevel = Integer.toString(myLevelPP);
                synchronized (announcementMessage.devices) {
                    for (NetworkedDevice opTemp : announcementMessage.devices) {
                        if (opTemp.getId().equalsIgnoreCase(deviceId)) {
                            int volumeLevel = 0;
                            try {
                                volumeLevel = Integer.parseInt(myDeviceVolumeLevel);
                            } catch (Exception e) {
                                StringBuilder intValueError = new StringBuilder();
                                intValueError.append("NetworkInformation - volumeLevel wasn't a number!  It's: ");
                                intValueError.append(myDeviceVolumeLevel);
                                intValueError.append(", the error is: ");
                                intValueError.append(e);
                            }
                            // A percent above 100 is taken as mute, and the device level is then
                            // stored as 255.
                            if (volumeLevel > 100) {
                                // mute
                                float currentLevel = opTemp.getVolumeLevel();
                                // The previous level is only saved when the reported level differs
                                // from the rounded current one. A repeated report therefore keeps
                                // the earlier previous level.
                                if (volumeLevel != Math.round(currentLevel)) {
                                    opTemp.setPreviousVolumeLevelBeforeMuted(currentLevel);
                                    opTemp.setVolumeLevel(255.0F);
                                }
                                opTemp.setMuted(true);
                            } else {
                                // set the device volume
                                float currentLevel = opTemp.getVolumeLevel();
                                if (volumeLevel != Math.round(currentLevel)) {
                                    opTemp.setPreviousVolumeLevelBeforeMuted(currentLevel);
                                    opTemp.setVolumeLevel(volumeLevel);
                                }
                            }
                        }
                    }
                    announcementMessage.changed = true;
                }

                playFiController.globalVolumeLevels[zone] = playFiController.getGlobalVolume(zone);
            }
        }
    }

    /**
     * Parses LinkDevice response.
     *
     * @param tokens string array of raw LINK_DEVICE data
     * @param zone   zone of the request
     */
    final synchronized String processLinkDeviceResponse(String[] tokens, int zone) {

        PlayFiController playFiController = PlayFiController.getInstance();
        NetworkInformation announcementMessage = playFiController.getNetworkInformation();

        // tokens[0] is skipped; the device ID and response start at position 1.
        int x = 1;

        if (tokens.length >= 3) {

            String deviceId = tokens[x++];
            String pairResponse = tokens[x++];

            StringBuilder linkInfo = new StringBuilder();
            linkInfo.append("LINK_DEVICE_RESPONSE - Device ");
            linkInfo.append(deviceId);
            linkInfo.append(", ");
            linkInfo.append(pairResponse);

            if (announcementMessage != null) {

                // Any response other than "failure", case-insensitive, counts as success and marks
                // the device as up-connecting.
                if (!pairResponse.equalsIgnoreCase("failure")) {
                    int dVolume = (int) announcementMessage.getDeviceVolume(deviceId);

                    // Do we have a valid dVolume value?
                    boolean dVolumeIsValid;
                    // 0 and 100 are both valid; anything else, including 255, is not.
                    if ((dVolume >= 0) && (dVolume <= 100)) {
                        // Valid dVolume value.
                        dVolumeIsValid = true;
                    } else {
                        dVolumeIsValid = false;
                    }

                    if ((playFiController.getGlobalVolume(zone) == 255) && dVolumeIsValid) {
                        // Storing the volume
                        announcementMessage.setPreviousVolume(deviceId,
                                playFiController.getPreviousGlobalVolume(zone));
                    } else {
                        // Update devicePreviousVolume
                        announcementMessage.setPreviousVolume(deviceId, playFiController.getGlobalVolume(zone));
                    }

                    announcementMessage.setUpConnecting(deviceId, true, zone);

                    PlayFiController.getInstance().setUpConnecting(deviceId, true, zone);
                } else {
                    announcementMessage.setUpConnecting(deviceId, false, zone);
                    PlayFiController.getInstance().setUpConnecting(deviceId, false, zone);
                }

                // The connecting state is cleared for both outcomes.
                PlayFiController.getInstance().updateLinkState(deviceId, false, false, zone);
            }

            // The device ID is returned even when no announcement message exists yet.
            return deviceId;
        }
        return null;
    }

    /**
     * Parses UnlinkDevice response.
     *
     * @param tokens string array of raw UNLINK_DEVICE data
     * @param zone   zone of the request
     */
    final synchronized String processUnlinkDeviceResponse(String[] tokens, int zone) {
        NetworkInformation announcementMessage = PlayFiController.getInstance().getNetworkInformation();

        int x = 1;

        if (tokens.length >= 3) {
            String deviceId = tokens[x++];
            String pairResponse = tokens[x++];

            StringBuilder linkInfo = new StringBuilder();
            linkInfo.append("UNLINK_DEVICE_RESPONSE - Device ");
            linkInfo.append(deviceId);
            linkInfo.append(", ");
            linkInfo.append(pairResponse);

            // Reset the upConnecting flag.
            PlayFiController.getInstance().setUpConnecting(deviceId, false, zone);
            PlayFiController.getInstance().updateLinkState(deviceId, false, false, zone);
            if (announcementMessage != null) {
                announcementMessage.setUpConnecting(deviceId, false, zone);
            }

            return deviceId;
        }
        return null;
    }

    /**
     * Parses Restart response.
     *
     * @param tokens string array of raw RESTART data
     * @param zone   the zone which should be used when processing the data.
     */
    final synchronized String processRestartResponse(String[] tokens, int zone) {
        PlayFiController playFiController = PlayFiController.getInstance();
        NetworkInformation announcementMessage = playFiController.getNetworkInformation();

        String restartDeviceId = null;
        if (tokens.length >= 3) {
            // Unlike the other responses, the device ID is taken from tokens[2]; tokens[1] is not
            // read.
            restartDeviceId = tokens[2];

            // Reset the upConnecting flag.
            PlayFiController.getInstance().setUpConnecting(restartDeviceId, false, zone);
            PlayFiController.getInstance().updateLinkState(restartDeviceId, false, false, zone);
            if (announcementMessage != null) {
                announcementMessage.setUpConnecting(restartDeviceId, false, zone);
            }
            // Store the restarted device ID for this zone
            playFiController.restartedDeviceIds[zone] = restartDeviceId;
        }

        return restartDeviceId;
    }

    /**
     * Parses device name (non group) response.
     *
     * @param tokens string array of raw device name data
     */
    final synchronized String processDeviceNameResponse(String[] tokens) {

        String deviceId = null;
        PlayFiController playFiController = PlayFiController.getInstance();
        NetworkInformation announcementMessage = playFiController.getNetworkInformation();
        if (tokens.length >= 3) {

            // Every device with a case-insensitively matching ID is renamed.
            deviceId = tokens[1];
            String myDeviceName = tokens[2];

            if (announcementMessage != null) {
                synchronized (announcementMessage.devices) {
                    // for all playfi devices on network
                    for (NetworkedDevice opTemp : announcementMessage.devices) {
                        // if the devices have the same id
                        if (opTemp.getId().equalsIgnoreCase(deviceId)) {
                            opTemp.setName(myDeviceName);
                        }
                    }
                    announcementMessage.changed = true;
                }
            }
        }

        return deviceId;
    }

    final synchronized void processDeviceUpdateRecoveryResponse(String[] tokens) {
        // At least three tokens are needed; shorter messages are ignored without any callback.
        if (tokens.length >= 3) {
            String deviceId = tokens[1];
            String myDeviceRestartStatus = tokens[2];

            StringBuilder deviceUpdateRecoveryResponse = new StringBuilder();
            deviceUpdateRecoveryResponse.append("SSLSocketJNI - processDeviceUpdateRecoveryResponseMessage - deviceId: ");
            deviceUpdateRecoveryResponse.append(deviceId);
            deviceUpdateRecoveryResponse.append(", status: ");
            deviceUpdateRecoveryResponse.append(myDeviceRestartStatus);

            PlayFiUpdatePublicSingletonInterface playfiUpdatePublicSingletonInterface =
                    PlayFiController.getInstance().updateInterface;
            // Without an update interface the status is dropped.
            if (playfiUpdatePublicSingletonInterface != null) {
                playfiUpdatePublicSingletonInterface.setDeviceUpdateRecoveryResponseMessageReceived(deviceId, myDeviceRestartStatus);
            }
        }
    }

    final synchronized void processUpdateStatusResponse(String[] tokens) {
        if (tokens.length >= 3) {
            String deviceId = tokens[1];
            String deviceStatus = tokens[2];

            StringBuilder updateStatusResponse = new StringBuilder();
            updateStatusResponse.append("SSLSocketJNI - processUpdateStatusMessage - deviceId: ");
            updateStatusResponse.append(deviceId);
            updateStatusResponse.append(", deviceStatus: ");
            updateStatusResponse.append(deviceStatus);

            PlayFiUpdatePublicSingletonInterface playfiUpdatePublicSingletonInterface =
                    PlayFiController.getInstance().updateInterface;
            if (playfiUpdatePublicSingletonInterface != null) {
                playfiUpdatePublicSingletonInterface.setDeviceUpdateStatus();
                playfiUpdatePublicSingletonInterface.setUpdateStatusListItem(deviceId, deviceStatus);
            }
        }
    }

    final synchronized void processRestartRespondedDevicesResponse(String[] tokens) {
        // tokens[1] is handed on unparsed as one string.
        if (tokens.length >= 2) {
            String respondedDevices = tokens[1];

            PlayFiUpdatePublicSingletonInterface playfiUpdatePublicSingletonInterface =
                    PlayFiController.getInstance().updateInterface;
            if (playfiUpdatePublicSingletonInterface != null) {
                playfiUpdatePublicSingletonInterface.setRestartRespondedDevices(respondedDevices);
            }
        }
    }

    final synchronized void processMcuDataPassThroughResponse(String[] tokens) {
        PlayFiController playFiController = PlayFiController.getInstance();
        // The MCU data in tokens[1] is passed on unparsed.
        if (tokens.length >= 2) {
            playFiController.processMcuData(tokens[1]);
        } else {
            StringBuilder posBufferMessageTokensCatchError = new StringBuilder();
            posBufferMessageTokensCatchError.append(
                    "processMCUDataPassThroughResponseMessage... wrong response length == ");
            posBufferMessageTokensCatchError.append(tokens.length);
        }
    }

    final synchronized void processAckResponse(String[] tokens, int zone) {
        PlayFiController playFiController = PlayFiController.getInstance();
        // A response of at least three tokens marks the zone as acknowledged; the token contents
        // are not read.
        if (tokens.length >= 3) {
            playFiController.ackReceived[zone] = true;
        }
    }

    final synchronized void processMcuDataPassThroughQueryResponse(String[] tokens) {
        PlayFiController playFiController = PlayFiController.getInstance();

        if (tokens.length >= 2) {
            playFiController.processMcuData(tokens[1]);
        } else {
            StringBuilder posBufferMessageTokensCatchError = new StringBuilder();
            posBufferMessageTokensCatchError.append(
                    "processMCUDataPassThroughQueryResponseMessage... wrong query response length == ");
            posBufferMessageTokensCatchError.append(tokens.length);
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    // Native Method to create the SSL connection.
    //---------------------------------------------------------------------------------------------------------------

    /**
     * Connects an SSL socket.
     *
     * @param hostip        the IP address to connect to
     * @param port          the port to connect to
     * @param timeout       the timeout for the connection
     * @param blocktimeouts set the blocking time for the socket
     * @param bufflength    the socket buffer length
     * @param keepalive     the keepalive timeout
     * @return whether the connection succeeded.
     */
    native boolean connectSSLSocket(String hostip, int port, int timeout, boolean blocktimeouts, int bufflength, int keepalive) throws IOException;

    /**
     * Closes the socket.
     * @param sockethandle the socket handle to close
     */
    native void close(int sockethandle) throws IOException;

    /**
     * Informs the application whether the socket behind the given handle is closed.
     * @param sockethandle the gateway socket handle
     * @return Whether or not the socket is closed (true) or open (false).
     */
    native boolean isClosed(int sockethandle);

    /**
     * Determines if the data in the socket is available and ready to be read in yet.
     * @param sockethandle the socket handle to determine if enough data is available
     * @return Whether or not the message is ready to be read in (true) or not (false).
     */
    native boolean ready(int sockethandle) throws IOException;

    /**
     * Reads the next message from the socket and returns its parsed fields.
     * @param sockethandle the socket to read data from.
     * @return contents of socket
     */
    native String[] receiveParsedMessage(int sockethandle) throws IOException;

    native void setTrafficClass(int sockethandle, int trafficClass);


    native byte[] createAnnounceMessage(String hexKey, String algorithm, String uid);

    //---------------------------------------------------------------------------------------------------------------
    // Native Method for Gateway
    //---------------------------------------------------------------------------------------------------------------

    native int send3PDADeviceConfigurationRequestMessage(String GUID, String deviceName, String deviceModel, String deviceSerialNumber, String versionNumber, String versionDate, int serviceCommand);

    // send signing request for internal gateway certificate
    native int send3PDACertificateSigningRequestMessage(int sockethandle);
    //---------------------------------------------------------------------------------------------------------------
    // Native Methods for Pairing of Devices
    //---------------------------------------------------------------------------------------------------------------

    // Pairing methods
    native int sendPairingRequestMessage(String deviceId, String deviceName, String deviceModel, String methodUsedForPairing, String deviceGUID, String deviceVersionDate, int serviceCommand, String versionName) throws IOException;
    native int sendUnpairRequestMessage(int socketHandle) throws IOException;

    native int sendMultiChannelRequestMessage(String mode, String masterDeviceId, int serviceCommand) throws IOException;
    native int sendUnMultiChannelRequestMessage(String mode, String masterDeviceId, int serviceCommand) throws IOException;

    native int sendTrackChangedMessage(int socketHandle) throws IOException;

    native int sendSwitchInputChannelMessage(String serviceCommand, int socketHandle) throws IOException;

    // Methods to switch audio to channel
    native int sendSwitchToDirectStreamAudioMessage(int socketHandle) throws IOException;
    native int sendSwitchToWifiAudioMessage(int socketHandle) throws IOException;
    native int sendSwitchToBluetoothAudioMessage(int socketHandle) throws IOException;
    native int sendStartAudioRedistributionMessage(String deviceId, int socketHandle) throws IOException;

    // Methods to set the volume
    native int sendVolumeRequestMessage(String volumeLevel, String deviceId, int serviceCommand) throws IOException;
    native int sendVolumeRequestMessageNative(Object[] volumeLevels, Object[] deviceIds, int serviceCommand) throws IOException;

    native int sendTrackSeekMessage(String position, int socketHandle) throws IOException;

    //----------------- Link and Unlink -----------
    native int sendLinkdeviceRequestMessage(String zone, String deviceId, int serviceCommand) throws IOException;
    native int sendUnlinkdeviceRequestMessage(String deviceId, int command) throws IOException;

    //------------- Restart speakers -----------
    native int sendRebootDeviceMessage(String myDeviceName, int serviceCommand) throws IOException;
    native int sendRebootDeviceMessageNative(Object[] UUIDs, int serviceCommand) throws IOException;
    native int sendKeepAlivePulseToGatewayMessage(int socketHandle) throws IOException;
    //------------- Update Mode --------------
    native int sendDeviceUpdateMessage(String deviceId, String swgpToUpdate, int serviceCommand) throws IOException;
    native int sendDeviceUpdateMessageNative(Object[] UUIDs, String swgpToUpdate, int serviceCommand) throws IOException;
    native int sendDeviceUpdateRecoveryMessage(String deviceId, String swgpToUpgradeTo, String swgpToUpgradeFrom, int serviceCommand) throws IOException;
    //------------- MCU messages
    native int sendMCUDataPassThroughMessage(String mcuIP, int mcuPort) throws IOException;
    native int sendMCUDataPassThroughQueryMessage(String mcuIP, int mcuPort) throws IOException;

    // Changing device name for group
    native int sendChangeDeviceNameMessage(String groupNewName, String groupId, int serviceCommand) throws IOException;

    native int sendDataAckRequestMessageNative(String deviceID, String ackCode, int requestID) throws IOException;

    native int sendMetadataUpdateMessage(String myDeviceListContentId,
                                         String trackNameSeeker,
                                         String albumNameSeekerString,
                                         String myArtistNameString,
                                         String myGenreNameString, String myYearNameString,
                                         String myTrackNumberString, String myMediaIdString,
                                         String myImageUrlString, String myServiceNameString,
                                         int myCurrentTrackDurationInSecondsSeeker,
                                         String playerState, int socketHandle) throws IOException;

    native int sendMetadataResponseMessageNative(String myDeviceListContentId,
                                                 String trackTitle,
                                                 String artistName, int socketHandle) throws IOException;

    native int sendReportTransportControlMessage(String myDeviceListContentId, int socketHandle);

    native int sendRearChannelDeleteRequestMessage(int socketHandle);

    //----------------- MISC  COMMANDS --------------------
    native int sendPauseRequestMessage(int socketHandle) throws IOException;
    native int sendResumeRequestMessage(int socketHandle) throws IOException;

    native int sendAudioCueMessage(String myCueType, int sockethandle) throws IOException;

    native boolean checkCompleteMessage(String msg);

    //////////////////////////////////////////////////////////////////////////////////////////
    // Service Announce
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Decrypts a raw announcement response message and parses it into a string array.
     *
     * @param rawResponseString the response to decrypt and parse
     * @return the string array of the decrypted and parsed message
     */
    native String[] decryptAndParseAnnounceResponseMessage(String rawResponseString);

    native boolean stopAudioRedistributionNegotiation(String zone, boolean shouldSend);

    // SERVICE LOGIN
    native boolean sendServiceLoginRequestNegotiation(String userName,
                                                      String spotifyUserName,
                                                      String spotifyPassword,
                                                      String deviceId,
                                                      boolean shouldSend,
                                                      int requestId);

    native int sendServiceLoginRequestMessage(String userName, String spotifyUserName,
                                              String spotifyPassword, String deviceId, int serviceCommand);

    // REAR CHANNEL connect (link) command
    native int sendRearChannelConnectRequestMessage(String outputChannel,
                                                    String roomName,
                                                    int distance,
                                                    String rearChannelDeviceId,
                                                    String rearChannelIPAddress,
                                                    int level,
                                                    String rearChannelDeviceName,
                                                    String rearChannelDeviceType,
                                                    int outputChannelInt,
                                                    int rearChannelDevicePort);

    //send setRearChannelLevel message negotiation
    native boolean setRearChannelLevelNegotiation(String deviceID, String zone, String subChannel, String level, boolean shouldSend, int requestId);

    //send setRearChannelDistance message negotiation
    native boolean setRearChannelDistanceNegotiation(String deviceID, String zone, String subChannel, String outputChannel, boolean shouldSend, int requestId);

    //--------------- Update Manager Commands.
    native boolean updateRecoveryRequestNegotiation(String deviceId,
                                                    String myZoneName,
                                                    String myZoneType,
                                                    String keyString,
                                                    boolean shouldSend,
                                                    int command,
                                                    String[] volumeValues);

    native boolean updateFinalRequestNegotiation(String deviceId, String myZoneName, String myZoneType, String keyString, boolean shouldSend,
                                                 int command, String[] volumeValues);
    native boolean updateMcuRequestNegotiation(String deviceId, String myZoneName, String myZoneType, String keyString, boolean shouldSend,
                                               int command, String[] volumeValues);
    native boolean updateCancelRequestNegotiation(String deviceId, String keyString, boolean shouldSend, int command);

    native boolean setDeviceNameNegotiation(String versionName, String groupName, int type, boolean shouldSend);

    //---------------------------------------------------------------------------------------------------------------
    // Play Source Commands
    //---------------------------------------------------------------------------------------------------------------

    // Negotiation cancel method
    native boolean negotiateCancel(String groupId, String groupName, String groupType, String operation, String deviceId, String serviceCommand, boolean shouldSend, int requestId);

    /**
     * Always sends "playfi" as the device ID and 0 as the request ID.
     */
    final boolean cancelPlayFiNegotiation(String groupId, String groupName, String groupType, String operation, String serviceCommand, boolean shouldSend) {
        return negotiateCancel(groupId, groupName, groupType, operation, "playfi", serviceCommand, shouldSend, 0);
    }

    // Updates for adding and removing devices from a service group.
    native boolean serviceGroupNegotiationAdd(@NonNull String myGroupID,
                                              boolean receiveUpdates,
                                              @NonNull String myGroupName,
                                              @NonNull String serviceType,
                                              @NonNull String myDeviceId,
                                              @NonNull String command,
                                              int myCommand,
                                              @NonNull Object[] pairedChannelsList,
                                              int rustJsonReader);
    native ConnectResult serviceGroupNegotiationRemove(@NonNull String myGroupID,
                                                       boolean receiveUpdates,
                                                       @NonNull String myGroupName,
                                                       @NonNull String serviceType,
                                                       @NonNull String myDeviceId,
                                                       @NonNull String command,
                                                       int myCommand,
                                                       @NonNull Object[] pairedChannelsList,
                                                       int rustJsonReader);
    native boolean serviceGroupNegotiationEdit(@NonNull String myGroupID,
                                               boolean receiveUpdates,
                                               @NonNull String myGroupName,
                                               @NonNull String serviceType,
                                               @NonNull String myDeviceId,
                                               @NonNull String command,
                                               int myCommand,
                                               @NonNull Object[] pairedChannelsList,
                                               int rustJsonReader);
    native boolean serviceGroupNegotiationRename(@NonNull String myGroupID,
                                                 boolean receiveUpdates,
                                                 @NonNull String myGroupName,
                                                 @NonNull String serviceType,
                                                 @NonNull String myDeviceId,
                                                 @NonNull String command,
                                                 int myCommand,
                                                 @NonNull Object[] pairedChannelsList,
                                                 int rustJsonReader);
    native boolean multichannelAdd(String myGroupID, boolean receiveUpdates, String serviceType, String myDeviceId);
    native boolean multichannelRemove(String myGroupID, boolean receiveUpdates, String serviceType, String myDeviceId);
    native boolean multichannelRename(String myGroupID, boolean receiveUpdates, String serviceType, String myDeviceId);
    native boolean multichannelSwitch(String commandJson, boolean shouldSend);
    native boolean groupAddDevice(String commandJson, boolean shouldSend, String groupId, String serviceType, String myDeviceId);
    native boolean groupRemoveDevice(String commandJson, boolean shouldSend, String groupId, String serviceType, String myDeviceId);
    native boolean groupDelete(String commandJson, boolean shouldSend, String serviceType, String myDeviceId);
    native boolean groupRename(String commandJson, boolean shouldSend, String groupId, String serviceType, String myDeviceId);

    //--------------------- Player State Commands -----------------------------
    native boolean playbackCommandNegotiation(String myDeviceId,
                                              int Volume,
                                              int mode,
                                              boolean displayMessages,
                                              int commandType);
    native boolean slingPlaybackNegotiation(@NonNull String myDeviceId,
                                            boolean displayMessages,
                                            int commandType,
                                            @NonNull String title,
                                            @NonNull String extraTitle,
                                            @NonNull String album,
                                            @NonNull String artist,
                                            @NonNull String year,
                                            @NonNull String track,
                                            @NonNull String file,
                                            int start,
                                            int end,
                                            int playState,
                                            int speed,
                                            @NonNull String audioFormat,
                                            @NonNull String albumArtUrl,
                                            @NonNull String itemName,
                                            @NonNull String actualTitle,
                                            @NonNull String[] actions,
                                            @NonNull Integer[] enablements,
                                            @NonNull String[] names);

    native boolean batchRemoteVolumeNegotiation(String zone, @NonNull String[] zoneNames, @NonNull Integer[] volumeArray, boolean displayMessages, int command);
    native boolean remoteVolumeNegotiation(String zone, int myCommand, boolean displayMessages);
    native boolean remoteLinkingNegotiation(boolean link, String zone, String deviceId, int myCommand, boolean displayMessages, int requestId);

    native boolean transportControlRequestNegotiation(String myDeviceId,
                                                      int myCommand,
                                                      boolean displayMessages,
                                                      int requestId);

    native boolean requestAlexaServiceLogoutNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    // Alexa notification sounds enabled flag
    native boolean requestAlexaServiceSetNotificationSoundsEnabledNegotiation(String groupId, boolean isEnabled, boolean shouldSend, int serviceCommand);

    // HEAD-FI commands
    native boolean headFiConnectRequestNegotiation(String myDeviceId,
                                                   String myZoneName,
                                                   String myZoneType,
                                                   boolean shouldSend,
                                                   int requestId);

    native boolean headFiDisconnectRequestNegotiation(String myDeviceId,
                                                      String myZoneName,
                                                      boolean shouldSend,
                                                      int requestId);

    native boolean headFiInputSourceChangeRequestNegotiation(String myDeviceId,
                                                             String myDeviceName,
                                                             String myDeviceType,
                                                             boolean shouldSend,
                                                             int requestId);

    native String headFiInputSourceRequestNegotiation(String myDeviceId, boolean shouldSend, int requestId);

    native String[] requestAlexaServiceProductMetadataNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    native String requestAlexaServiceGetLocaleNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    native boolean requestAlexaServiceSetupSkipNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    native boolean requestAlexaServiceSetLocaleNegotiation(String groupId, String locale, boolean shouldSend, int serviceCommand);
    native boolean authorizeAlexaServiceProductNegotiation(String groupId, String productID, String productDSN, String key, boolean shouldSend, int serviceCommand);

    // ALEXA 3P services
    native String requestAlexa3PDAServiceGetInfoNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    native boolean requestAlexa3PDAServiceLogoutNegotiation(String groupId, boolean shouldSend, int serviceCommand);
    native boolean requestAlexaServiceSetRequestSoundStartEnabledNegotiation(String groupId, boolean isEnabled, boolean shouldSend, int serviceCommand);
    native boolean requestAlexaServiceSetRequestSoundEndEnabledNegotiation(String groupId, boolean isEnabled, boolean shouldSend, int serviceCommand);
    native boolean requestAlexa3PDAServiceSetMasterDeviceNegotiation(String groupId, boolean isMaster, boolean shouldSend, int serviceCommand);

    native boolean audioCueNegotiation(String deviceID, int speaker, boolean shouldSend, String command);
    //---------------------------------------------------------------------------------------------------------------
    // Zone Focus Command Methods
    //---------------------------------------------------------------------------------------------------------------

    native boolean setSleepModeNegotiation(String zone, boolean displayMessages, boolean sleepModeOPParameter, int requestId);
}
