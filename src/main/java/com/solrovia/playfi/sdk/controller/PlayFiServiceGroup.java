package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Object representing service group.
 */
@Deprecated
public class PlayFiServiceGroup implements Serializable, Comparable {
    /**
     * Keep this value fixed. Changing it makes previously serialized groups fail to deserialize.
     */
    private static final long serialVersionUID = 5652306700805476123L;

    public enum PlayFiServiceType {
        NONE,
        SPOTIFY,
        MAX
    }

    /**
     * PlayFiServiceType to identify the type of service group.
     */
    @NonNull
    private final PlayFiServiceType mServiceType;

    /**
     * String to store group name.
     */
    @NonNull
    private String mGroupName;

    /**
     * String to store groupLeaderId.
     */
    @NonNull
    private String mGroupLeaderId;

    /**
     * Store list of devices of each device group.
     */
    @NonNull
    private final ArrayList<PlayFiDevice> mListOfDevices;

    /**
     * Creates a service group with an empty device list.
     */
    PlayFiServiceGroup(@NonNull String groupName, @NonNull String groupLeaderId, @NonNull PlayFiServiceType serviceType) {
        mServiceType = serviceType;
        mGroupName = groupName;
        mGroupLeaderId = groupLeaderId;
        mListOfDevices = new ArrayList<>();
    }

    /**
     * Copies into a new list and drops null entries, so later changes to the caller's list do not
     * reach this group. The device objects themselves are shared.
     */
    PlayFiServiceGroup(@NonNull String groupName,
                       @NonNull String groupLeaderId,
                       @NonNull PlayFiServiceType service,
                       @NonNull ArrayList<PlayFiDevice> listOfDevices) {
        mServiceType = service;
        mGroupName = groupName;
        mGroupLeaderId = groupLeaderId;
        mListOfDevices = new ArrayList<>();
        for (PlayFiDevice device : listOfDevices) {
            if (device != null) {
                mListOfDevices.add(device);
            }
        }
    }

    /**
     * Adds a device found through an announcement, unless it is already in the group.
     */
    void addDeviceFromAnnouncement(@NonNull PlayFiDevice device) {
        // The duplicate check uses PlayFiDevice.equals. Whether a repeated announcement is dropped
        // therefore depends on that class's notion of equality.
        if (!mListOfDevices.contains(device)) {
            mListOfDevices.add(device);
        }
    }

    /**
     * Orders by group name only, case-sensitively. A non-group argument compares as 0. Service
     * type is ignored here, so equals and compareTo can disagree for same-named groups of
     * different types.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        int returnValue = 0;
        if (another instanceof PlayFiServiceGroup) {
            PlayFiServiceGroup deviceGroup = (PlayFiServiceGroup) another;
            returnValue = this.getGroupName().compareTo(deviceGroup.getGroupName());
        }

        return returnValue;
    }

    /**
     * Checks if given device is part of this PlayFiServiceGroup.
     *
     * @return true if device is part of this PlayFiServiceGroup, false otherwise.
     */
    public boolean contains(@NonNull PlayFiDevice device) {
        return mListOfDevices.contains(device);
    }

    /**
     * Equality is service type plus group name. Leader id and device list do not take part.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;

        boolean isEqual = false;
        if (o instanceof PlayFiServiceGroup) {
            PlayFiServiceGroup other = (PlayFiServiceGroup) o;
            if (this.getServiceType() == other.getServiceType() &&
                    this.getGroupName().equals(other.getGroupName())) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // From the fields that equals compares, so equal groups hash alike.
        return getServiceType().hashCode() * 31 + getGroupName().hashCode();
    }

    /**
     * Gets the groupLeaderId.
     *
     * @return the group leader id of this group.
     */
    @NonNull
    String getGroupLeaderId() {
        return mGroupLeaderId;
    }

    /**
     * Gets the group name.
     *
     * @return String of group name.
     */
    @NonNull
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Gets the list of devices that associated to this group.
     *
     * @return List of {@link PlayFiDevice}.
     */
    @NonNull
    public List<PlayFiDevice> getListOfPlayFiDevices() {
        // Returns the internal list itself, not a copy. Callers that add or remove entries change
        // this group.
        return mListOfDevices;
    }

    /**
     * Gets the service type.
     *
     * @return service type - {@link PlayFiServiceType}.
     */
    @NonNull
    public PlayFiServiceType getServiceType() {
        return mServiceType;
    }

    /**
     * Sets the group name.
     *
     * @param groupName the name of group.
     */
    void setGroupName(@NonNull String groupName) {
        // Renaming changes the results of equals and compareTo. Do not rename a group while it
        // sits in a set or sorted collection.
        mGroupName = groupName;
    }
}
