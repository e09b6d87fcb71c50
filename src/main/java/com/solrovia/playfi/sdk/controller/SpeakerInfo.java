/*
 * Holds one speaker channel parsed by MultiChannelDevice. The constructor maps the channel code to
 * a ChannelType and parses lastSeen as a long. It then builds speakerKey from the device id and
 * channel code. Equality and hashing use the same field set: status, group, location, the two
 * extra strings, lastSeen, MAC, IP, device id and channel type, leaving out name, firmware version
 * and volume.
 */
package com.solrovia.playfi.sdk.controller;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This will represent the info of one speaker channel of a multi channel device
 *
 */
@Deprecated
public final class SpeakerInfo
        implements Serializable {

    public enum ChannelType {
        MASTER_CHANNEL("s"),LEFT_CHANNEL("rl"), RIGHT_CHANNEL("rr"), REAR_CHANNEL("rs");

        final String channelName;
        ChannelType(String channelName) {
            this.channelName = channelName;
        }

        /**
         * Exact, case-sensitive match on the code: "rl" gives LEFT_CHANNEL, while "RL", null or
         * any other text gives null.
         */
        static ChannelType fromValue(String channelName) {
            for (ChannelType channelType : ChannelType.values()) {
                if (channelType.channelName.equals(channelName)) {
                    return channelType;
                }
            }
            return null;
        }
    }

    /**
     * Never null in a built object, since a null type makes the speakerKey line throw.
     */
    final ChannelType channelType;
    final String firmwareVersion;
    private final String ipAddress;
    private final String macAddress;
    private final long lastSeen;
    final String speakerName;
    private final String location;
    private final String groupName;
    private final String status;
    private final String volume;
    private final String extraA;
    private final String extraB;
    final String deviceId;

    // device id followed by the channel suffix
    final String speakerKey;

    SpeakerInfo(String channel, String deviceId, String ipAddress, String macAddress, String name, String firmwareVersion,
            String lastSeen,
            String location, String groupName, String status, String volume, String extraA, String extraB) {
        channelType = ChannelType.fromValue(channel);
        this.firmwareVersion = firmwareVersion;
        speakerName = name;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        // Long.parseLong throws NumberFormatException for null or non-numeric text, so no object
        // is built.
        this.lastSeen = Long.parseLong(lastSeen);
        this.location = location;
        this.groupName = groupName;
        this.status = status;
        this.volume = volume;
        this.extraA = extraA;
        this.extraB = extraB;
        // Example: device id "abc" with channel "rr" gives key "abcrr"; a null device id gives the
        // prefix "null".
        speakerKey = this.deviceId + channelType.channelName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SpeakerInfo speakerInfo = (SpeakerInfo) o;

        // TextUtils.equals counts two nulls as equal and a null against text as unequal.
        return TextUtils.equals(status, speakerInfo.status)
                && TextUtils.equals(groupName, speakerInfo.groupName)
                && TextUtils.equals(location, speakerInfo.location)
                && TextUtils.equals(extraA, speakerInfo.extraA)
                && TextUtils.equals(extraB, speakerInfo.extraB)
                && lastSeen == speakerInfo.lastSeen
                && TextUtils.equals(macAddress, speakerInfo.macAddress)
                && TextUtils.equals(ipAddress, speakerInfo.ipAddress)
                && TextUtils.equals(deviceId, speakerInfo.deviceId)
                && channelType == speakerInfo.channelType;
    }

    @Override
    public int hashCode() {
        // The fields that equals compares, so equal speakers hash alike.
        return Arrays.hashCode(new Object[] {status, groupName, location, extraA, extraB, lastSeen, macAddress,
                ipAddress, deviceId, channelType});
    }
}
