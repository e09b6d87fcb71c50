/*
 * Builds a speaker group from a channel detail string. The constructor parses one SpeakerInfo per
 * "$"-separated entry into speakers, in input order. It also keeps the first entry seen for each
 * device id in uniqueSpeakers, then picks the channel mode from these two counts, throwing for any
 * unsupported count. After construction, the speakers list is what the key lookups search and what
 * equality compares, together with uniqueSpeakers, the name and the reversed flag.
 */
package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * MultiChannelDevice is a {@link PlayFiDevice} made up of two or three speaker channels. The
 * speaker channels are parsed from a channel detail String into speaker info.
 *
 */
@Deprecated
public final class MultiChannelDevice extends PlayFiDevice {

    /**
     * It will list with no of devices involved in channel mode
     */
    public static final class ChannelMode {
        protected ChannelMode() {
        }

        public static final int TWO_CHANNEL = 1;
        public static final int THREE_CHANNEL = 2;
        public static final int THREE_CHANNEL_SHARED = 3;

        private static final int[] modes = {TWO_CHANNEL, THREE_CHANNEL, THREE_CHANNEL_SHARED};
    }

    private final int channelMode;
    private final boolean reversed;

    List<SpeakerInfo> speakers = new ArrayList<>();//Device and Channel combination
    private List<SpeakerInfo> uniqueSpeakers = new ArrayList<>();//First speaker info per device id

    MultiChannelDevice(@NonNull String channelDetail, boolean reversed) {
        super(DeviceCategory.SINGLE_DEVICE);
        this.reversed = reversed;
        // Must run before the switch, because it fills speakers and uniqueSpeakers, whose sizes
        // decide the mode.
        parseSpeakers(channelDetail);
        switch (speakers.size()) {
            case 2:
                channelMode = ChannelMode.TWO_CHANNEL;
                break;

            case 3:
                // Example: entries for device ids A, A, B give 3 speakers but 2 unique, so
                // THREE_CHANNEL_SHARED; ids A, B, C give 3 and 3, so THREE_CHANNEL.
                channelMode = speakers.size() != uniqueSpeakers.size() ?
                        ChannelMode.THREE_CHANNEL_SHARED : ChannelMode.THREE_CHANNEL;
                break;

            default:
                // An empty detail string yields zero entries and ends here, as does one entry or
                // more than three.
                throw new IllegalStateException("No of Devices [" + speakers.size() + "] not supported");
        }
    }

    /**
     * Extract info from the speaker details String
     *
     * @param speakerDetail speaker entries separated by "$", fields separated by ":"
     */
    private void parseSpeakers(@NonNull String speakerDetail) {
        List<String> uniqueDeviceList = new ArrayList<>();
        // StringTokenizer treats runs of "$" as one separator and skips leading or trailing ones,
        // so no empty entry is ever parsed.
        StringTokenizer masterTokenizer = new StringTokenizer(speakerDetail, "$");
        while (masterTokenizer.hasMoreTokens()) {
            //One entry per speaker channel
            String token = masterTokenizer.nextToken();
            // Empty fields are skipped too, so an entry like "s::ip" shifts every later field one
            // position left.
            StringTokenizer stringTokenizer = new StringTokenizer(token, ":");
            String channelType = null, deviceId = null, ipAddress = null, macAddress = null, speakerName = null, firmwareVersion = null,
                    lastSeen = null, location = null, groupName = null, status = null, volume = null;
            // Counts tokens read so far; the switch maps positions 0 to 10 onto the named fields,
            // and fields absent at the end of the entry stay null.
            int infoCounter = 0;
            while (stringTokenizer.hasMoreTokens()) {
                switch (infoCounter) {
                    case 0:
                        channelType = stringTokenizer.nextToken();
                        break;

                    case 1:
                        deviceId = stringTokenizer.nextToken();
                        break;

                    case 2:
                        ipAddress = stringTokenizer.nextToken();
                        break;

                    case 3:
                        macAddress = stringTokenizer.nextToken();
                        break;

                    case 4:
                        speakerName = stringTokenizer.nextToken();
                        break;

                    case 5:
                        firmwareVersion = stringTokenizer.nextToken();
                        break;

                    case 6:
                        lastSeen = stringTokenizer.nextToken();
                        break;

                    case 7:
                        location = stringTokenizer.nextToken();
                        break;

                    case 8:
                        groupName = stringTokenizer.nextToken();
                        break;

                    case 9:
                        status = stringTokenizer.nextToken();
                        break;

                    case 10:
                        volume = stringTokenizer.nextToken();
                        break;

                    // Fields past position 10 are still consumed so the loop advances; their
                    // values are dropped.
                    default:
                        stringTokenizer.nextToken();
                        break;
                }
                infoCounter++;
            }

            // The SpeakerInfo constructor parses lastSeen (position 6) as a long and reads the
            // channel code, so an entry with fewer than seven fields, a non-numeric lastSeen or an
            // unknown channel code throws here.
            SpeakerInfo speakerInfo = new SpeakerInfo(channelType, deviceId, ipAddress, macAddress, speakerName, firmwareVersion, lastSeen,
                    location, groupName, status, volume, "", "");

            // Only the first entry per device id is recorded as unique; later entries with the
            // same id still go into speakers below.
            if (!uniqueDeviceList.contains(deviceId)) {
                uniqueDeviceList.add(deviceId);
                uniqueSpeakers.add(speakerInfo);
            }
            speakers.add(speakerInfo);
        }
    }


    final boolean containsSpeakerKey(String key) {
        for (SpeakerInfo speakerInfo : speakers) {
            if (speakerInfo.speakerKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first speaker whose key matches in list order, or null when none does;
     * containsSpeakerKey runs the same scan as a boolean.
     */
    final SpeakerInfo findSpeakerByKey(@NonNull String key) {
        for (SpeakerInfo speakerInfo : speakers) {
            if (key.equals(speakerInfo.speakerKey)) {
                return speakerInfo;
            }
        }
        return null;
    }

    /**
     * Two multi channel devices are equal when the base devices are equal and their speakers,
     * names and reversed flags match.
     * @param o The object to compare.
     * @return {@code true} if the two devices are considered equal; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        MultiChannelDevice that = (MultiChannelDevice) o;
        // List equality is order-sensitive and uses SpeakerInfo.equals, which ignores speaker
        // name, firmware version and volume.
        return uniqueSpeakers.equals(that.uniqueSpeakers) && speakers.equals(that.speakers) &&
                getName().equals(that.getName()) && reversed == that.reversed;
    }
}
