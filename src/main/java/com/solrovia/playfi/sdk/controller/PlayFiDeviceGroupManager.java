package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class has the logic for applying group updates via updateGroups
 * and manipulating the group lists.
 *
 */
final class PlayFiDeviceGroupManager {

    private final int maxDevicesPerGroup = 16;

    private final int maxDevices = 20;
    final ArrayList<PlayFiDeviceGroup> groups = new ArrayList<>();
    long lastUpdateTime;

    PlayFiDeviceGroupManager() {
        //nothing
    }

    /**
     * Returns the first individual id whose module version parses to 3 or more, or null if none
     * does. A missing or non-numeric version counts as 0. For example, "2" and "abc" are skipped
     * and "3" is returned.
     */
    static String findLeaderIndividualId(@NonNull PlayFiDevice device) {
        for (String individualId: device.getIndividualDeviceIds()) {
            int nVersionNumber = 0;
            String moduleVersion = device.getModuleVersion(individualId);
            try {
                nVersionNumber = Integer.parseInt(moduleVersion);
            } catch (NumberFormatException e) {
                //do nothing
            }
            if(nVersionNumber >= 3) {
                return individualId;
            }
        }
        return null;
    }

    /**
     * Used internally by updateGroups.
     * @param groups This is the list of groups: updateGroups will call this method repeatedly
     *               for each group name in the name of the group.
     * @param groupName This is the group name to add a device to.
     * @param device If the groupName doesn't exist in the groups list, it will be created and then
     *               the device will be added to the group that either already existed or is newly
     *               created.
     * @param markAsLeader if true, the device will be marked as a leader
     */
    private static void addDeviceToGroup(ArrayList<PlayFiDeviceGroup> groups, String groupName,
            PlayFiDevice device, boolean markAsLeader) {
        // Names match by exact content and the first matching group gets the device, so lists
        // built only through here hold one group per name.
        for (PlayFiDeviceGroup group : groups) {
            if (group.getGroupName().contentEquals(groupName)) {
                // Group already exists, so add the device to it
                group.addDeviceForAnnouncement(device, markAsLeader);
                return;
            }
        }

        // Group doesn't exist yet, so create it and add the device
        PlayFiDeviceGroup group = new PlayFiDeviceGroup(groupName);
        groups.add(group);
        group.addDeviceForAnnouncement(device, markAsLeader);
    }

    /**
     * Returns a copy taken under the groups lock, so callers can iterate it while updateGroups
     * rebuilds the list.
     */
    final List<PlayFiDeviceGroup> getGroups() {
        final List<PlayFiDeviceGroup> listOfGroupsReference =
                new ArrayList<>();
        synchronized (groups) {
            listOfGroupsReference.addAll(groups);
        }
        return listOfGroupsReference;
    }

