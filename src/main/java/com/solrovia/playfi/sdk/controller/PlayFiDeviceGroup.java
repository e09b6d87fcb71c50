package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class contains all information available for a group.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PlayFiDeviceGroup implements Serializable
{

	// Changing this value makes previously serialized groups fail to deserialize.
	private static final long serialVersionUID = 5566049691109669545L;

	// The wrappers lock single calls only, so every iteration and check-then-act below also
	// synchronizes on the list itself.
	private final List<PlayFiDevice> mListOfDevices;
	private final List<PlayFiDevice> mListOfGroupLeaderDevices;
	private static final String TAG = "PlayFiDeviceGroup";

	// The name is not final because setGroupName replaces it, and it is read and written outside
	// any lock.
	private String mGroupName;

	/**
	 * Default constructor used to create PlayFi device group object.
	 *
	 * @param groupName Name of group.
	 */
	PlayFiDeviceGroup(String groupName)
	{
		mListOfDevices = Collections.synchronizedList(new ArrayList<>());
        mListOfGroupLeaderDevices = Collections.synchronizedList(new ArrayList<>());
		mGroupName = groupName;
	}

	/**
	 * Adds device to group.
     *
	 * @param device {@link PlayFiDevice} object.
     * @param isGroupLeader {@link Boolean} indicating if device should be group leader.
     * @param groupId {@link String} of a group ID (or null).
     * @param update {@link boolean} indicating if a device that is already a member should be updated.
	 */
	void add(PlayFiDevice device, boolean isGroupLeader, @Nullable String groupId, boolean update)
	{
	    // Membership is by getId(), not equals(). With update set, an existing member keeps its
	    // list entry, but its leader flag and remote group registration are applied again.
	    boolean isGroupMember = isDeviceGroupMember(device);
	    if (!isGroupMember || update)
        {
            if (!isGroupMember)
            {
                synchronized (mListOfDevices)
                {
                    if (!isDeviceGroupMember(device))
                    {
                        mListOfDevices.add(device);
                    }
                }
            }

            if (isGroupLeader)
            {
                synchronized (mListOfGroupLeaderDevices)
                {
                    // contains() uses PlayFiDevice.equals, i.e. the ID, so a leader is never
                    // listed twice.
                    if (!mListOfGroupLeaderDevices.contains(device))
                    {
                        mListOfGroupLeaderDevices.add(device);
                    }
                    new StringBuilder("editGroup - add - mListOfGroupLeaderDevices.size(): ").append(mListOfGroupLeaderDevices.size());
                }
            }
            else
            {
                synchronized (mListOfGroupLeaderDevices)
                {
                    // Adding a device as a non-leader demotes it if it was a leader before.
                    if (mListOfGroupLeaderDevices.contains(device))
                    {
                        mListOfGroupLeaderDevices.remove(device);
                    }
                }
            }

            // Add each embedded device to the group.
            for (String currentID : device.getIndividualDeviceIds())
            {
                // Each embedded device is registered on its own host. IDs with no known IP address
                // are skipped without error, and a null groupId is sent as "0".
                final String exactHost = PlayFiController.getInstance().getIPAddress(currentID);
                if (exactHost != null && currentID != null)
                {
                    String strGroupID = groupId != null ? groupId : "0";
                    new SSLSocketJNI().groupAddDevice(exactHost, PlayFiController.getInstance().qosEnabled, currentID, mGroupName, strGroupID);
                }
            }
        }
	}

    /**
     * Adds group before joining, used for out-of-group announcements.
     *
     * @param device {@link PlayFiDevice} object.
     * @param isGroupLeader {@link Boolean} indicating if device should be group leader.
     */
    void addDeviceForAnnouncement(PlayFiDevice device, boolean isGroupLeader)
    {
        // This only updates the local lists with no network call. For an existing member nothing
        // changes, including its leader flag.
        boolean isGroupMember = isDeviceGroupMember(device);
        if (!isGroupMember)
        {
            synchronized (mListOfDevices)
            {
                mListOfDevices.add(device);
            }

            if (isGroupLeader)
            {
                synchronized (mListOfGroupLeaderDevices)
                {
                    mListOfGroupLeaderDevices.add(device);
                }
            }
        }
    }

	/**
	 * Returns {@link String} with group name.
	 *
	 * @return {@link String} with group name.
	 */
	public String getGroupName()
	{
		return mGroupName;
	}

    /**
     * Returns {@link List} of {@link PlayFiDevice} objects that are group leaders.
     *
     * @return {@link List} List of {@link PlayFiDevice} objects that are group leaders.
     */
    @NonNull
    List<PlayFiDevice> getListOfGroupLeaderDevices()
    {
        // This returns the live synchronized list, so callers must synchronize on it while
        // iterating.
        return mListOfGroupLeaderDevices;
    }

	/**
	 * Returns {@link List} of {@link PlayFiDevice} objects.
	 *
	 * @return {@link List} List of {@link PlayFiDevice} objects.
	 */
	public List<PlayFiDevice> getListOfPlayFiDevices()
	{
		// This returns the live synchronized list, so callers must synchronize on it while
		// iterating.
		return mListOfDevices;
	}

	/**
     * Returns group leader count.
     *
	 * @return Any {@link Integer}.
	 */
	int getNumberOfGroupLeaders()
	{
        synchronized (mListOfGroupLeaderDevices)
        {
            return mListOfGroupLeaderDevices.size();
        }
	}

    /**
     * Determines if a device is listed as a group leader in device group.
     *
     * @param device {@link PlayFiDevice} object.
     * @return {@link boolean} true if device is listed as a group leader.
     */
    boolean isDeviceGroupLeader(@NonNull PlayFiDevice device)
    {
        synchronized (mListOfGroupLeaderDevices)
        {
            return mListOfGroupLeaderDevices.contains(device);
        }
    }

	/**
	 * Determines if a device is part of group and returns result as Boolean.
	 *
	 * @param device {@link PlayFiDevice} object.
	 * @return {@link boolean} true if device is part of group.
	 */
	boolean isDeviceGroupMember(PlayFiDevice device)
	{
		synchronized (mListOfDevices)
		{
			for (PlayFiDevice playFiDevice : mListOfDevices)
			{
                // The ID comparison is case-sensitive.
                if (playFiDevice.getId().contentEquals(device.getId()))
                {
                    return true;
                }
			}
		}
		return false;
	}

    /**
     * For debug purposes, builds group leader device names and current size of leader struct.
     *
     * @param tag {@link String} tag.
     */
    void printGroupLeaderDebugLogs(String tag)
    {
        synchronized (mListOfGroupLeaderDevices)
        {
            new StringBuilder().append(tag).append(" - printGroupLeaderDebugLogs - size: ").append(mListOfGroupLeaderDevices.size());
            for (PlayFiDevice device : mListOfGroupLeaderDevices)
            {
                if (device != null)
                {
                    new StringBuilder().append(tag).append(" - printGroupLeaderDebugLogs - name: ").append(device.getName());
                }
            }
        }
    }

	/**
	 * Removes device from group.
	 *
	 * @param device {@link PlayFiDevice} object.
	 *
     * @return {@link boolean} indicating if device was removed from group.
	 */
	boolean remove(PlayFiDevice device)
	{
		// The network removals run while this lock is held, so other member operations on this
		// group wait for them. Only the first entry with a matching ID is removed.
		synchronized (mListOfDevices)
		{
			for (int index = 0; index < mListOfDevices.size(); index++)
			{
				if (mListOfDevices.get(index).getId().contentEquals(device.getId()))
				{
					mListOfDevices.remove(index);

					// Remove each embedded device from the group. A leader stays identified for
					// every embedded device, though it leaves the leader list on the first.
					String groupLeaderId = null;
                    for (String currentID : device.getIndividualDeviceIds())
                    {
                    	final String exactHost = PlayFiController.getInstance().getIPAddress(currentID);

                        synchronized (mListOfGroupLeaderDevices)
                        {

                        	if (mListOfGroupLeaderDevices.contains(device)) {
                        		// A leader is identified to the device by its first individual ID;
                        		// non-leaders are sent "0".
                        		groupLeaderId = device.getIndividualId();
                                mListOfGroupLeaderDevices.remove(device);
                            }
                            new StringBuilder("editGroup - remove - mListOfGroupLeaderDevices.size(): ").append(mListOfGroupLeaderDevices.size());
                        }

                        if (exactHost != null && currentID != null)
                    	{
                            new SSLSocketJNI().groupRemoveDevice(exactHost, PlayFiController.getInstance().qosEnabled, currentID, mGroupName, (groupLeaderId != null? groupLeaderId : "0"));
                    	}
                    }

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the name of the group.
	 *
	 * @param groupName Name of the group.
	 */
	void setGroupName(String groupName)
	{
		// The old name is captured first because the remote rename needs both names. The local
		// name changes even when the group is empty or no host is found.
		String oldName = mGroupName;
		mGroupName = groupName;
		synchronized (mListOfDevices)
		{
			// Rename the group on the first device.
			if (mListOfDevices.size() > 0)
			{
				// Only the first member's device is told about the rename.
				String currentID = mListOfDevices.get(0).getIndividualId();
				final String exactHost = PlayFiController.getInstance().getIPAddress(currentID);
				if (exactHost != null && currentID != null)
				{
					new SSLSocketJNI().groupRename(exactHost, PlayFiController.getInstance().qosEnabled, currentID, oldName, mGroupName);
				}
			}
		}
	}
}