    /**
     * Sends groupDelete to the first device of the matching group, but only when its id and IP
     * address are both known. The group is then dropped locally whether or not that was sent.
     * Returns false when no group has this name.
     */
    final boolean removeGroup(String groupName) {
        // Update the last update time so updateGroups won't immediately overwrite the local changes
        lastUpdateTime = System.currentTimeMillis();

        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupName().contentEquals(groupName)) {
                    List<PlayFiDevice> listOfPlayFiDevices =
                            groups.get(i).getListOfPlayFiDevices();
                    new StringBuilder("Remove group: devices are - ").append(listOfPlayFiDevices);
                    if(null != listOfPlayFiDevices && listOfPlayFiDevices.size() > 0) {
                        PlayFiDevice playFiDevice = listOfPlayFiDevices.get(0);
                        new StringBuilder("Remove group: sending to device - ").append(playFiDevice.getName());

                        final String individualId = playFiDevice.getIndividualId();
                        final String ipAddress =
                                PlayFiController.getInstance().getIPAddress(individualId);
                        if(null != ipAddress && null != individualId) {
                            new SSLSocketJNI().groupDelete(ipAddress,
                                    PlayFiController.getInstance().qosEnabled, individualId, groupName);
                        }
                    }
                    groups.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    final boolean removeDeviceFromGroup(String groupName, PlayFiDevice device) {
        // Update the last update time
        lastUpdateTime = System.currentTimeMillis();

        boolean deviceRemoved = false;
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupName().contentEquals(groupName)) {
                    PlayFiDeviceGroup group = groups.get(i);
                    deviceRemoved = group.remove(device);
                }
            }
        }
        return deviceRemoved;
    }

    /**
     * leaderFlag 0 marks the device as leader even if no id qualifies. A value of 1 does so only
     * when the group has no leader and an id qualifies. Any other value adds it as a non-leader.
     * Returns false if no group has the name or none has room.
     */
    final boolean addDeviceToNamedGroup(String groupName, PlayFiDevice deviceToAdd, int leaderFlag,
            boolean userGroup) {
        // Update the last update time
        lastUpdateTime = System.currentTimeMillis();

        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                PlayFiDeviceGroup group = groups.get(i);
                if (group.getGroupName().contentEquals(groupName)) {
                    boolean newLeaderFlag = false;
                    String newLeader = null;
                    switch (leaderFlag) {

                        case 0:
                            newLeaderFlag = true;
                            newLeader = findLeaderIndividualId(deviceToAdd);
                            break;
                        case 1:
                            // Only becomes leader if the group has none yet
                            if (group.getNumberOfGroupLeaders() == 0) {
                                newLeader = findLeaderIndividualId(deviceToAdd);
                                if (newLeader != null) {
                                    newLeaderFlag = true;
                                }
                            }
                            break;
                    }

                    // Capacity counts individual ids, not devices. A group holding 14 ids cannot take
                    // a device with 3, since 14 is more than 16 - 3.
                    final int toAddIndividualDeviceIdCount = deviceToAdd.getIndividualDeviceIds().size();
                    int groupIndividualDeviceIdCount = 0;
                    final List<PlayFiDevice> toCountGroupDevices = group.getListOfPlayFiDevices();
                    for (PlayFiDevice device : toCountGroupDevices) {
                        groupIndividualDeviceIdCount += device.getIndividualDeviceIds().size();
                    }
                    if (groupIndividualDeviceIdCount <= maxDevicesPerGroup -
                            toAddIndividualDeviceIdCount) {
                        // Don't allow the group to exceed maxDevicesPerGroup
                        group.add(deviceToAdd, newLeaderFlag, newLeader, userGroup);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the group list from the given group sets, keeping the static groups.
     * @param deviceGroup one entry per device: individual id, number of groups, then pairs of
     *                    group name and leader id
     */
    final boolean updateGroups(ArrayList<ArrayList<String>> deviceGroup,
            List<PlayFiDevice> mapDevices) {
        // Check the last update time so we only update if 10 seconds have passed
        boolean updateGroups = (System.currentTimeMillis() - lastUpdateTime) > 10000;
        // Every local edit refreshes lastUpdateTime, so an update arriving within 10000 ms of it
        // is dropped and returns false.
        if (!updateGroups) {
            return false;
        }

        synchronized (groups) {
            // Create the list of static groups
            ArrayList<PlayFiDeviceGroup> staticGroups = new ArrayList<>();
            // Groups with no devices are kept as they are. Every group with devices is rebuilt
            // from deviceGroup.
            for (PlayFiDeviceGroup group : groups) {
                if (group.getListOfPlayFiDevices().size() == 0) {
                    // This group is a static group
                    staticGroups.add(group);
                }
            }

            // Iterate through the groups and devices and add each one to the groups list
            // All of the devices and groups are initialized here.

            ArrayList<PlayFiDeviceGroup> newGroupsFromUpdate = new ArrayList<>();
            // Each entry has the form [individualId, count, name1, leader1, name2, leader2, ...].
            // An entry shorter than count*2+2 throws IndexOutOfBoundsException.
            for (ArrayList<String> aDeviceGroup : deviceGroup) {
                // individualId: index 0 of each subarray is the device individualId
                String individualId = aDeviceGroup.get(0);
                // deviceGroupSets: index 1 of each subarray of deviceGroup
                // indicates the number of groups
                String deviceGroupSets = aDeviceGroup.get(1);

                // Locate the PlayFiDevice associated with individualId
                PlayFiDevice device = null;

                for (PlayFiDevice d : mapDevices) {
                    if (d.getIndividualId().contentEquals(individualId)) {
                        device = d;
                        break;
                    }
                }
                // Entries for devices not found in mapDevices are ignored.
                if (device == null) {
                    continue;
                }

                // Parse the number of groups
                int numberGroups = 0;
                // A non-numeric count leaves numberGroups at 0, so the device joins no group.
                try {
                    numberGroups = Integer.parseInt(deviceGroupSets);
                } catch (Exception e) {
                    new StringBuilder("PlayFiDeviceGroups - numberGroups wasn't a number!  It's: ")
                            .append(deviceGroupSets).append(", the error is: ").append(e);
                }

                // Iterate through the groups the device belongs to
                // aDeviceGroup index will start at 2, go until numberGroups*2+2
                for (int i = 2; i < numberGroups * 2 + 2; i+= 2) {
                    // groupName: index i of aDeviceGroup contains the group name
                    String groupName = aDeviceGroup.get(i);
                    // deviceGroupLeader: index i+1 of aDeviceGroup contains the individualId of
                    // the group leader.
                    String deviceGroupLeader = aDeviceGroup.get(i + 1);
                    // In ["A","2","Kitchen","A","Den","B"], device A leads Kitchen and joins Den
                    // as a non-leader.
                    boolean deviceIsLeader =
                            deviceGroupLeader != null && deviceGroupLeader.contentEquals(
                                    device.getIndividualId());

                    // Add the device to each group it belongs to

                    addDeviceToGroup(newGroupsFromUpdate, groupName, device, deviceIsLeader);
                }
            }

            // Keep the static groups
            groups.clear();
            // Static groups go in first, but the final sort reorders all groups by name.
            for (PlayFiDeviceGroup group : staticGroups) {
                groups.add(group);
            }

            // Combine the groups pulled from devices in the home
            for (PlayFiDeviceGroup group : newGroupsFromUpdate) {
                groups.add(group);
            }

            // Limit the number of devices in each group
            for (PlayFiDeviceGroup group : groups) {
                List<PlayFiDevice> deviceList = group.getListOfPlayFiDevices();

                // If the number of devices exceeds maxDevicesPerGroup, clamp the number
                if (deviceList.size() > maxDevicesPerGroup) {
                    // A group of 19 devices gives 3 removals, taken from the end of the list.
                    int devicesToRemove = deviceList.size() - maxDevicesPerGroup;
                    // Iterate from the end of the list of devices
                    for (int i = deviceList.size() - 1; i >= 0; --i) {
                        // Remove each device until the group size is below the limit
                        group.remove(deviceList.get(i));
                        devicesToRemove--;
                        if (devicesToRemove <= 0) {
                            // Stop the loop once the group size is below the limit
                            break;
                        }
                    }
                }

                // Sort the devices by device name
                Collections.sort(deviceList, new DeviceNameComparator());
            }

            // Group names sort case-sensitively while devices sort ignoring case, so "Zone" comes
            // before "attic".
            Collections.sort(groups, new GroupNameComparator());
        }

        return true;
    }

    final class DeviceNameComparator
            implements Comparator {
        DeviceNameComparator() {
            // nothing
        }

        @Override
        public final int compare(Object object, Object object2) {
            PlayFiDevice device = (PlayFiDevice) object;
            PlayFiDevice device2 = (PlayFiDevice) object2;

            return device.getName().compareToIgnoreCase(device2.getName());
        }
    }

    final class GroupNameComparator
            implements Comparator {

        GroupNameComparator() {
            // nothing
        }
        @Override
        public final int compare(Object object, Object object2) {
            PlayFiDeviceGroup group = (PlayFiDeviceGroup) object;
            PlayFiDeviceGroup group2 = (PlayFiDeviceGroup) object2;

            return group.getGroupName().compareTo(group2.getGroupName());
        }
    }

}
