package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceAvailabilityEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.MCUDataPassthroughErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class PlayFiControllerSDK {
    private PlayFiController mSingleton;

    /**
     * Runs once, from the holder. initialize() is called on the shared PlayFiController before any
     * public method can run.
     */
    private PlayFiControllerSDK() {
        mSingleton = PlayFiController.getInstance();
        mSingleton.initialize();
    }

    private void pairWithDevice(PlayFiDevice device,
                                   PlayFiActivityConstants.PlayFiZoneEnum ourZone,
                                   boolean showDialog,
                                   PlayFiSourceEnum initialSource,
                                   boolean isForRedistEdit) throws PlayFiDevice.DeviceNotSupportedException {
        // Only these two sources are bound to a zone. Any other source is accepted in any zone,
        // including the redistribution and rear-channel zones.
        if(initialSource == PlayFiSourceEnum.LINE_IN && ourZone != PlayFiActivityConstants.PlayFiZoneEnum.REDISTRIBUTION_ZONE) {
            throw new IllegalStateException("LINE_IN source can be used only in REDISTRIBUTION_ZONE");
        }
        else if(initialSource == PlayFiSourceEnum.REAR_CHANNEL && ourZone != PlayFiActivityConstants.PlayFiZoneEnum.REAR_CHANNEL_ZONE) {
            throw new IllegalStateException("REAR_CHANNEL source can be used only in REAR_CHANNEL_ZONE");
        }

        // A device that does not support the source is skipped silently: no exception is thrown
        // and no pairing starts.
        if(!device.isSourceSupported(initialSource)) {
            return;
        }

        int ourZoneInt = zoneEnumToInt(ourZone);

        mSingleton.pairDevice(device, ourZoneInt, showDialog, initialSource, true, isForRedistEdit);
    }

    /**
     * Attempts to pair with the device that we are connected to over Bluetooth.
     *
     * @param zone The zone to pair in.
     * @return true if the device is connected over Bluetooth and we can attempt to pair with it.
     */
    private boolean pairWithTheDeviceThatWeAreConnectedToOverBluetooth(PlayFiActivityConstants.PlayFiZoneEnum zone,
                                                                       boolean showDialog) throws PlayFiDevice.DeviceNotSupportedException {
        // Returns false and does nothing when no Bluetooth connection to a PlayFi device is seen.
        // Otherwise the zone's current pairing is dropped and discovery restarts.
        boolean weAreConnectedOverBluetoothToAPlayFiDevice = weAreConnectedOverBluetoothToAPlayFiDevice();
        if (weAreConnectedOverBluetoothToAPlayFiDevice) {
            // Unpair the zone from any current pairing
            mSingleton.bluetoothPairingZone = zoneEnumToInt(zone);
            unpair(zone);

            mSingleton.resetBluetoothPairing(1);

            mSingleton.restartDiscovery();
        }
        return weAreConnectedOverBluetoothToAPlayFiDevice;
    }
    
    
    /**
     * Holder idiom: INSTANCE is built on the first call, and class initialization makes that
     * construction happen once even with concurrent callers.
     */
    public static PlayFiControllerSDK	getInstance() {
    	return	PlayFiControllerSDKHolder.INSTANCE;
    }

    private static class PlayFiControllerSDKHolder {
        private static final PlayFiControllerSDK INSTANCE = new PlayFiControllerSDK();
    }
	
	
    /**
     * Adds the device to the named group.
	 * @param		groupName - the name of the group.
	 * @return		boolean - true if it worked, else otherwise false.
     */
    @Deprecated
    public boolean	addDeviceToGroup(String groupName, PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

    	return	mSingleton.deviceGroupManager.addDeviceToNamedGroup(groupName, device, 1, false);
    }
	
    @Deprecated
	public boolean	addGroup(String groupName)
	{
		return	mSingleton.createGroup(groupName);
	}
	

    /**
     * Creates a group and adds all devices in it at the same time.
     * @param groupName
     * @param devices
     */
    public boolean addGroup(@NonNull String groupName, @NonNull List<PlayFiDevice> devices) throws PlayFiDevice.DeviceNotSupportedException {
        // The leader is chosen before the group exists and gets role 0; every other device gets
        // role 2. If chooseLeader returns null, all devices join with role 2.
        PlayFiDevice newLeaderDevice = mSingleton.chooseLeader(devices);
        new StringBuilder("addGroup - newLeaderDevice - ").append(newLeaderDevice).append(", name: ")
                .append(newLeaderDevice != null ? newLeaderDevice.getName() : null);

        boolean creationResult = mSingleton.createGroup(groupName);
        // When creation fails, no device is added and false is returned.
        if (creationResult) {
            for (PlayFiDevice pd : devices) {
                if (pd != null) {
                    // A device that fails validation throws here, leaving the group created with
                    // only the devices before it.
                    mSingleton.validateDevice(pd);

                    int role = pd.equals(newLeaderDevice) ? 0 : 2;
                    mSingleton.deviceGroupManager.addDeviceToNamedGroup(groupName, pd, role, false);
                }
            }
        }

        return creationResult;
    }

    @Deprecated
    public void addServiceGroup(@NonNull PlayFiServiceGroup.PlayFiServiceType serviceType, @NonNull final String groupName, @NonNull final List<PlayFiDevice> deviceList) throws PlayFiDevice.DeviceNotSupportedException {
        // The result is discarded, and -1 is passed as the timeout.
        addServiceGroup(serviceType, groupName, deviceList, -1);
    }

    @Deprecated
    public boolean addServiceGroup(@NonNull final PlayFiServiceGroup.PlayFiServiceType serviceType, @NonNull final String groupName, @NonNull final List<PlayFiDevice> deviceList, final int timeoutMS) throws PlayFiDevice.DeviceNotSupportedException {
        // All devices are validated before any state changes, so a DeviceNotSupportedException
        // leaves the service groups untouched.
        for(PlayFiDevice pd : deviceList) {
            mSingleton.validateDevice(pd);
        }

        mSingleton.lastServiceGroupUpdate = System.currentTimeMillis();
        new StringBuilder("serviceType: ").append(serviceType).append(", groupName: ").append(groupName)
                .append(", deviceList.size(): ").append(deviceList.size());

        boolean successfullyCompleted = false;
        ArrayList<PlayFiDevice> checkedDeviceList = new ArrayList<>();
        ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
        String groupLeaderId = null;

        // Skip any devices that are already in a service group or not supported
        for(final PlayFiDevice device : deviceList) {
            boolean skipDevice = false;

            if(!skipDevice) {
                // Check if the device is already in a service group
                for(PlayFiServiceGroup psg : mSingleton.serviceGroups) {
                    if(psg.contains(device)) {
                        new StringBuilder("addServiceGroup - ").append(device.getName()).append(" is contained in ")
                                .append(psg.getGroupName());
                        skipDevice = true;
                        break;
                    }
                }
            }

            if(!skipDevice) {
                for(String individualDeviceId : device.getIndividualDeviceIds()) {
                    if(device.getModuleVersion(individualDeviceId).equals("1")) {
                        new StringBuilder("editServiceGroup - skipping ").append(device.getName())
                                .append(" since it is not supported");
                        skipDevice = true;
                        break;
                    }
                }
            }

            // Reset per device. When several devices have a Spotify-playing individual device, the
            // last such device in list order supplies the leader. Within one device, only the
            // first Spotify id is taken.
            String spotifyGroupLeaderId = null;
            if(!skipDevice) {
                new StringBuilder("addServiceGroup - ").append(device.getName()).append(" added to checkedDeviceList");
                checkedDeviceList.add(device);
                for(String individualDeviceId : device.getIndividualDeviceIds()) {
                    deviceIdStringArrayList.add(individualDeviceId);

                    if(spotifyGroupLeaderId == null && serviceType == PlayFiServiceGroup.PlayFiServiceType.SPOTIFY) {
                        if(mSingleton.getInputSource(individualDeviceId).equalsIgnoreCase("Spotify")) {
                            spotifyGroupLeaderId = individualDeviceId;
                        }
                    }
                }

                // Without Spotify, the leader is the first accepted device.
                if(groupLeaderId == null) {
                    groupLeaderId = device.getIndividualId();
                }
            }

            // A device already playing Spotify becomes the group leader
            if(spotifyGroupLeaderId != null) {
                groupLeaderId = spotifyGroupLeaderId;
            }
        }

        new StringBuilder("addServiceGroup - groupLeaderId: ").append(groupLeaderId).append(", checkedDeviceList.size(): ")
                .append(checkedDeviceList.size()).append(", deviceIdStringArrayList.size(): ")
                .append(deviceIdStringArrayList.size());

        // Example: A with ids a1, a2 and B with b1, where b1's input is Spotify, give leader b1
        // and id list [a1, a2, b1]. Each of the three ids then gets one negotiation carrying the
        // whole list.
        if(groupLeaderId != null && checkedDeviceList.size() > 0 && deviceIdStringArrayList.size() > 0) {
            // Add the newly created group to the list of service groups
            PlayFiServiceGroup serviceGroup = new PlayFiServiceGroup(groupName,
                                                                        groupLeaderId,
                                                                        serviceType,
                                                                        checkedDeviceList);
            // The group is recorded locally before any device is told. It stays recorded even when
            // every negotiation fails.
            mSingleton.serviceGroups.add(serviceGroup);

            for(String deviceId : deviceIdStringArrayList) {
                SSLSocketJNI jni = new SSLSocketJNI();
                successfullyCompleted = jni.serviceGroupNegotiationAdd(mSingleton.getIPAddress(deviceId),
                                                                        mSingleton.qosEnabled,
                                                                        deviceId,
                                                                        groupName,
                                                                        "",
                                                                        groupLeaderId,
                                                                        serviceType.ordinal(),
                                                                        deviceIdStringArrayList.toArray(),
                                                                        timeoutMS);
                // Each device gets exactly one retry.
                if(!successfullyCompleted) {
                    successfullyCompleted = new SSLSocketJNI().serviceGroupNegotiationAdd(mSingleton.getIPAddress(deviceId),
                                                                            mSingleton.qosEnabled,
                                                                            deviceId,
                                                                            groupName,
                                                                            "",
                                                                            groupLeaderId,
                                                                            serviceType.ordinal(),
                                                                            deviceIdStringArrayList.toArray(),
                                                                            timeoutMS);
                }

                new StringBuilder("addServiceGroup - deviceId: ").append(deviceId).append(", success: ")
                        .append(successfullyCompleted);
            }
        }

        // Reflects only the last device's negotiation. False when no device was accepted.
        return successfullyCompleted;
    }

    public boolean addStereoPairPreset(PlayFiDevice device1, PlayFiDevice device2, String presetPlainText) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.addStereoPairPreset(device1, device2, presetPlainText);
    }

    @Deprecated
    public boolean authorizeAlexaServiceProduct(@NonNull PlayFiDevice device,
                                                @NonNull String productId,
                                                @NonNull String productDSN,
                                                @NonNull String authorizationCode) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        boolean success = false;

        // Only the first individual device is addressed, and an empty id list throws
        // IndexOutOfBoundsException. An unknown address gives false without a request.
        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        if(ipAddress != null) {
            SSLSocketJNI jni = new SSLSocketJNI();

            success = jni.authorizeAlexaServiceProductNegotiation(ipAddress, productId, productDSN, authorizationCode, qos, 20);
        }

        return success;
    }

    /**
     * Returns true if the auxiliary input is known to be plugged into the device.
     */
    public boolean auxiliaryIsPluggedIntoDevice(PlayFiDevice device) {
    	if (mSingleton == null)
        {
            return false;
        }

        if (device == null)
        {
            return false;
        }

        NetworkInformation info = mSingleton.getNetworkInformation();
    	
        return mSingleton.isPluggedIn(device, info);
    }
	
	/**
	 * Releases the SDK's callbacks, streams and log files.
	 */
	public void	cleanupSDK() {
        // Clears callbacks, sessions and streams and closes the log files. The stored context is
        // kept.
        mSingleton.serviceGroups.clear();
        if (mSingleton.wifiMonitorRegistered == true) {
            if (mSingleton.wifiMonitor != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. Either way the reference is dropped.
                    mSingleton.context.unregisterReceiver(mSingleton.wifiMonitor);
                    mSingleton.wifiMonitor = null;
                } catch (IllegalArgumentException iae) {
                    // The receiver was not registered
                    mSingleton.wifiMonitor = null;
                }
            }

            mSingleton.wifiMonitorRegistered = false;
        }
		mSingleton.stateCallbacks.clear();
        mSingleton.secondaryCallbacks.clear();
        mSingleton.serviceGroupCallbacks.clear();
		mSingleton.crashlyticsLogger = null;
        // These collections are cleared under their own monitors, the same ones that
        // registerSessionCallback and the rear-channel and volume register methods lock.
        synchronized (mSingleton.playFiZoneGroups) {
            mSingleton.playFiZoneGroups.clear();
        }
        synchronized (mSingleton.volumeChangeCallbacks) {
            mSingleton.volumeChangeCallbacks.clear();
        }
        synchronized (mSingleton.sessionCallbacks) {
            mSingleton.sessionCallbacks.clear();
        }
        synchronized (mSingleton.deviceListeners) {
            mSingleton.deviceListeners.clear();
        }
        synchronized (mSingleton.rearChannelSetupCallbacks) {
            mSingleton.rearChannelSetupCallbacks.clear();
        }
        synchronized (mSingleton.rearChannelLevelCallbacks) {
            mSingleton.rearChannelLevelCallbacks.clear();
        }
        synchronized (mSingleton.rearChannelDistanceCallbacks) {
            mSingleton.rearChannelDistanceCallbacks.clear();
        }
        synchronized (mSingleton.stateMaps) {
            // Each state map is emptied, but the list of maps itself is kept.
            for(Map<String, Boolean> states : mSingleton.stateMaps) {
                states.clear();
            }
        }
        mSingleton.resetSession();
        if(mSingleton.analyticsTracker!= null) {
            mSingleton.analyticsTracker.stopSession();
        }

        //---------------------------------------------------------
        // Destroy all of the streams currently available
        //---------------------------------------------------------
        for (int i = 0; i < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES; ++i) {
            // Six slots, one per zone index 0..5 from zoneEnumToInt. Each slot is nulled after
            // release, so a second cleanupSDK releases nothing twice.
            if (mSingleton.primaryStreams[i] != null) {
                mSingleton.primaryStreams[i].release();
                mSingleton.primaryStreams[i] = null;
            }
        }

        for (int i = 0; i < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES; ++i) {
            if (mSingleton.redistributionStreams[i] != null) {
                mSingleton.redistributionStreams[i].release();
                mSingleton.redistributionStreams[i] = null;
            }
        }

		// Searching is stopped only after all streams are released.
		mSingleton.stopSearching();

        if (SdkLogger.logWriter != null)
        {
            try
            {
                // If close fails the writer stays set, so the next cleanup tries again.
                SdkLogger.logWriter.close();
                SdkLogger.logWriter = null;
            }
            catch (IOException ioe)
            {
                new StringBuilder("Lo - In logger - the local file couldn't be closed! error=").append(ioe.getMessage());
            }
        }
        if (SdkLogger.secondLogWriter != null)
        {
            try
            {
                SdkLogger.secondLogWriter.close();
                SdkLogger.secondLogWriter = null;
            }
            catch (IOException ioe)
            {
                new StringBuilder("Lo - In logger - the local file couldn't be closed! error=").append(ioe.getMessage());
            }
        }
	}
	
	/**
     * Sends a close request to the device.
     *
     * @param device The device to close
	 */
	@Deprecated
    public void closeRequest(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);
        // Addressed by the device's own id. The request runs on a new thread, and the call returns
        // at once.
        String deviceId = device.getIndividualId();
        String ipAddress = mSingleton.getIPAddress(deviceId);
        if(ipAddress != null) {
            Runnable myRunnable = new PlayFiCancelTask(mSingleton, ipAddress);
            Thread t = new Thread(myRunnable);
            t.start();
        }
    }

    /**
     * Decreases the global volume level
     */
    public void decreaseGlobalVolumeLevel()
    {
        decreaseGlobalVolumeLevel(PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Decreases the global volume level
     */
    public void decreaseGlobalVolumeLevel(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);
        mSingleton.decreaseVolume(zoneInt);
    }

    @Deprecated
    public void deleteRearChannelSetup() {
        // The local setup is cleared under rearChannelLock before the background task runs, so
        // readers see it gone at once.
        synchronized (mSingleton.rearChannelLock) {
            mSingleton.rearChannelSetup = null;
        }

        new Thread(new RearChannelDeleteTask(mSingleton)).start();
    }

    @Deprecated
    public boolean deviceAllowedToBeRear(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        boolean deviceAllowed = false;
        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        // Without network information the answer is false.
        if(networkInfo != null) {
            NetworkedDevice dev;

            List<String> deviceIds = device.getIndividualDeviceIds();
            int idLength = deviceIds.size();
            int i;
            // Breaks at the first individual device that may not be rear, so reaching the end
            // means none objected. Ids unknown to the network information count as allowed, and an
            // empty id list is allowed.
            for (i = 0; i < idLength; ++i) {
                dev = networkInfo.getDevice(deviceIds.get(i));
                if (dev != null) {
                    if (dev.isNotAllowedToBeRearDevice()) {
                        break;
                    }
                }
            }

            if (i == idLength) {
                deviceAllowed = true;
            }
        }

        return deviceAllowed;
    }


	/* Wrapper convenience functions around deviceAvailability(*);
	 */
    public DeviceAvailabilityEnum deviceAvailability(PlayFiDevice device)
	{
        return deviceAvailability(device, PlayFiZoneEnum.ZONE_0);
	}
	
    public DeviceAvailabilityEnum deviceAvailability(PlayFiDevice device, PlayFiZoneEnum zone)
	{
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.getAvailability(device, zoneInt);
	}


	/**
	 * Specifies whether any of the device's individual devices is linked to us.
	 * @param device - the device
	 * @return - True if the device is linked to us, false otherwise
	 */
    public boolean deviceIsLinkedToUs(PlayFiDevice device) {
        return deviceIsLinkedToUs(device, PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Specifies whether any of the device's individual devices is linked to us.
     * @param device - the device
     * @param zone - the zone to check
     * @return - True if the device is linked to us, false otherwise
     */
	public boolean deviceIsLinkedToUs(PlayFiDevice device, PlayFiZoneEnum zone)
	{
        int zoneInt = zoneEnumToInt(zone);
        // A null device is never linked. One linked individual device is enough.
        if (device != null) {
            for (String individualDeviceId : device.getIndividualDeviceIds()) {
                if (mSingleton.isLinkedToUs(individualDeviceId, zoneInt)) {
                    return true;
                }
            }
        }
        return false;
	}

    /**
     * Updates the group so that it contains the given devices.
     * @param group
     * @param devices
     */
    public void editGroup(@NonNull PlayFiDeviceGroup group, @NonNull List<PlayFiDevice> devices) throws PlayFiDevice.DeviceNotSupportedException {
        // Applies the difference between the group's current devices and the given list. Removed
        // devices go first, then the leader is settled, then new devices are added. Leaders are
        // added with role 0 and other members with role 2.
        String groupName = group.getGroupName();
        List<PlayFiDevice> previousDevices = group.getListOfPlayFiDevices();
        group.printGroupLeaderDebugLogs("editGroup");

        PlayFiDeviceGroupManager manager = mSingleton.deviceGroupManager;

        // LinkedHashSet keeps the caller's order and drops duplicates, comparing devices with
        // equals and hashCode. Example: previous {A, B, C} and new {B, C, D} give removed {A} and
        // added {D}.
        Set<PlayFiDevice> devicesToBeRemoved = new LinkedHashSet<PlayFiDevice>();
        devicesToBeRemoved.addAll(previousDevices);
        devicesToBeRemoved.removeAll(devices);

        Set<PlayFiDevice> devicesToBeAdded = new LinkedHashSet<PlayFiDevice>();
        devicesToBeAdded.addAll(devices);
        devicesToBeAdded.removeAll(previousDevices);

        boolean bFindNewLeader = false;
        // First remove any device that no longer exists in the group list
        // and note if we've removed the last group leader
        for (PlayFiDevice pd : devicesToBeRemoved) {
            if (pd != null) {
                mSingleton.validateDevice(pd);

                new StringBuilder("editGroup - removeDeviceFromGroup - group: ").append(groupName).append(", device: ")
                        .append(pd.getName());
                manager.removeDeviceFromGroup(groupName, pd);
                // Losing the only leader means a replacement must be picked. With more than one
                // leader, the others remain.
                if (group.isDeviceGroupLeader(pd) && group.getNumberOfGroupLeaders() <= 1) {
                    bFindNewLeader = true;
                }
            }
        }

        // Determine which of the remaining devices should be the leader
        PlayFiDevice newLeaderDevice = null;
        // Also triggers when the group had no leader at all. The candidate comes from the full new
        // list, so it may already be a member, and adding it with role 0 promotes it.
        if (bFindNewLeader || group.getNumberOfGroupLeaders() == 0) {
            newLeaderDevice = mSingleton.chooseLeader(devices);
        }
        new StringBuilder("editGroup - newLeaderDevice - ").append(newLeaderDevice).append(", name: ")
                .append(newLeaderDevice != null ? newLeaderDevice.getName() : null).append(", bFindNewLeader: ")
                .append(bFindNewLeader);

        // Read after the removals, so it counts only the leaders still present.
        int leaderCount = group.getNumberOfGroupLeaders();
        if (newLeaderDevice != null) {
            new StringBuilder("editGroup - addDeviceToGroup(leader) - group: ").append(groupName).append(", device: ")
                    .append(newLeaderDevice.getName());
            manager.addDeviceToNamedGroup(groupName, newLeaderDevice, 0, true);
        }
        else if (leaderCount > 1){
            new StringBuilder("editGroup - about to remove excess leaders - group: ").append(groupName)
                    .append(", numberOfGroupLeaders: ").append(leaderCount);
            // If there are too many leaders and we don't need to find a new one, just select the "best" device
            // among the leaders to be the leader and remove the others
            List<PlayFiDevice> leaderDevices = group.getListOfGroupLeaderDevices();
            // The lock is held while iterating so the leader list is not changed underneath. The
            // best leader keeps role 0 and the rest are re-added with role 2. Devices removed
            // above are skipped.
            synchronized (leaderDevices) {
                PlayFiDevice bestLeader = mSingleton.chooseLeader(leaderDevices);
                if (bestLeader != null) {
                    new StringBuilder("editGroup - best leader was: ").append(bestLeader.getName());
                    for (PlayFiDevice device : leaderDevices) {
                        if (!bestLeader.equals(device) && !devicesToBeRemoved.contains(device)) {
                            new StringBuilder("editGroup - removing as a leader: ").append(device.getName());
                            manager.addDeviceToNamedGroup(groupName, device, 2, true);
                        }
                    }
                }
            }
        }

        // Add new devices to group
        for (PlayFiDevice pd : devicesToBeAdded) {
            if (pd != null) {
                mSingleton.validateDevice(pd);

                // The new leader device was already added above
                if (pd != newLeaderDevice) {
                    new StringBuilder("editGroup - addDeviceToGroup - group: ").append(groupName).append(", device: ")
                            .append(pd.getName());
                    manager.addDeviceToNamedGroup(groupName, pd, 2, false);
                }
            }
        }
    }

    @Deprecated
    public void editServiceGroup(@NonNull PlayFiServiceGroup serviceGroup, @NonNull List<PlayFiDevice> playFiDeviceList) throws PlayFiDevice.DeviceNotSupportedException {
        editServiceGroup(serviceGroup, playFiDeviceList, -1);
    }

    @Deprecated
    public boolean editServiceGroup(@NonNull PlayFiServiceGroup serviceGroup, @NonNull List<PlayFiDevice> playFiDeviceList, int timeoutMS) throws PlayFiDevice.DeviceNotSupportedException {
        // Every device is validated first, so an unsupported device throws before anything is
        // changed.
        for(PlayFiDevice playFiDevice : playFiDeviceList) {
            mSingleton.validateDevice(playFiDevice);
        }

        boolean addServiceGroupSuccessful = false;

        mSingleton.lastServiceGroupUpdate = System.currentTimeMillis();
        ArrayList<PlayFiDevice> checkedDeviceList = new ArrayList<>();

        for(PlayFiDevice playFiDevice : playFiDeviceList) {
            boolean skipDevice = false;

            // Check if the device is already in another service group
            for(PlayFiServiceGroup psg : mSingleton.serviceGroups) {
                // Membership in the group being edited is allowed. continue only moves on to the
                // next group.
                if(psg.equals(serviceGroup)) {
                    // Its fine if the device is already in this service group
                    new StringBuilder("editServiceGroup - skipping ").append(psg.getGroupName())
                            .append(" since we are editing it.");
                    continue;
                }
                else if(psg.contains(playFiDevice)) {
                    new StringBuilder("editServiceGroup - ").append(playFiDevice.getName()).append(" is contained in ")
                            .append(psg.getGroupName());
                    skipDevice = true;
                    break;
                }
            }

            // Skip devices that are not supported
            if(!skipDevice) {
                for(String individualDeviceId : playFiDevice.getIndividualDeviceIds()) {
                    if(playFiDevice.getModuleVersion(individualDeviceId).equals("1")) {
                        new StringBuilder("editServiceGroup - skipping ").append(playFiDevice.getName())
                                .append(" since it is not supported");
                        skipDevice = true;
                        break;
                    }
                }
            }

            if(!skipDevice) {
                new StringBuilder("editServiceGroup - ").append(playFiDevice.getName()).append(" added to checkedDeviceList");
                checkedDeviceList.add(playFiDevice);
            }
        }

        // Find the service group to edit
        for(PlayFiServiceGroup psg : mSingleton.serviceGroups) {
            if(psg.equals(serviceGroup)) {

                String groupName = psg.getGroupName();
                String groupLeaderId = psg.getGroupLeaderId();
                PlayFiServiceGroup.PlayFiServiceType serviceType = psg.getServiceType();
                new StringBuilder("editServiceGroup - serviceType: ").append(serviceType).append(", groupName: ")
                        .append(groupName).append(", groupLeaderId: ").append(groupLeaderId)
                        .append(", checkedDeviceList.size(): ").append(checkedDeviceList.size());

                // Holds the new members followed by the old ones, without duplicates, so devices
                // being dropped are also told about the edit.
                LinkedHashSet<String> allDevicesInGroup = new LinkedHashSet<String>();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                String spotifyGroupLeaderId = null;
                // The current leader is kept as long as one of the new individual ids matches it.
                boolean leaderofNewGroupIsInOldGroup = false;
                for(final PlayFiDevice device : checkedDeviceList) {
                    for (String individualDeviceId : device.getIndividualDeviceIds()) {
                        // For Spotify the device playing Spotify becomes the group leader
                        if(serviceType == PlayFiServiceGroup.PlayFiServiceType.SPOTIFY) {
                            // Not reset per device, so the last Spotify-playing id among all
                            // accepted devices wins.
                            if(mSingleton.getInputSource(individualDeviceId).equalsIgnoreCase("Spotify")) {
                                spotifyGroupLeaderId = individualDeviceId;
                            }
                        }

                        if(individualDeviceId.contentEquals(groupLeaderId)) {
                            leaderofNewGroupIsInOldGroup = true;
                        }
                        deviceIdStringArrayList.add(individualDeviceId);
                        allDevicesInGroup.add(individualDeviceId);
                    }
                }

                // The devices of the old group are notified as well
                for (PlayFiDevice device : psg.getListOfPlayFiDevices()) {
                    for (String individualDeviceId : device.getIndividualDeviceIds()) {
                        allDevicesInGroup.add(individualDeviceId);
                    }
                }

                // If the old leader is gone, a Spotify-playing device leads; failing that, the
                // first individual device of the first accepted device leads. With no accepted
                // devices, get(0) throws IndexOutOfBoundsException.
                if(!leaderofNewGroupIsInOldGroup) {
                    if(spotifyGroupLeaderId != null) {
                        groupLeaderId = spotifyGroupLeaderId;
                    }
                    else {
                        groupLeaderId = checkedDeviceList.get(0).getIndividualDeviceIds().get(0);
                    }
                }

                if(groupLeaderId != null) {
                    // The group is replaced rather than changed in place. The loop ends right
                    // after this, so the for-each never advances over the changed list.
                    mSingleton.serviceGroups.remove(psg);
                    PlayFiServiceGroup editedServiceGroup = new PlayFiServiceGroup(groupName,
                            groupLeaderId,
                            serviceType,
                            checkedDeviceList);
                    mSingleton.serviceGroups.add(editedServiceGroup);

                    // Every old and new member is sent the new id list. Each gets one retry, and
                    // only the last result is returned.
                    for (String deviceId : allDevicesInGroup) {
                        SSLSocketJNI jni = new SSLSocketJNI();
                        addServiceGroupSuccessful = jni.serviceGroupNegotiationEdit(mSingleton.getIPAddress(deviceId),
                                mSingleton.qosEnabled,
                                deviceId,
                                groupName,
                                "",
                                groupLeaderId,
                                serviceType.ordinal(),
                                deviceIdStringArrayList.toArray(),
                                timeoutMS);
                        if (!addServiceGroupSuccessful) {
                            addServiceGroupSuccessful = new SSLSocketJNI().serviceGroupNegotiationEdit(mSingleton.getIPAddress(deviceId),
                                    mSingleton.qosEnabled,
                                    deviceId,
                                    groupName,
                                    "",
                                    groupLeaderId,
                                    serviceType.ordinal(),
                                    deviceIdStringArrayList.toArray(),
                                    timeoutMS);
                        }

                        new StringBuilder("editServiceGroup - deviceId: ").append(deviceId).append(", success: ")
                                .append(addServiceGroupSuccessful);
                    }
                }

                break;
            }
        }

        // False when the group is not found among serviceGroups.
        return addServiceGroupSuccessful;
    }


    /*
     *  Has no effect.
     */
	public void	enablePlayFi(boolean enable)
	{
	}


    /**
     * Returns the first external input other than "off" that is selected on one of
     * the device's individual devices, or "off" if there is none.
     *
     * @param device that external input will be checked on
     * @return the device input
     */
    public String externalInputSelectedForDevice(PlayFiDevice device) {
        if (mSingleton == null) {
            return "off";
        }
        if (device == null) {
            return "off";
        }

        // The comparison below is exact and case-sensitive. Example: inputs "off", "aux", "line"
        // give "aux"; inputs that are all "off" give "off".
        String inputFound = "off";

        PlayFiController pfc = mSingleton;
        List<String> deviceIdsList = device.getIndividualDeviceIds();
        if (deviceIdsList.size() > 0) {
            for (String individualDeviceId : deviceIdsList) {
                inputFound =  pfc.getInputSource(individualDeviceId);

                // we return the first device we find that returns something
                // other than "off"
                if (!inputFound.contentEquals("off")) {
                    break;
                }
            }
        }

        return inputFound;
    }

    /**
     * By default, PlayFi will adjust the volume on a device when a connection switches to
     * that device
     * @return true if volume will be adjusted on a new connection false if volume won't be adjusted
     */
    public boolean getAdjustVolumeOnConnection() { return mSingleton.adjustVolumeOnConnection; }

    @Deprecated
	public List<String>		getAudioRedistributionLinkedSpeakerList()
	{
		return	mSingleton.getRedistributionLinkedSpeakers();
	}

    @Deprecated
	public List<String>		getAudioRedistributionUnlinkedSpeakerList()
	{
		return	mSingleton.getRedistributionUnlinkedSpeakers();
	}

    @Deprecated
    @Nullable
	public PlayFiSourceEnum getCurrentPlayFiSourceEnum(@NonNull PlayFiZoneEnum zone)
	{
        int ourZone = zoneEnumToInt(zone);

        // Null while the zone has no source entry.
        if(mSingleton.zoneConnections[ourZone] != null) {
            return mSingleton.zoneConnections[ourZone].source;
        }
        else {
            return null;
        }
	}
	
	public PlayFiZoneEnum	getCurrentZone()
	{
		return	mSingleton.currentZone;
	}

    public InputFilter[] getDeviceNameInputFilter()
    {
        // Names are capped at 20 characters, and NameInputFilter then filters what passes the
        // length limit.
        return new InputFilter[] {
                new InputFilter.LengthFilter(20),
                new NameInputFilter(mSingleton)
        };
    }

    /**
     * Gets the state of the device's first individual device, IDLE if it is not known.
     *
     * @return the device state
     */

    @Deprecated
    public PlayFiSourceType getDeviceState(PlayFiDevice device) {
       PlayFiSourceType state = PlayFiSourceType.IDLE;

        // Only the first individual device is consulted, and an empty id list throws
        // IndexOutOfBoundsException. IDLE is also returned when the device is unknown or there is
        // no network information.
        String deviceId = device.getIndividualDeviceIds().get(0);

        NetworkInformation info = mSingleton.getNetworkInformation();
        if (info != null) {
            NetworkedDevice inst = info.getDevice(deviceId);
            if (inst != null) {
                state = inst.getState();
            }
        }

        return state;
    }

    /**
     * @param playFiDevice - device to check the "type" for.
     * @return DeviceType - the device "type"
     */
    @Deprecated
    public PlayFiActivityConstants.DeviceType getDeviceType(@NonNull PlayFiDevice playFiDevice) {
        return playFiDevice.getDeviceType();
    }

    public String getDeviceVersionString(PlayFiDevice device) {
        String groupId = null;
        if(device != null) {
            groupId = device.getIndividualId();
        }

        // A null device returns null without a lookup.
        if(device == null) {
            return null;
        }

        return mSingleton.getVersion(groupId);
    }

	/* 
	 * Obtain the version of the device, if it's available
	 * @param	String, the device id
	 * @return 	String representing the version of the device
	 * 			or null if it's not available
	 */
	public String	getDeviceVersionString(String groupId) {
		return mSingleton.getVersion(groupId); 
	}

	/**
	 * Returns the global volume level
	 */
	public int	getGlobalVolumeLevel()
	{
        return getGlobalVolumeLevel(PlayFiZoneEnum.ZONE_0);
	}

    /**
     * Returns the global volume level
     */
    public int getGlobalVolumeLevel(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.getGlobalVolume(zoneInt);
    }

    /**
     * Returns the global volume level of the group
     */
    @Deprecated
    public int getGlobalVolumeLevel(String groupId)
    {
        return mSingleton.getGlobalVolume(groupId);
    }

    public String getIPAddressOfDevice(PlayFiDevice device) {
        return mSingleton.getIPAddress(device.getIndividualId());
    }

    public String getIPAddressOfDevice(String deviceId) {
        return mSingleton.getIPAddress(deviceId);
    }

    @Deprecated
    public String getInputSourceList(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String commaDelimitedInputSources = "";

        String deviceId = device.getIndividualDeviceIds().get(0);
        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;
        if(ipAddress != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            commaDelimitedInputSources = jni.headFiInputSourceRequestNegotiation(ipAddress, qos, 20);
            // The native call reports "no result" as the literal string "NULL", which is mapped to
            // an empty string. An empty string is also returned when the address is unknown.
            if(commaDelimitedInputSources.equals("NULL")) {
                commaDelimitedInputSources = "";
            }
        }

        return commaDelimitedInputSources;
    }

    public List<PlayFiDeviceGroup> getListOfPlayFiDeviceGroups() {
        return mSingleton.deviceGroupManager.getGroups();
    }

    /**
	 * Obtain a list of PlayFiDevice's that are recognized by the
	 * PlayFiNetwork system on the detected network.
	 * @return	List<PlayFiDevice>, a list of the networked "over-all" devices on the network
	 */
	public List<PlayFiDevice>	getListOfPlayFiDevices()
	{
        return	getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_0);
	}

    public List<PlayFiDevice> getListOfPlayFiDevices(PlayFiZoneEnum zone)
    {
        return	getListOfPlayFiDevices(zone, true);
    }
    
    public List<PlayFiDevice>	getListOfPlayFiDevices(PlayFiZoneEnum zone, DeviceListSortingOptionsEnum sorter) {
        return getListOfPlayFiDevices(zone, sorter, true);
    }

    public List<PlayFiDevice>	getListOfPlayFiDevices(PlayFiZoneEnum zone, DeviceListSortingOptionsEnum sorter, boolean includeAllDevices) {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.getNetworkedDevices(zoneInt, sorter, includeAllDevices);
    }

    public List<PlayFiDevice>	getListOfPlayFiDevices(PlayFiZoneEnum zone, boolean includeAllDevices)
    {
        return	getListOfPlayFiDevices(zone, DeviceListSortingOptionsEnum.DEFAULT, includeAllDevices);
    }

    /**
     * Returns a list of PlayFiDevices that match the specified source.
     *
     * @param source PlayFiSourceEnum
     * @return List<PlayFiDevice>
     *
     * @deprecated use getListOfPlayFiDevices(PlayFiZoneEnum zone, DeviceListSortingOptionsEnum sorter) and filter the list
     * to get a list of all devices that support a particular source
     */
    @Deprecated
    @NonNull
    public List<PlayFiDevice> getListOfPlayFiDevices(PlayFiSourceEnum source)
    {
        return getListOfPlayFiDevices(source, DeviceListSortingOptionsEnum.DEFAULT);
    }

    /**
     * Returns a list of PlayFiDevices that match the specified source.
     *
     * @param source PlayFiSourceEnum
     * @return List<PlayFiDevice>
     *
     * @deprecated use getListOfPlayFiDevices(PlayFiZoneEnum zone, DeviceListSortingOptionsEnum sorter) and filter the list
     * to get a list of all devices that support a particular source
     */
    @Deprecated
    @NonNull
    public List<PlayFiDevice> getListOfPlayFiDevices(PlayFiSourceEnum source,
                                                     DeviceListSortingOptionsEnum sorter) {
        // Always searches zone 0. The result is never null; it is empty when nothing matches.
        List<PlayFiDevice> allNetworkedDevices = getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_0, sorter);
        List<PlayFiDevice> matchingDevices = new ArrayList<>();

        if(allNetworkedDevices != null) {
            for (PlayFiDevice device : allNetworkedDevices) {
                if(device.isSourceSupported(source)) {
                    matchingDevices.add(device);
                }
            }
        }
        
        return matchingDevices;
    }

    /**
     * Obtain the list of rear-channel setups that are known to the system.
     * 
     * @return	list of rear-channel setups
     */
    @Deprecated
    @NonNull
    public List<MultiChannelDevice> getListOfRearChannelSetups() {
        return mSingleton.getRearChannelSetups();
    }

    /**
     * Get a list of service groups that matches the provided type.
     *
     * @param type Indicates type of service group
     * @return A list of service groups of the matching type
     */

    @Deprecated
    @NonNull
    public List<PlayFiServiceGroup> getListOfServiceGroups(@NonNull PlayFiServiceGroup.PlayFiServiceType type) {
        // Sorts the shared list in place, so every later iteration of serviceGroups sees the
        // sorted order too.
        Collections.sort(mSingleton.serviceGroups);
        ArrayList<PlayFiServiceGroup> serviceGroupsOfMatchingType = new ArrayList<>();
        for(PlayFiServiceGroup serviceGroup : mSingleton.serviceGroups) {
            if(serviceGroup.getServiceType() == type) {
                serviceGroupsOfMatchingType.add(serviceGroup);
            }
        }

        return serviceGroupsOfMatchingType;
    }
	
	/**
	 * Collects the sessions that are currently known into the supplied map and
	 * AtomicReferences.
	 * 
	 * @param deviceList - map to fill with the sessions
	 * @param outputSessionType1 - list of sessions of type 1
	 * @param outputSessionType2 - list of sessions of type 2
	 * @param outputSessionType3 - list of sessions of type 3
	 * @param outputSessionType4 - list of sessions of type 4
 	 */
    @Deprecated
	public void		getListOfSessions(@NonNull TreeMap<String, PlayFiZoneGroup> deviceList,
                                          @NonNull AtomicReference<List<PlayFiZoneGroup>> outputSessionType1,
                                          @NonNull AtomicReference<List<PlayFiZoneGroup>> outputSessionType2,
                                          @NonNull AtomicReference<List<PlayFiZoneGroup>> outputSessionType3,
                                          @NonNull AtomicReference<List<PlayFiZoneGroup>> outputSessionType4)
	{
        // The lock is held for the whole collection, so the zone groups cannot change while the
        // outputs are filled.
        synchronized (mSingleton.playFiZoneGroups) {
            PlayFiController.collectSessions(mSingleton.playFiZoneGroups,
                    deviceList,
                    outputSessionType1,
                    outputSessionType2,
                    outputSessionType3,
                    outputSessionType4);
        }
	}


    /**
     * Returns the MCU Version as integers for internal use by the app
     *
     * @param deviceId Desired MCU version of specific device
     * @return MCU Version
     */
	@Deprecated
    @Nullable
    public int[] getMCUVersionInt(@NonNull String deviceId) {
        NetworkedDevice networkedDevice;
        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        // Null when either the network information or the device is missing.
        if (networkInfo == null) {
            return null;
        }
        else {
            networkedDevice = networkInfo.getDevice(deviceId);
        }

        if(networkedDevice == null) {
            return null;
        }
        else {
           return networkedDevice.getMCUVersionAsInt();
        }
    }

    public String getNameOfPreviousPrimaryDevice() {
        return getNameOfPreviousPrimaryDevice(PlayFiZoneEnum.ZONE_0);
    }

    public String getNameOfPreviousPrimaryDevice(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.deviceNames[zoneInt];
    }
	
	/**
	 * Obtain the IP address of our active network.
	 * 
	 * @return String representation of our local IP address
	 */
	public String	getOurIPAddress()
	{
		return	mSingleton.getLocalInetAddress().getHostAddress();

	}

    /**
     * Obtain the MAC address of our device.
     * 
     * @return	A string representing the MAC address for the device
     */
    @RequiresPermission(allOf = {"android.permission.ACCESS_WIFI_STATE", "android.permission.READ_PHONE_STATE"})
    public String getOurMacAddress()
    {
        return mSingleton.getMacAddress();
    }

    public Pair<Boolean, String> getPairedDeviceWasTaken() {
        return getPairedDeviceWasTaken(PlayFiZoneEnum.ZONE_0);
    }

    public Pair<Boolean, String> getPairedDeviceWasTaken(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.getTakeOverStatus(zoneInt);
    }

    /**
     * Obtain the PlayFiErrorEnum object associated with the zone
     *
     * @param zone zone to get error enum
     * @return PlayFiErrorEnum
     */
	@Deprecated
    public PlayFiErrorEnum getPlayFiErrorEnum(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.zoneErrors[zoneInt];
    }
	
	/**
	 * @return the previous global volume level. 
	 */
    public int getPreviousGlobalVolumeLevel()
	{
        return getPreviousGlobalVolumeLevel(PlayFiZoneEnum.ZONE_0);
	}

    /**
     * @return the previous global volume level.
     */
    public int getPreviousGlobalVolumeLevel(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.getPreviousGlobalVolume(zoneInt);
    }

    /**
	 * @return the previous global volume level of the group.
	 */
    @Deprecated
	public	int		getPreviousGlobalVolumeLevel(String groupId)
	{
		return mSingleton.getPreviousGlobalVolume(groupId);
	}


    /**
     * Obtain the previous volume level of the device.
     *
     * @param device The device
     * @return The previous volume
     */
    public int getPreviousVolumeOfDevice(PlayFiDevice device) {
        return mSingleton.getPreviousVolume(device);
    }

	/**
     * Obtain the previous volume level of the specified device.
	 * 
	 * @param 	groupId - the groupId representing the device to use
	 * @param 	deviceId - the desired device to obtain the previous volume for
	 * @deprecated  use @{link #getPreviousVolumeOfDevice(PlayFiDevice device)}
	 * @return 	the previous volume level
	 */
    @Deprecated
	public	int		getPreviousVolumeOfDevice(String groupId, String deviceId)
	{
		return mSingleton.getPreviousVolume(groupId, deviceId);
	}
	

	/**
	 * Obtain the primary device element that we're currently paired with
	 * @return	the instance of the paired device, null if none
	 */
	public PlayFiDevice	getPrimaryDevice()
	{
        return getPrimaryDevice (PlayFiZoneEnum.ZONE_0);
	}
	
	public PlayFiDevice	getPrimaryDevice (PlayFiZoneEnum zone)
	{
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.getPrimaryDevice(zoneInt);
	}
	

	/**
	 * Provides access to a boolean indicating whether QOS is enabled
	 *
	 * @return true if QOS is enabled, else otherwise false
	 */
	public	boolean	getQOS()
	{
		return	mSingleton.qosEnabled;
	}

    @Deprecated
    public Boolean getRearChannelDeleteResponse() {
        return mSingleton.getRearChannelDeleteResponse();
    }

    @Deprecated
    public Boolean getRedistStartAudioResponse() {
        return mSingleton.getRedistStartAudioResponse();
    }

	/**
	 * Obtain the response to the redistribution input channel switch.
	 * 
	 * @return	the response, null if nothing was available
	 */
    @Deprecated
	public Boolean  getRedistributionInputChannelSwitchResponse()
	{
		return mSingleton.getRedistributionInputChannelSwitchResponse();
	}
	
	
	/**
	 * Obtain the redistribution zone input channels that
	 * are available.
	 * 
	 * @return	the input channel information for the redistribution zone
	 */
    @Deprecated
	public	String	getRedistributionZoneInputChannels()
	{
		return mSingleton.getRedistributionZoneInputChannels();
	}

    @Deprecated
    public String getRepeatModeEnumValue(@NonNull RepeatModeEnum mode) {
        return PlayFiController.repeatModeValue(mode);
    }

    public String getSDKVersion() {
        return "1.2.60";
    }

    @Deprecated
    public String getShuffleModeEnumValue(boolean enabled) {
        return PlayFiController.shuffleModeValue(enabled);
    }

    /**
     * Obtain the signal strength of the device
     *
     * @return The signal strength
     */
    public int getSignalStrengthOfDevice(PlayFiDevice device) {
        return mSingleton.getSignalStrength(device);
    }

    @Deprecated
    public PlayFiStateChangedEnum getState(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.getState(zoneInt);
    }

    @Deprecated
    public Boolean getTvMultiroomInputSourceSetResponse(String deviceId) {
        return mSingleton.getTvMultiroomInputSourceSetResponse(deviceId);
    }

    /**
     * Obtain the volume level of the device.
     *
     * @param device The device
     * @return The volume
     */
    public int getVolumeOfDevice(PlayFiDevice device) {
        return mSingleton.getVolume(device);
    }

	/**
     * Obtain the volume level of the specified device.
	 * 
	 * @param 	groupId - the groupId representing the device to use
	 * @param 	deviceId - the desired device to obtain the volume for
	 * @return 	the volume level
     * @deprecated  use @{link #getVolumeOfDevice(PlayFiDevice device)}
	 */
    @Deprecated
	public	int		getVolumeOfDevice(String groupId, String deviceId)
	{
		return mSingleton.getVolume(groupId, deviceId);
	}

	// Internal helper dispatching on the request code in input[0]; returns -1 unless the request yields a value
	@Deprecated
	public int helper(int zone, Object ... input)
	{
		// input[0] must be an Integer request code, and each later element is cast to the type its
		// case expects, so a wrong type throws ClassCastException. zone is used directly as an
		// index into the per-zone arrays, so it must be one of the 0..5 values that zoneEnumToInt
		// produces. A null or empty input, or an unknown code, does nothing and returns -1.
		PlayFiController pfc = mSingleton;
		if (input != null) {
			int length = input.length;
			if (length > 0) {
				switch ((Integer) input[0]) {
					case 2500927:
						if (length > 1) {
							ControllerStates.PlayFiZoneState state;
							// The numbers 0..6 map to the states in this order. The 3990765 case
							// below returns the same numbers, so the two tables must change
							// together. Example: helper(0, 2500927, 3) sets
							// PAIRED_NOT_STREAMING_STATE in zone 0, and helper(0, 3990765) then
							// returns 3.
							switch ((Integer) input[1]) {
								case 0:
									state = ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE;
									break;
								case 1:
									state = ControllerStates.PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE;
									break;
								case 2:
									state = ControllerStates.PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE;
									break;
								case 3:
									state = ControllerStates.PlayFiZoneState.PAIRED_NOT_STREAMING_STATE;
									break;
								case 4:
									state = ControllerStates.PlayFiZoneState.PAIRED_CURRENTLY_STREAMING_STATE;
									break;
								case 5:
									state = ControllerStates.PlayFiZoneState.PAIRED_STREAMING_PAUSED_STATE;
									break;
								case 6:
									state = ControllerStates.PlayFiZoneState.ZONE_NOT_PAIRED;
									break;
								// An unknown state number leaves the zone state as it is.
								default:
									state = null;
									break;
							}
							if (state != null) {
								pfc.setZoneState(state, zone);
							}
						}
						break;
					case 3782699:
						pfc.allowSpeakerMigration(zone);
						break;
					case 3917388:
						pfc.requestRefresh(zone);
						break;
					case 3917391:
						pfc.setRefreshReady(zone);
						break;
					case 3980000:
						// A flag is answered as 1 or 0, never as -1, so callers can tell a result
						// from "no value".
						if (pfc.zoneDevicesLost[zone]) {
							return 1;
						}
						return 0;
					case 3980001:
						if (pfc.anyZoneDevicesLost) {
							return 1;
						}
						return 0;
					case 3990765:
						switch (pfc.zoneStates[zone]) {
							case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
								return 0;
							case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
								return 1;
							case ATTEMPTING_TO_PAIR_STATE:
								return 2;
							case PAIRED_NOT_STREAMING_STATE:
								return 3;
							case PAIRED_CURRENTLY_STREAMING_STATE:
								return 4;
							case PAIRED_STREAMING_PAUSED_STATE:
								return 5;
							case ZONE_NOT_PAIRED:
								return 6;
							// A state outside the table falls through to the -1 return.
							default:
								break;
						}
						break;
					case 8459021:
						pfc.enablePrimaryDeviceLostCheck(zone);
						break;
					case 8459022:
						// There is no length check here. input must hold 13 elements (indices
						// 0..12), with Strings at 1..10 and 12 and an Integer at 11. Otherwise an
						// ArrayIndexOutOfBoundsException or ClassCastException is thrown.
						pfc.updateMetadata(zone, (String) input[1], (String) input[2], (String) input[3],
								(String) input[4], (String) input[5], (String) input[6], (String) input[7],
								(String) input[8], (String) input[9], (String) input[10],
								((Integer) input[11]).intValue(), (String) input[12]);
						break;
					case 8459023: {
						// Needs at least 6 elements: four Strings, then a Boolean at index 5. The
						// request runs on its own thread, so -1 is returned before it finishes.
						String serviceName = (String) input[1];
						String username = (String) input[2];
						String password = (String) input[3];
						String sessionToken = (String) input[4];
						boolean propagateToGroup = (Boolean) input[5];
						new Thread(new ServiceLoginTask(pfc, zone, serviceName, username, password, sessionToken, propagateToGroup)).start();
						break;
					}
					case 8762399:
						// Without a value in input[1] the request is ignored.
						if (length > 1) {
							pfc.setSpeakerMigrationEnabled(((Integer) input[1]).intValue(), zone);
						}
						break;
					case 9842769:
						if (length > 1) {
							pfc.setPrimaryLocked(((Integer) input[1]).intValue(), zone);
						}
						break;
					default:
						break;
				}
			}
		}
		return -1;
	}

    /**
     * Increases the global volume level
     */
    public void increaseGlobalVolumeLevel()
    {
        increaseGlobalVolumeLevel(PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Increases the global volume level
     */
    public void increaseGlobalVolumeLevel(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        mSingleton.increaseVolume(zoneInt);
    }

	/**
	 * This method should be called before any other operation.
	 * 
	 * @param	context, our current context so that we can
	 * 			register and detect network changes
     * @param   config     The public singleton interface of the app.
	 * @param   debugEnabled - Boolean describing whether the app is 
	 *          				in debug mode (true) or in release mode (false)
	 */
    public void initializeSDK(Context context,
                              PlayFiPlayerPublicSingletonInterface config,
                              boolean debugEnabled) {
        // The three-argument form passes -1 for all three config values.
        initializeSDK(context, config, debugEnabled, -1, -1, -1);
    }

	
    public void initializeSDK(Context context,
			PlayFiPlayerPublicSingletonInterface config,
			boolean debugEnabled, int configValueA, int configValueB, int configValueC)
    {
		// The one-time setup runs only while no context is stored. Later calls just replace the
		// context and then repeat the steps after this block. Nothing in cleanupSDK clears the
		// context, so calling initializeSDK after it also skips this block.
		if (mSingleton.context == null)
		{
			mSingleton.setContext(context);

			mSingleton.debugEnabled = debugEnabled;

			/**
			 *  Determine if we're a debug build or not.
			 */
            PackageManager pm = mSingleton.context.getPackageManager();
            boolean 	debuggable = false;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(mSingleton.context.getPackageName(), 0);
                debuggable =  (0 != (ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (PackageManager.NameNotFoundException e) {

            }


            if(debuggable) {

                SdkLogger.setLoggingEnabled(true);

                SdkLogger.fileLoggingEnabled = true;
                if (SdkLogger.logWriter == null) {
                    String localPathToWriteLoggingFile = Environment.getExternalStorageDirectory().toString() + "/com.solrovia.playfi.sdkloggingfile.txt";

                    //---------------------------------------------------------
                    // Delete the log file if its size grows too big
                    //---------------------------------------------------------
                    File f = new File(localPathToWriteLoggingFile);
                    final long fLength = f.length();
                    // A log file above 100000000 bytes (about 100 MB) is deleted before reopening;
                    // smaller files are appended to.
                    if (f.exists() && fLength > 100000000) {
                        f.delete();
                    }

                    try {
                        // Opened in append mode, so each session adds its start marker to the
                        // existing file.
                        SdkLogger.logWriter = new OutputStreamWriter(
                                new FileOutputStream(localPathToWriteLoggingFile, true), "UTF8");
                        try {
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd : hh:mm:ss.SSS");
                            SdkLogger.logWriter.write("<<------------START_OF_SESSION at " + sdf.format(new Date()) + "------------->>");
                        } catch (IOException ioe) {
                            new StringBuilder("Lo - In logger - the file couldn't be written to! error=").append(ioe.getMessage());
                        }
                    } catch (UnsupportedEncodingException uee) {
                        new StringBuilder("logger - UTF8 encoding didn't work").append(uee.getMessage());
                    } catch (FileNotFoundException fnfe) {
                        new StringBuilder("logger - ").append(localPathToWriteLoggingFile).append(" couldn't be found!")
                                .append(fnfe.getMessage());
                    }
                }

            }


            System.gc();

            // Load in the SSL dependencies
            System.loadLibrary("phcrypto");
            System.loadLibrary("phssl");
            System.loadLibrary("phxml2");
            System.loadLibrary("phsslsocket");

            mSingleton.analyticsTracker = GoogleAnalyticsTracker.getInstance();
            // Analytics start only when a tracker instance is available.
            if (mSingleton.context != null && mSingleton.analyticsTracker != null) {
                mSingleton.analyticsTracker.startNewSession("UA-XXXXXXXX-X", mSingleton.context);
                mSingleton.analyticsTracker.trackEvent("Clicks", // Category
                        "Button", // Action
                        "clicked", // Label
                        77); // Value

                mSingleton.analyticsTracker.setCustomVar(1,
                        "Navigation Type",
                        "Button click",
                        2);

                mSingleton.analyticsTracker.trackPageView("/testApplicationHomeScreen");
                mSingleton.analyticsTracker.dispatch();
            }

			// The adapter stays unset on hardware without Bluetooth.
			if(mSingleton.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                mSingleton.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

			// Save off the public reference to the object
			mSingleton.publicSingleton = config; 
			// By default, QOS is on
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// QoS defaults to on. This is the key setQOS writes, so a saved choice survives
			// restarts. The value chosen below must match the branch in setQOS.
			mSingleton.qosEnabled = preferences.getBoolean("mbqosisenabledforcommands", true);
			if(mSingleton.qosEnabled) {
                mSingleton.qosValue = 0xE0;
			} else {
                mSingleton.qosValue = 0x0;
			}
            // Same preference key as setAdjustVolumeOnConnection, defaulting to true.
            mSingleton.adjustVolumeOnConnection = preferences.getBoolean("com.solrovia.playfi.adjust_volume_on_connection", true);
			if (mSingleton.publicSingleton != null) {
				// Only zones 0 to 3 are told. The redistribution and rear-channel zones are not.
				for (int zoneID = 0; zoneID < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_ZONES; ++zoneID) {
					mSingleton.publicSingleton.setQOS(mSingleton.qosEnabled, zoneID);
				}
			}
		}
		else
        {
			mSingleton.setContext(context);
		}

        // Runs on every call, so logging follows the debuggable flag of the most recently passed
        // context.
        if(context != null) {
            // Determine if we're a debug build or not.
            boolean 	debuggable = false;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                debuggable =  (0 != (ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (PackageManager.NameNotFoundException e) {

            }

            SdkLogger.setLoggingEnabled(debuggable);
        }

        // The flag is set before registering. cleanupSDK unregisters the receiver and clears the
        // flag, so the next initializeSDK registers a fresh monitor.
        if (mSingleton.wifiMonitorRegistered == false) {
            mSingleton.wifiMonitorRegistered = true;

            mSingleton.wifiMonitor = new WifiConnectionMonitor();

            IntentFilter filter = new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            mSingleton.context.registerReceiver(mSingleton.wifiMonitor, filter);
		}

        // Overwritten on every call, so a later call with the three-argument form resets them to
        // -1.
        mSingleton.configValueA = configValueA;
        mSingleton.configValueB = configValueB;
        mSingleton.configValueC = configValueC;

		// Runs on every call, not only the first.
		mSingleton.finishInitialization(context);
    }
	
    /**
     * The inverse of zoneEnumToInt for 0..5. Any other number becomes ZONE_0, the same fallback
     * zoneEnumToInt uses for null.
     */
    public PlayFiZoneEnum intToZoneEnum(int integerVersionOfZoneEnum) {
        PlayFiZoneEnum theZone;

        switch (integerVersionOfZoneEnum) {
            case 0:
                theZone = PlayFiZoneEnum.ZONE_0;
                break;

            case 1:
                theZone = PlayFiZoneEnum.ZONE_1;
                break;

            case 2:
                theZone = PlayFiZoneEnum.ZONE_2;
                break;

            case 3:
                theZone = PlayFiZoneEnum.ZONE_3;
                break;

            case 4:
                theZone = PlayFiZoneEnum.REDISTRIBUTION_ZONE;
                break;

            case 5:
                theZone = PlayFiZoneEnum.REAR_CHANNEL_ZONE;
                break;

            default:
                theZone = PlayFiZoneEnum.ZONE_0;
        }

        return theZone;
    }

    /**
     * Determines if any of the device's individual devices is a 3PDA registered speaker.
     *
     * @param device - the device to check
     * @return - the state of the 3PDA (true if registered, false otherwise)
     */
    @Deprecated
    public boolean isAmazon3PDARegistered(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }


        // Individual devices missing from the network information are skipped. One registered
        // device is enough for true.
        for (String deviceId : device.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAmazon3PDARegistered()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if any of the device's individual devices has been activated with the 3PDA system.
     *
     * @param device - the device to check
     * @return - the state of the 3PDA (true if activated, false otherwise)
     */
    @Deprecated
    public boolean isAmazon3PDAActivated(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }


        for (String deviceId : device.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAmazon3PDAActivated()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if any of the device's individual devices is the 3PDA master device.
     *
     * @param device - the device to check
     * @return - true if it is the master device, false otherwise
     */
    @Deprecated
    public boolean isAmazon3PDAMasterDevice(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }


        for (String deviceId : device.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAmazon3PDAMasterDevice()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if any of the device's individual devices is registered with Amazon Alexa
     *
     * @param device - the device to check
     * @return - true if registered, false otherwise
     */
    @Deprecated
    public boolean isAmazonAlexaRegistered(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }


        for (String deviceId : device.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAmazonAlexaRegistered()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Public method used to determine if Alexa notification sounds are enabled on the given device
     *
     * @param deviceToCheckAgainst The device being checked
     * @return true if Alexa notification sounds are enabled or false if not
     *
     */
    @Deprecated
    public boolean isAvsNotificationSoundsEnabled(@NonNull PlayFiDevice deviceToCheckAgainst) throws PlayFiDevice.DeviceNotSupportedException {

        mSingleton.validateDevice(deviceToCheckAgainst);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }

        for (String deviceId : deviceToCheckAgainst.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAvsNotificationSoundsEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Public method used to determine if Alexa request sound end is enabled on the given device
     *
     * @param deviceToCheckAgainst The device being checked
     * @return true if Alexa request sound end is enabled or false if not
     *
     */
    @Deprecated
    public boolean isAvsRequestSoundEndEnabled(@NonNull PlayFiDevice deviceToCheckAgainst) throws PlayFiDevice.DeviceNotSupportedException {

        mSingleton.validateDevice(deviceToCheckAgainst);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }

        for (String deviceId : deviceToCheckAgainst.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAvsRequestSoundEndEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Public method used to determine if Alexa request sound start is enabled on the given device
     *
     * @param deviceToCheckAgainst The device being checked
     * @return true if Alexa request sound start is enabled or false if not
     *
     */
    @Deprecated
    public boolean isAvsRequestSoundStartEnabled(@NonNull PlayFiDevice deviceToCheckAgainst) throws PlayFiDevice.DeviceNotSupportedException {

        mSingleton.validateDevice(deviceToCheckAgainst);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }

        for (String deviceId : deviceToCheckAgainst.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isAvsRequestSoundStartEnabled()) {
                return true;
            }
        }

        return false;
    }

	@Deprecated
	public boolean isDevicePairedForRearChannelSetup(@NonNull PlayFiDevice playFiDevice) throws PlayFiDevice.DeviceNotSupportedException {
		return mSingleton.isDevicePairedForRearChannel(playFiDevice);
	}

    @Deprecated
    public boolean isRearChannelSetupActive(@NonNull MultiChannelDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        boolean result = false;
        // False for devices without the REAR_CHANNEL source. Only the first individual device is
        // checked.
        if(device.isSourceSupported(PlayFiSourceEnum.REAR_CHANNEL)) {
            NetworkInformation networkInfo = mSingleton.getNetworkInformation();
            if (networkInfo != null) {
                NetworkedDevice networkedDevice = networkInfo.getDevice(device.getIndividualDeviceIds().get(0));
                if (networkedDevice != null) {
                    result = networkedDevice.isRearChannelActive();
                }
            }
        }

        return result;
    }

    /**
     * Determines if the rear-channel setup is paired
     *
     * @param deviceGroup the rear-channel setup
     * @return true if the rear-channel setup is paired
     */
    @Deprecated
    public boolean isRearChannelSetupPaired(@NonNull MultiChannelDevice deviceGroup) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.isRearChannelSetupPaired(deviceGroup);
    }

    @Deprecated
    public boolean isRedistributionDevicePaired(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        boolean result = false;
        // False for devices without the LINE_IN source. Only the first individual device is
        // checked.
        if(device.isSourceSupported(PlayFiSourceEnum.LINE_IN)) {
            NetworkInformation networkInfo = mSingleton.getNetworkInformation();
            if (networkInfo != null) {
                NetworkedDevice networkedDevice = networkInfo.getDevice(device.getIndividualDeviceIds().get(0));
                if (networkedDevice != null) {
                    result = networkedDevice.isRedistributionPaired();
                }
            }
        }

        return result;
    }

    /**
     * Determines if redistribution is in progress for the device
     *
     * @param deviceGroup the device to check
     * @return true if redistribution is in progress
     */
    @Deprecated
    public boolean isRedistributionInProgress(@NonNull PlayFiDevice deviceGroup) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.isRedistributionInProgress(deviceGroup);
    }

    @Deprecated
    public boolean isSleepModeEnabled(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        NetworkInformation networkInfo = mSingleton.getNetworkInformation();
        if (networkInfo == null) {
            return false;
        }

        for (String deviceId : device.getIndividualDeviceIds()) {
            NetworkedDevice nd = networkInfo.getDevice(deviceId);
            if (nd == null) {
                continue;
            }

            if (nd.isSleepModeEnabled()) {
                return true;
            }
        }

        return false;
    }

    @Deprecated
    public boolean isTvMultiroomInProgress(@NonNull PlayFiDevice playFiDevice) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(playFiDevice);

        boolean result = false;
        // False for devices without the TV_MULTIROOM source. Only the first individual device is
        // checked.
        if(playFiDevice.isSourceSupported(PlayFiSourceEnum.TV_MULTIROOM)) {
            NetworkInformation networkInformation = mSingleton.getNetworkInformation();
            if (networkInformation != null) {
                NetworkedDevice networkedDevice = networkInformation.getDevice(playFiDevice.getIndividualDeviceIds().get(0));
                if (networkedDevice != null) {
                    result = networkedDevice.isTvMultiroomActive();
                }
            }
        }

        return result;
    }

    /**
	 * Links the device in zone 0.
	 * 
	 * @param	device, the device to link to
	 */
	public boolean	linkDevice(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
		return linkDevice(device, PlayFiZoneEnum.ZONE_0);
	}
	
	public boolean	linkDevice(PlayFiDevice device, PlayFiZoneEnum zone) throws PlayFiDevice.DeviceNotSupportedException {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.linkDevice(device, zoneInt, true);
	}
	
	@Deprecated
	public boolean	networkDataIsStale()
	{
		return mSingleton.networkDataStale;
	}
	
	public int	numberOfConnectedDevices(PlayFiZoneEnum zone) { 
		
		int zoneInt = zoneEnumToInt(zone);
		
		NetworkInformation info = mSingleton.getNetworkInformation();
		
		// 0 without network information.
		if (info == null) {
			return 0;
		}
		
		return info.numberOfConnected(zoneInt);
	}
	
	public int	numberOfPairedZones() {
        return mSingleton.numberOfPaired(-1);
    }
	
	public int	numberOfZonesAttemptingToPair() { 
	    return mSingleton.numberOfAttemptingToPair(-1);
	}


    /**
     * Pairs with the device in zone 0.
     * 
     * @param deviceToPairWith - the device, an instance of PlayFiDevice
     */
    public void pairWithDevice(PlayFiDevice deviceToPairWith) throws PlayFiDevice.DeviceNotSupportedException {
        pairWithDevice(deviceToPairWith, true);
    }

    /**
     * Pairs with the device in the given zone.
     *
     * @param deviceToPairWith - the device, an instance of PlayFiDevice
     */
    public void pairWithDevice(PlayFiDevice deviceToPairWith, PlayFiZoneEnum zone) throws PlayFiDevice.DeviceNotSupportedException {
        pairWithDevice(deviceToPairWith, zone, true);
    }

    /**
     * Pairs with the device in the given zone using the given initial source.
     *
     * @param deviceToPairWith The device, an instance of PlayFiDevice
     * @param initialSource The desired initial source
     * @deprecated
     */
    @Deprecated
    public void pairWithDevice(PlayFiDevice deviceToPairWith, PlayFiZoneEnum zone, PlayFiSourceEnum initialSource) throws PlayFiDevice.DeviceNotSupportedException {
        pairWithDevice(deviceToPairWith, zone, true, initialSource, false);
    }

    /**
     * Pairs with the device in the given zone.
     *
     * @param deviceToPairWith - the device, an instance of PlayFiDevice
     */
    public void pairWithDevice(PlayFiDevice deviceToPairWith, PlayFiZoneEnum zone, boolean isSplash) throws PlayFiDevice.DeviceNotSupportedException {
        // The source defaults to PLAY_FI, and the edit flag is off.
        pairWithDevice(deviceToPairWith, zone, isSplash, PlayFiSourceEnum.PLAY_FI, false);
    }

    @Deprecated
    public void pairWithDevice(PlayFiDevice deviceToPairWith, PlayFiSourceEnum initialSource) throws PlayFiDevice.DeviceNotSupportedException {
        PlayFiZoneEnum zoneEnumToPairTo = PlayFiZoneEnum.ZONE_0;

        // Picks the zone the source is bound to, so the source checks in the private overload
        // pass. Other sources pair in ZONE_0.
        switch(initialSource) {
            case LINE_IN:
                zoneEnumToPairTo = PlayFiZoneEnum.REDISTRIBUTION_ZONE;
                break;

            case REAR_CHANNEL:
                zoneEnumToPairTo = PlayFiZoneEnum.REAR_CHANNEL_ZONE;
                break;

            default:
                break;
        }

        pairWithDevice(deviceToPairWith, zoneEnumToPairTo, initialSource);
    }
	
	public void pairWithDevice(PlayFiDevice deviceToPairWith, boolean isSplash) throws PlayFiDevice.DeviceNotSupportedException {
		pairWithDevice(deviceToPairWith, PlayFiZoneEnum.ZONE_0, isSplash);
	}

	/**
	 * Pairs with a device in the redistribution zone for editing.
	 *
	 * @param deviceToPairWith - PlayFiDevice, the device to link to
	 */
	@Deprecated
	public void pairWithDeviceForEdit(PlayFiDevice deviceToPairWith) throws PlayFiDevice.DeviceNotSupportedException {
        // The only caller that sets the redistribution edit flag.
        pairWithDevice(deviceToPairWith, PlayFiZoneEnum.REDISTRIBUTION_ZONE, true, PlayFiSourceEnum.LINE_IN, true);
    }

    /**
     * Attempts to pair with the device that we are connected to over Bluetooth.
     *
     * The zone we pair to will be ZONE_0.
     *
     * @return true if the device is connected over Bluetooth and we can attempt to pair with it.
     */
    public boolean pairWithTheDeviceThatWeAreConnectedToOverBluetooth() throws PlayFiDevice.DeviceNotSupportedException {
        return pairWithTheDeviceThatWeAreConnectedToOverBluetooth(PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Attempts to pair with the device that we are connected to over Bluetooth.
     *
     * @param zone The zone to pair in.
     * @return true if the device is connected over Bluetooth and we can attempt to pair with it.
     */
    public boolean pairWithTheDeviceThatWeAreConnectedToOverBluetooth(PlayFiZoneEnum zone) throws PlayFiDevice.DeviceNotSupportedException {
        return pairWithTheDeviceThatWeAreConnectedToOverBluetooth(zone, true);
    }

    public boolean	pairingHasFailed() { 
        return pairingHasFailed(PlayFiZoneEnum.ZONE_0);
    }

	
	/**
	 * Returns whether pairing has failed in the zone, and clears the flag.
	 * 
	 * @return	true if pairing has failed, false otherwise
	 */
	public boolean	pairingHasFailed(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);

        // Read and clear: the first call after a failure returns true, and later calls return
        // false until the next failure.
        if (mSingleton.pairingFailed[zoneInt]) {
            mSingleton.pairingFailed[zoneInt] = false;
            return true;
        }
        else {
            return false;
        }
	}

    /**
     * Plays an audio cue to the given device
     *
     * @param device The device to send the audio cue to
     */
    public void playAudioCueToDevice(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.playAudioCue(device, true);
    }

    /**
     * Plays an audio cue to the given device at the specified volume
     *
     * @param device The device to send the audio cue to
     */
    public boolean playAudioCueToDevice(PlayFiDevice device, int volumeOfAudioCue) throws PlayFiDevice.DeviceNotSupportedException {
        // An empty file specifier is passed.
        return playAudioCueToDevice(device, "", volumeOfAudioCue);
    }
	
    /**
     * Plays an audio cue to each individual device of the given device at the specified volume
     *
     * @param device The device to send the audio cue to
     * @param audioCueFileSpecifier The audio cue file to play
     * @param volumeOfAudioCue The volume of the audio cue
     * @return true if the audio cue was sent to all individual devices
     */
    @Deprecated
    public boolean playAudioCueToDevice(PlayFiDevice device, String audioCueFileSpecifier, int volumeOfAudioCue) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);
        // Starts true, so a device with no individual ids reports success. Each device's volume is
        // scaled through its own volume profile. A missing address marks failure, but the
        // remaining devices still get the cue.
        boolean	success	= true;

            for (String deviceId : device.getIndividualDeviceIds()) {

                // Scale the volume for the device
                int scaledVolume = mSingleton.toDeviceVolume(mSingleton.getDeviceBrand(deviceId), volumeOfAudioCue);
                String ipAddress = mSingleton.getIPAddress(deviceId);
                if (!TextUtils.isEmpty(ipAddress)) {
                    SSLSocketJNI sslSocket = new SSLSocketJNI();
                    success &= sslSocket.audioCueNegotiation(ipAddress, scaledVolume, mSingleton.qosEnabled, audioCueFileSpecifier);
                } else {
                    success = false;
                }

        }

            return success;
        }

    @Deprecated
    public boolean playbackAdditionalDSPDelay(@NonNull PlayFiDevice playFiDevice, int additionalDSPDelayMS) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(playFiDevice);

        String deviceId = playFiDevice.getIndividualDeviceIds().get(0);
        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;
        boolean status = false;

        new StringBuilder("playbackAdditionalDSPDelay - deviceId: ").append(deviceId).append(", ipAddress: ")
                .append(ipAddress).append(", dspDelayMS: ").append(additionalDSPDelayMS);

        // Example: 25 ms is sent as 250. The result is false without an address.
        if(ipAddress != null) {
            SSLSocketJNI jni = new SSLSocketJNI();

            // The delay is sent multiplied by 10
            status = jni.playbackCommandNegotiation(ipAddress, 0, additionalDSPDelayMS * 10, qos, 20);
        }

        return status;
    }
	
	public ConnectionLossType    primarySpeakerIsStillAlive() {
        return primarySpeakerIsStillAlive(PlayFiZoneEnum.ZONE_0);
    }

	public ConnectionLossType    primarySpeakerIsStillAlive(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);
        return mSingleton.checkPrimarySpeaker(false, zoneInt);
    }
	
	/**
	 * Function to specify whether the redistribution is in the "edit" mode. 
	 * 
	 * @return true if in the edit mode, else otherwise false
	 */
	@Deprecated
	public boolean redistributionEditInProgress() {
		// Answered by whether the redistribution zone is paired.
		return weArePaired(PlayFiZoneEnum.REDISTRIBUTION_ZONE);
	}
	
	/**
	 * Register to receive Alexa 3PDA callbacks.
     *
     * @param observer - the ControllerObserver to be notified.
     */
    @Deprecated
	public	void	registerAlexa3PDACallback(@NonNull ControllerObserver observer)
	{
		// An observer that is already registered, by equals, is not added twice.
		if (!mSingleton.alexa3PDACallbacks.contains(observer)) {
            mSingleton.alexa3PDACallbacks.add(observer);
        }
	}
	
	/**
	 * Register for state updates.
	 * @param s - the state callback interface to be registered
	 */
	public void	registerCallbackForNetworkUpdates(PlayFiStateCallbackInterface s)
	{
        mSingleton.registerStateCallback(s);
	}

    /**
     * Register for secondary updates
     * @param listener - the interface to be registered
     */
    @Deprecated
    public void	registerCallbackForSecondaryUpdates(PlayFiGroupListener listener)
    {
        if(!mSingleton.secondaryCallbacks.contains(listener)) {
            mSingleton.secondaryCallbacks.add(listener);
        }
    }
	
	
	/**
     * Register the callback that receives Crashlytics logging calls.
     *
     * @param callback - callback to be notified.
     */
    @Deprecated
    public void registerCrashlyticsLogInterface(ControllerCallback callback)
    {
        mSingleton.crashlyticsLogger = callback;
    }

    /**
     * Registers a rear-channel distance change callback for the device.
     *
     * @param deviceId The device to register a distance change callback for
     * @param callback The callback to be called when the distance has been changed.
     * @param distanceDescription
     */
    @Deprecated
    public void	registerRearChannelDistanceChangeCallback(@NonNull String deviceId, @NonNull PlayFiStateListener callback, @NonNull Map<String, String> distanceDescription) {
        synchronized (mSingleton.rearChannelDistanceCallbacks) {
            PlayFiController.RearChannelDistanceEntry rearChannelDistanceEntry = mSingleton.new RearChannelDistanceEntry(callback, distanceDescription);

            // put replaces any earlier entry, so each device id has at most one distance callback.
            mSingleton.rearChannelDistanceCallbacks.put(deviceId, rearChannelDistanceEntry);
        }
    }

    /**
     * Registers a rear-channel level change callback for the device.
     *
     * @param deviceId The device to register a level change callback for
     * @param callback The callback that will be called when the level is changed.
     * @param levelDescription
     */
    @Deprecated
    public void	registerRearChannelLevelChangeCallback(@NonNull String deviceId, @NonNull PlayFiDeviceListener callback, @NonNull Map<String, String> levelDescription) {
        synchronized (mSingleton.rearChannelLevelCallbacks) {
            PlayFiController.RearChannelLevelEntry rearChannelLevelEntry = mSingleton.new RearChannelLevelEntry(callback, levelDescription);

            // put replaces any earlier entry, so each device id has at most one level callback.
            mSingleton.rearChannelLevelCallbacks.put(deviceId, rearChannelLevelEntry);
        }
    }
	
	
	/**
	 * Registers a rear-channel setup callback.
	 * 
	 * @param cb
	 */
    @Deprecated
	public	void	registerRearChannelSetupCallback(@NonNull PlayFiEventListener cb)
	{
        synchronized (mSingleton.rearChannelSetupCallbacks) {
            if(!mSingleton.rearChannelSetupCallbacks.contains(cb)) {
                mSingleton.rearChannelSetupCallbacks.add(cb);
            }
        }
	}

    @Deprecated
    public void registerServiceGroupCallback(@NonNull PlayFiServiceGroupCallbackInterface callback) {
        if(!mSingleton.serviceGroupCallbacks.contains(callback)) {
            mSingleton.serviceGroupCallbacks.add(callback);
        }
    }

    @Deprecated
    public void registerSessionCallback(@NonNull PlayFiSessionListener callback)
    {
        synchronized (mSingleton.sessionCallbacks) {
            if (!mSingleton.sessionCallbacks.contains(callback)) {
                mSingleton.sessionCallbacks.add(callback);
            }
        }
    }
	
   
    /**
     *	Registers the supplied callback for the specified playbackDeviceSpeakerID.
     *  Registering the same callback with the same device ID 
     *  will replace the old callback with the new callback.
     *
     *	@param playbackDeviceSpeakerID	Request updates for this device
     * 	@param callback					Interface that has callback methods for status changes.
     *  @param initialVolume            The starting "global volume level"
     * 	@param levelDescription
     */
    @Deprecated
    public void registerVolumeChangeCallback(@NonNull String playbackDeviceSpeakerID, @NonNull PlayFiGroupListener2 callback,
		int initialVolume, Map<String, Integer> levelDescription) {
		synchronized (mSingleton.volumeChangeCallbacks) {
			List<PlayFiController.VolumeChangeCallbackEntry> callbacks = mSingleton.volumeChangeCallbacks.get(playbackDeviceSpeakerID);

			/**
			 * Remove this callback if it already exists within the list of volumeChange callbacks.
			 */
			if (callbacks != null) {
				// Matching is by reference. Removing inside the for-each is only safe because the
				// loop breaks at once. The callback is then appended, so re-registering moves it
				// to the end with the new initial volume and levels.
				for (PlayFiController.VolumeChangeCallbackEntry entry : callbacks) {
					if (entry.listener == callback) {
						callbacks.remove(entry);
						break;
					}
				}
			}
			else {
				// The per-device list is created on first registration.
				callbacks = new ArrayList<PlayFiController.VolumeChangeCallbackEntry>();
				mSingleton.volumeChangeCallbacks.put(playbackDeviceSpeakerID, callbacks);
			}
			callbacks.add(mSingleton.new VolumeChangeCallbackEntry(callback, initialVolume, levelDescription));
		}
	}
	
	/**
	 * @param	masterDevice - PlayFiDevice, the master device
	 * @param 	slaveDevice - PlayFiDevice, the slave device
	 * @return	true if the positive negotiation occurred, false otherwise
	 */
	@Deprecated
	public	boolean	remoteLinkDevice(@NonNull PlayFiDevice masterDevice, @NonNull PlayFiDevice slaveDevice) throws PlayFiDevice.DeviceNotSupportedException {
		return	mSingleton.remoteLinkDevice(masterDevice, slaveDevice);
	}
	
	/**
	 * Issues a session close request to the device's paired device.
	 * 
	 * @param device - PlayFiDevice, the device to terminate the session to.
	 */
	@Deprecated
	public	void	remoteSessionCloseRequest(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
		mSingleton.validateDevice(device);
		// Addressed by the paired device, not the device itself. Nothing is sent when its address
		// is unknown.
		String remoteDeviceId = device.getPairedDeviceId();
		String ipAddress = mSingleton.getIPAddress(remoteDeviceId);
		
		if (ipAddress != null) {
			Runnable myRunnable = new NegotiateCancelTask(mSingleton, ipAddress, remoteDeviceId);
			Thread t = new Thread(myRunnable);
			t.start();
		}
	}
	
	/**
	 * Sends a sling playback command to the master device
	 */
	@Deprecated
	public int	remoteSlingPlayback(@NonNull String resume, @NonNull String contentID,
			@NonNull String pduuid,
			@NonNull String oip_frn,
			@NonNull String oip_fcid,
			@NonNull String initialPlaybackPosition,
			@NonNull String programType,
			int oiptime_base,
			int oiptime_pbpos,
			int oiptime_pbspeed,
			int oiptime_uts,
			@NonNull String category, @NonNull String tag, @NonNull String content_provider, @NonNull String masterDeviceId,
			@NonNull String[] deviceIds) {
		
		// Stays -1 when the master's address is unknown or the negotiation fails. Otherwise it is
		// the code the native call writes into successCode[0]. Only some strings go through
		// DeviceInfoUtils.escapeXml; resume, contentID, category, content_provider, masterDeviceId and
		// deviceIds are sent as given.
		int	result	= -1;
		
		String ipAddress = mSingleton.getIPAddress(masterDeviceId);
		boolean qos = mSingleton.qosEnabled;
		
		if (ipAddress != null) {
			SSLSocketJNI	jni	= new SSLSocketJNI();
			
			// One-element arrays serve as out-parameters for the native call.
			Integer[]	successCode	= new Integer[1];
			String[]	message		= new String[1];
			boolean success = jni.slingPlaybackNegotiation(ipAddress, qos, 20, resume, contentID, 
					DeviceInfoUtils.escapeXml(pduuid), DeviceInfoUtils.escapeXml(oip_frn), DeviceInfoUtils.escapeXml(oip_fcid),
					DeviceInfoUtils.escapeXml(initialPlaybackPosition), DeviceInfoUtils.escapeXml(programType),
					oiptime_base, oiptime_pbpos, oiptime_pbspeed, oiptime_uts,
					category, DeviceInfoUtils.escapeXml(tag), content_provider, masterDeviceId,
					deviceIds, successCode, message);
			
			if (success) {
				result = successCode[0];
				new StringBuilder("PlayFiSingleton - remoteSlingPlayback successCode: ").append(result)
						.append(", message: ").append(message[0]);
			}
		}

		
		return	result;
	}

    /**
	 * @param	masterDevice - PlayFiDevice, the master device
	 * @param 	slaveDevice - PlayFiDevice, the slave device
	 * @return	true if the positive negotiation occurred, false otherwise
	 */
	@Deprecated
	public	boolean	remoteUnlinkDevice(@NonNull PlayFiDevice masterDevice, @NonNull PlayFiDevice slaveDevice) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(masterDevice);
        mSingleton.validateDevice(slaveDevice);

		// The master's paired device supplies both the address and the volume.
		String deviceId = masterDevice.getPairedDeviceId();
		String ipAddress = mSingleton.getIPAddress(deviceId);
		int volume = mSingleton.getVolume(deviceId);
		
		boolean qos = mSingleton.qosEnabled;
		boolean status = false;
		
		new StringBuilder("remoteUnlinkDevice - deviceId: ").append(deviceId).append(", ipAddress: ").append(ipAddress)
				.append(", volume: ").append(volume);

		if(ipAddress != null) {
			// One negotiation per individual slave device. Only the last status is returned, and
			// it is false if the slave has no ids.
			for (String individualDeviceId : slaveDevice.getIndividualDeviceIds()) {
				SSLSocketJNI jni = new SSLSocketJNI();
				status = jni.remoteLinkingNegotiation(false, ipAddress, individualDeviceId, volume, qos, 20);
			}
		}

		return status;
	}

    /**
     * Removes the specified device from a group.
     *
     * @param groupName The name of the group from which to remove
     * @param device The device to remove
     * @return true if successful
     */
    @Deprecated
    public boolean removeDeviceFromGroup(String groupName, PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.removeDeviceFromGroup(groupName, device, true);
    }

    /**
	 * Removes a group.
	 * 
	 * @param groupName the group to remove
	 * @return	boolean - true if the entry was found and removed, else otherwise false.
	 */
	public	boolean	removeGroup(String groupName) 
	{
        return mSingleton.deviceGroupManager.removeGroup(groupName);
	}

    @Deprecated
    public ConnectResult removeServiceGroup(@NonNull PlayFiServiceGroup serviceGroup, final int timeoutMS) throws PlayFiDevice.DeviceNotSupportedException {
        // Stays FAIL_NOT_CONNECTED when the group is not found or has no individual devices.
        ConnectResult removeServiceGroupStatus = ConnectResult.FAIL_NOT_CONNECTED;
        for(PlayFiDevice playFiDevice : serviceGroup.getListOfPlayFiDevices()) {
            mSingleton.validateDevice(playFiDevice);
        }

        mSingleton.lastServiceGroupUpdate = System.currentTimeMillis();

        for(PlayFiServiceGroup psg : mSingleton.serviceGroups) {
            if(psg.equals(serviceGroup)) {
                // Dropped locally before any device is told, whatever the negotiation results. The
                // loop breaks right after, so the removal does not disturb the iteration.
                mSingleton.serviceGroups.remove(psg);
                String groupName = psg.getGroupName();
                String groupLeaderId = psg.getGroupLeaderId();
                PlayFiServiceGroup.PlayFiServiceType serviceType = psg.getServiceType();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
                for(PlayFiDevice device : psg.getListOfPlayFiDevices()) {
                    for(String deviceId : device.getIndividualDeviceIds()) {
                        deviceIdStringArrayList.add(deviceId);
                    }
                }

                for(String deviceId : deviceIdStringArrayList) {
                    SSLSocketJNI jni = new SSLSocketJNI();
                    removeServiceGroupStatus = jni.serviceGroupNegotiationRemove(mSingleton.getIPAddress(deviceId),
                                                                                    mSingleton.qosEnabled,
                                                                                    deviceId,
                                                                                    groupName,
                                                                                    "",
                                                                                    groupLeaderId,
                                                                                    serviceType.ordinal(),
                                                                                    deviceIdStringArrayList.toArray(),
                                                                                    timeoutMS);
                    // Retried once when the first answer is anything but SUCCESS. The last
                    // device's status is returned.
                    if(removeServiceGroupStatus != ConnectResult.SUCCESS) {
                        removeServiceGroupStatus = new SSLSocketJNI().serviceGroupNegotiationRemove(mSingleton.getIPAddress(deviceId),
                                                                                        mSingleton.qosEnabled,
                                                                                        deviceId,
                                                                                        groupName,
                                                                                        "",
                                                                                        groupLeaderId,
                                                                                        serviceType.ordinal(),
                                                                                        deviceIdStringArrayList.toArray(),
                                                                                        timeoutMS);
                    }

                    new StringBuilder("removeServiceGroup - deviceId: ").append(deviceId).append(", status: ")
                            .append(removeServiceGroupStatus);

                }

                break;
            }
        }

        return removeServiceGroupStatus;
    }

    @Deprecated
    public void removeServiceGroup(@NonNull PlayFiServiceGroup serviceGroup) throws PlayFiDevice.DeviceNotSupportedException {
        removeServiceGroup(serviceGroup, -1);
    }

    public boolean removeStereoPairPreset(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.removeStereoPairPreset(device, true);
    }

    public boolean renameGroup(String oldGroupName, String newGroupName)
    {
        boolean result = false;

        PlayFiDeviceGroupManager manager = mSingleton.deviceGroupManager;
        // Stamped even when no group matches.
        manager.lastUpdateTime = System.currentTimeMillis();

        for(int i = 0; i < manager.groups.size(); i++) {
            PlayFiDeviceGroup group = manager.groups.get(i);
            // Exact, case-sensitive match. Only the first group with that name is renamed.
            if(group.getGroupName().contentEquals(oldGroupName)) {
                group.setGroupName(newGroupName);
                result = true;
                break;
            }
        }

        return result;
    }


    @Deprecated
    public void renameServiceGroup(@NonNull PlayFiServiceGroup serviceGroup, @NonNull final String newGroupName) throws PlayFiDevice.DeviceNotSupportedException {
        renameServiceGroup(serviceGroup, newGroupName, -1);
    }

    @Deprecated
    public boolean renameServiceGroup(@NonNull PlayFiServiceGroup serviceGroup, @NonNull final String newGroupName, final int timeoutMS) throws PlayFiDevice.DeviceNotSupportedException {
        for(PlayFiDevice playFiDevice : serviceGroup.getListOfPlayFiDevices()) {
            mSingleton.validateDevice(playFiDevice);
        }

        // False when the group is not found.
        boolean renameServiceGroupStatus = false;

        mSingleton.lastServiceGroupUpdate = System.currentTimeMillis();


        for(PlayFiServiceGroup psg : mSingleton.serviceGroups) {
            if(psg.equals(serviceGroup)) {
                PlayFiServiceGroup.PlayFiServiceType serviceType = psg.getServiceType();
                String groupName = psg.getGroupName();
                String groupLeaderId = psg.getGroupLeaderId();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
                for(PlayFiDevice device : psg.getListOfPlayFiDevices()) {
                    for(String deviceId : device.getIndividualDeviceIds()) {
                        deviceIdStringArrayList.add(deviceId);
                    }
                }

                new StringBuilder("renameServiceGroup - serviceType: ").append(serviceType).append(", oldName: ")
                        .append(groupName).append(", newName: ").append(newGroupName).append(", groupLeaderId: ")
                        .append(groupLeaderId).append(", deviceIdStringArrayList.size(): ")
                        .append(deviceIdStringArrayList.size());

                // Update the service group to have the new name
                psg.setGroupName(newGroupName);

                // The local name changes before any device is told. Each negotiation carries both
                // the new and the old name, with devices taken from the membership at call time.
                // Each device gets one retry, and only the last result is returned.
                for(String deviceId : deviceIdStringArrayList) {
                    SSLSocketJNI jni = new SSLSocketJNI();
                    renameServiceGroupStatus = jni.serviceGroupNegotiationRename(mSingleton.getIPAddress(deviceId),
                                                                                    mSingleton.qosEnabled,
                                                                                    deviceId,
                                                                                    newGroupName,
                                                                                    groupName,
                                                                                    groupLeaderId,
                                                                                    serviceType.ordinal(),
                                                                                    deviceIdStringArrayList.toArray(),
                                                                                    timeoutMS);
                    if(!renameServiceGroupStatus) {
                        renameServiceGroupStatus = new SSLSocketJNI().serviceGroupNegotiationRename(mSingleton.getIPAddress(deviceId),
                                                                                        mSingleton.qosEnabled,
                                                                                        deviceId,
                                                                                        newGroupName,
                                                                                        groupName,
                                                                                        groupLeaderId,
                                                                                        serviceType.ordinal(),
                                                                                        deviceIdStringArrayList.toArray(),
                                                                                        timeoutMS);
                    }

                    new StringBuilder("renameServiceGroup - deviceId: ").append(deviceId).append(", success: ")
                            .append(renameServiceGroupStatus);
                }

                break;
            }
        }

        return renameServiceGroupStatus;
    }

    public boolean renameStereoPairPreset(PlayFiDevice playFiDevice, String oldPresetName, String newPresetName) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.renameStereoPairPreset(playFiDevice, oldPresetName, newPresetName, true);
    }

	/**
	 * Request Amazon Alexa 3PDA service info from the device
	 * 
	 * @param device - the device to request the info from
	 * @return - the info.  An empty string if the request has failed.
	 */
	@NonNull
	@Deprecated
	public String requestAlexa3PDAServiceGetInfo(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

		String deviceId = device.getIndividualDeviceIds().get(0);
		String ipAddress = mSingleton.getIPAddress(deviceId);
		boolean qos = mSingleton.qosEnabled;
		
		String activationStatus = "";
		
		if(ipAddress != null) {
			SSLSocketJNI jni = new SSLSocketJNI();
			activationStatus = jni.requestAlexa3PDAServiceGetInfoNegotiation(ipAddress, qos, 20);
		}
		
		// Null from the native call is also mapped to an empty string, keeping the @NonNull
		// promise.
		if (activationStatus == null) {
			activationStatus = "";
		}
        
        return activationStatus;
	}
	
	/**
     * Request Amazon Alexa 3PDA to Logout
     * 
     * @param device - the device to request to log out
     *
     * @return - the status of the event, true if it was successful, false otherwise
     */
	@Deprecated
    public boolean requestAlexa3PDAServiceLogout(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexa3PDAServiceLogoutNegotiation(ipAddress, qos, 20);
        }

        return success;
    }
    
    /**
     * Request switch to make the given device a Master
     * 
     * @param device - the device to request to set as master
     * @param isMaster - boolean whether to request device be master
     *
     * @return - the status of the event, true if it was successful, false otherwise
     */
	@Deprecated
    public boolean requestAlexa3PDAServiceSetMasterDevice(@NonNull PlayFiDevice device, boolean isMaster) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexa3PDAServiceSetMasterDeviceNegotiation(ipAddress, isMaster, qos, 20);
        }

        return success;
    }

    /**
     * Request locale information from Amazon Alexa Service
     * 
     * @param device - the device to request locale
     *
     * @return - the locale, an empty string if the request has failed.
     */
    @NonNull
	@Deprecated
    public String requestAlexaServiceGetLocale(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);
        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        String localeString = "";

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            localeString = jni.requestAlexaServiceGetLocaleNegotiation(ipAddress, qos, 20);
        }

        // Null from the native call becomes an empty string, as does an unknown address.
        if (localeString == null) {
            localeString = "";
        }

        return localeString;
    }
    
    /**
     * Request Amazon Alexa to Logout
     * 
     * @param device - the device to request to log out
     *
     * @return - the status of the event, true if it was successful, false otherwise
     */
	@Deprecated
    public boolean requestAlexaServiceLogout(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceLogoutNegotiation(ipAddress, qos, 20);
        }

        return success;
    }

    /**
     * Request product metadata from Amazon Alexa
     *
     * @param device - the device to request product metadata
     *
     * @return - the product metadata, null if the request has failed.
     */
	@Deprecated
    public String[] requestAlexaServiceProductMetadata(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);
        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        // Stays null when the address is unknown.
        String[] alexaProductMetadata = null;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            alexaProductMetadata = jni.requestAlexaServiceProductMetadataNegotiation(ipAddress, qos, 20);
        }

        return alexaProductMetadata;
    }

    /**
     * Request set locale information from Amazon Alexa Service
     * 
     * @param device - the device to set locale
     * @param locale - the locale string
     *
     * @return - the status of the event, true if it was successful, false otherwise
     */
	@Deprecated
    public boolean requestAlexaServiceSetLocale(@NonNull PlayFiDevice device, @NonNull String locale) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceSetLocaleNegotiation(ipAddress, locale, qos, 20);
        }

        return success;
    }

    /**
     * Set whether the Alexa notification sounds should be enabled on the given device.
     *
     * @param deviceToSetOn The device that the enabled state should be set on.
     * @param enabled Whether to enable sounds or not
     * @return Whether the command was successful or not
     */
    @Deprecated
    public boolean requestAlexaServiceSetNotificationSoundsEnabled(@NonNull PlayFiDevice deviceToSetOn, boolean enabled) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(deviceToSetOn);

        String deviceId = deviceToSetOn.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceSetNotificationSoundsEnabledNegotiation(ipAddress, enabled, qos, 20);
        }

        return success;
    }

    /**
     * Set whether the Alexa request sound end is enabled on the given device.
     *
     * @param deviceToSetOn The device that the enabled state should be set on.
     * @param enabled Whether to enable sounds or not
     * @return Whether the command was successful or not
     */
    @Deprecated
    public boolean requestAlexaServiceSetRequestSoundEndEnabled(@NonNull PlayFiDevice deviceToSetOn, boolean enabled) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(deviceToSetOn);

        String deviceId = deviceToSetOn.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceSetRequestSoundEndEnabledNegotiation(ipAddress, enabled, qos, 20);
        }

        return success;
    }

    /**
     * Set whether the Alexa request sound start is enabled on the given device.
     *
     * @param deviceToSetOn The device that the enabled state should be set on.
     * @param enabled Whether to enable sounds or not
     * @return Whether the command was successful or not
     */
    @Deprecated
    public boolean requestAlexaServiceSetRequestSoundStartEnabled(@NonNull PlayFiDevice deviceToSetOn, boolean enabled) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(deviceToSetOn);

        String deviceId = deviceToSetOn.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceSetRequestSoundStartEnabledNegotiation(ipAddress, enabled, qos, 20);
        }

        return success;
    }
	
	/**
	 * Request Amazon Alexa to Setup Skip
	 * 
	 * @param device - the device to skip setup
	 *
	 * @return - the status of the event, true if it was successful, false otherwise
	 */
	@Deprecated
	public boolean requestAlexaServiceSetupSkip(@NonNull PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);

        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;

        boolean success = false;

        if(ipAddress != null) {

            SSLSocketJNI jni = new SSLSocketJNI();
            success = jni.requestAlexaServiceSetupSkipNegotiation(ipAddress, qos, 20);
        }

        return success;
	}

    /**
     * Sends a next track request to the device's paired device.
     *
     * @param device The device
     */
    @Deprecated
    public void requestNextTrack(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        // The request goes to the paired device's address on a new thread. Nothing is sent when
        // the address is unknown, and no result is reported back.
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);

        if (ipAddress != null) {
            Runnable task = new TransportNextTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Sends a pause request to the device's paired device.
     *
     * @param device The device to pause
     */
    @Deprecated
    public void requestPause(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);
        if (ipAddress != null) {
            Runnable task = new TransportPauseTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Sends a play request to the device's paired device.
     *
     * @param device The device to play
     */
    @Deprecated
    public void requestPlay(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);
        if (ipAddress != null) {
            Runnable task = new TransportPlayTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Sends a previous track request to the device's paired device.
     *
     * @param device The device
     */
    @Deprecated
    public void requestPreviousTrack(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);
        if (ipAddress != null) {
            Runnable task = new TransportPreviousTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Sends a repeat state update request to the device's paired device.
     *
     * @param device A device to send the update request to
     */
    @Deprecated
    public void requestRepeatUpdate(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);
        if (ipAddress != null) {
            Runnable task = new RepeatToggleTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Sends a shuffle state update request to the device's paired device.
     *
     * @param device The device to send the update request to
     */
    @Deprecated
    public void requestShuffleUpdate(PlayFiDevice device) {
        PlayFiController pfc = mSingleton;
        String deviceId = device.getPairedDeviceId();
        String ipAddress = pfc.getIPAddress(deviceId);

        if (ipAddress != null) {
            Runnable task = new ShuffleToggleTask(pfc, ipAddress, deviceId);
            Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Dispatches internal requests.  The first optional value must be the access key string.
     *
     * @param choice - ID of the request
     * @param optionals - optional values to pass in
     * @return the result of the request, or null
     */
    @Deprecated
    public Object	reservedFunction(int choice, Object ... optionals)
    {
		// Returns null in these cases: the first optional is missing, is not a String, or does not
		// equal the access key; a choice gets the wrong number of optionals; or its call throws
		// DeviceNotSupportedException. Results of boolean-returning calls come back boxed as
		// Boolean.
		Object	result	= null;
		
		// First object must always be the string literal
		if (optionals != null && optionals.length > 0)
		{
			if (!(optionals[0] instanceof String))
			{
				return	result;
			}
			
			if (((String)optionals[0]).contentEquals("de23hn2207d99r74hkp169a3fyz035h633t65o94"))
			{
				if (choice == 4000000)
				{
					// Accepts [key, device], which uses zone 0, or [key, device, zone].
					if (optionals.length != 3 && optionals.length != 2)
					{
						return	result;
					}
					
					PlayFiDevice device = (PlayFiDevice)optionals[1];
					PlayFiZoneEnum zone = PlayFiZoneEnum.ZONE_0;
					
					if (optionals.length == 3)
					{
						zone	= (PlayFiZoneEnum)optionals[2];
					}
					
					int zoneInt = zoneEnumToInt(zone);
					try {
                        // Pairs with the PLAY_FI source and the edit flag off. This goes straight
                        // to the controller, so the zone/source checks of the private
                        // pairWithDevice do not run, and false is passed where that overload
                        // passes true.
                        mSingleton.pairDevice(device, zoneInt, true, PlayFiSourceEnum.PLAY_FI, false, false);
                    } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
				}
				else if (choice == 4000001) {
                    if (optionals.length != 3 && optionals.length != 4) {
                        return result;
                    }

                    PlayFiDevice device = (PlayFiDevice) optionals[1];

                    String deviceUtterance = (String) optionals[2];

                    // With a fourth optional holding an address, the resolved and encoded name is
                    // sent straight to that address. Otherwise the raw utterance goes through
                    // setDeviceName for the device.
                    String ipAddress = null;
                    if (optionals.length == 4) {
                        ipAddress = (String) optionals[3];
                    }

                    if (ipAddress != null) {
                        PlayFiController pfc = mSingleton;
                        String normalizedName = pfc.resolveName(deviceUtterance);
                        if (normalizedName != null) {
                            normalizedName = DeviceInfoUtils.escapeXml(normalizedName);
                            // Nothing is sent when the name cannot be resolved, encodes to an
                            // empty string, or there is no network information.
                            if (!normalizedName.contentEquals("")) {
                                NetworkInformation info = pfc.getNetworkInformation();
                                if (info != null) {
                                    pfc.sendDeviceName(ipAddress, normalizedName, 0);
                                }
                            }
                        }
                    } else {
                        try {
                            mSingleton.setDeviceName(device, deviceUtterance, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
				}
				else if (choice == 4000002) {
                    if (optionals.length == 2) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];
                        try {
                            mSingleton.playAudioCue(device, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
				// Attempt to pair with the device that we're connected to over Bluetooth
				else if (choice == 4000003) {
                    if (optionals.length == 1) {
                        try {
                            pairWithTheDeviceThatWeAreConnectedToOverBluetooth(PlayFiZoneEnum.ZONE_0, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
				else if (choice == 4000004) {
                    if (optionals.length == 2) {
						PlayFiDevice device	= (PlayFiDevice)optionals[1];
                        try {
                            return mSingleton.removeStereoPairPreset(device, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {
                            return false;
                        }
					}
				}
				else if (choice == 4000005) {
					if (optionals.length == 4) {
						PlayFiDevice device	= (PlayFiDevice)optionals[1];
						String oldPresetName	= (String)optionals[2];
						String		newPresetName	= (String)optionals[3];
                        try {
                            return mSingleton.renameStereoPairPreset(device, oldPresetName, newPresetName, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {
                            return false;
                        }
					}
				}
				else if (choice == 4000006) {
                    if (optionals.length == 4) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];
                        int value = (Integer) optionals[2];
                        int zoneInt = zoneEnumToInt((PlayFiZoneEnum) optionals[3]);
                        try {
                            mSingleton.setVolume(device, value, zoneInt, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
                else if (choice == 4000007) {
                    if (optionals.length == 3) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];
                        int zoneInt = zoneEnumToInt((PlayFiZoneEnum) optionals[2]);
                        try {
                            mSingleton.linkDevice(device, zoneInt, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
				else if (choice == 4000008) {
                    if (optionals.length == 3) {
                        String groupName = (String) optionals[1];
                        PlayFiDevice pd = (PlayFiDevice) optionals[2];
                        try {
                            mSingleton.removeDeviceFromGroup(groupName, pd, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
				else if (choice == 4000009) {
                    if (optionals.length == 3) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];
                        int zoneInt = zoneEnumToInt((PlayFiZoneEnum) optionals[2]);
                        try {
                            mSingleton.unlinkDevice(device, zoneInt, false);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {
                            dnse.printStackTrace();
                        }
                    }
                }
				else if (choice == 4000010) {
                    if (optionals.length == 2) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];
                        if (device != null) {
                            String ipAddress = getIPAddressOfDevice(device);
                            if (ipAddress != null) {
                                SSLSocketJNI jni = new SSLSocketJNI();
                                jni.cancelPlayFiNegotiation(ipAddress, DeviceInfoUtils.getManufacturer(), DeviceInfoUtils.getModel(), "", "", getQOS());
                            }
                        }
                    }
                }
				else if (choice == 4000011) {
					if (optionals.length == 3 || optionals.length == 4) {
						PlayFiDevice pd	= (PlayFiDevice)optionals[1];
						String	leaderID	= (String)optionals[2];
						
						// The zone here is a raw Integer, not a PlayFiZoneEnum as in the other
						// choices, and it defaults to 0.
						int zoneInt	= 0;
						
						if (optionals.length == 4) {
							zoneInt	= (Integer)optionals[3];
						}
						
						if (pd != null && leaderID != null) {
                            return mSingleton.applyLeader(pd, leaderID, zoneInt);
                        }
					}
				}
                else if (choice == 4000012) {
                    if (optionals.length == 2) {
                        int zoneInt	= zoneEnumToInt((PlayFiZoneEnum)optionals[1]);

                        return mSingleton.activateZone(zoneInt);
                    }
                }
                else if (choice == 4000013) {
                    if (optionals.length == 2) {
                        PlayFiDevice pd	= (PlayFiDevice)optionals[1];

                        if (pd != null) {
                            return mSingleton.configureDevice(pd);
                        }
                        return false;
                    }
                }
                else if (choice == 4100000) {
                    if (optionals.length == 3) {
                        ArrayList<String> deviceIds = new ArrayList<>();
                        // Only an ArrayList is read; any other List type is ignored. Only its
                        // String entries are kept. The call is skipped if no ids remain or the
                        // level name is null.
                        if (optionals[1] instanceof  ArrayList) {

                            for (int i = 0; i < ((List) optionals[1]).size(); ++i) {
                                Object obj = ((List) optionals[1]).get(i);
                                if (obj instanceof String) {
                                    deviceIds.add((String) obj);
                                }
                            }

                        }
                        String nameOfQOSLevel = (String) optionals[2];
                        if (deviceIds.size() > 0 && nameOfQOSLevel != null) {
                            mSingleton.updateDevices(deviceIds, nameOfQOSLevel);
                        }
                    }
                }
                else if (choice == 4100001) {
                    if (optionals.length == 4) {
                        String deviceName = (String) optionals[1];
                        String deviceUtterance = (String) optionals[2];
                        String sourceOrDevice = (String) optionals[3];

                        if (deviceName != null && deviceUtterance != null && sourceOrDevice != null) {
                            mSingleton.addNameEntry(deviceName, deviceUtterance, sourceOrDevice);
                        }
                    }
                }
                else if (choice == 4100002) {
                    if (optionals.length == 2) {
                        ArrayList<String> deviceIds = new ArrayList<>();
                        // Same filtering as 4100000, but restartDevices is called even with an
                        // empty id list.
                        if (optionals[1] instanceof  ArrayList) {

                            for (int i = 0; i < ((List) optionals[1]).size(); ++i) {
                                Object obj = ((List) optionals[1]).get(i);
                                if (obj instanceof String) {
                                    deviceIds.add((String) obj);
                                }
                            }

                        }
                        mSingleton.restartDevices(deviceIds);
                    }
                }
                else if (choice == 4100003) {
                    if (optionals.length == 2) {
                        String individualDeviceId = (String) optionals[1];
                        if (individualDeviceId != null) {
                            // Returns null when the id is unknown or no device list has come yet.
                            NetworkInformation networkInformation = this.mSingleton.getNetworkInformation();
                            return networkInformation != null ? networkInformation.getDevice(individualDeviceId) : null;
                        }
                    }
                }
                else if (choice == 4100004) {
                    if (optionals.length == 4) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];

                        String upgradeServerIpAddress = (String) optionals[2];
                        String portToUse = (String) optionals[3];

                        try {
                            return mSingleton.sendUpgradeCommand(device, upgradeServerIpAddress, portToUse);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
                else if (choice == 4100005) {
                    if (optionals.length == 4) {
                        PlayFiDevice device = (PlayFiDevice) optionals[1];

                        String upgradeServerIpAddress = (String) optionals[2];
                        String portToUse = (String) optionals[3];

                        try {
                            return mSingleton.sendSecondaryUpgradeCommand(device, upgradeServerIpAddress, portToUse);
                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
                // Send an update cancel request to the master device
                else if (choice == 4100006) {
                    if (optionals.length == 2) {
                        PlayFiDevice masterDevice = (PlayFiDevice) optionals[1];
                        try {
                            mSingleton.validateDevice(masterDevice);
                            // Only the first individual device of the master receives the cancel.
                            // The result is false when its address is unknown.
                            String deviceId = masterDevice.getIndividualDeviceIds().get(0);

                            String ipAddress = mSingleton.getIPAddress(deviceId);
                            boolean qos = mSingleton.qosEnabled;

                            boolean cancelStatus = false;

                            if(ipAddress != null) {
                                SSLSocketJNI jni = new SSLSocketJNI();
                                cancelStatus = jni.updateCancelRequestNegotiation(ipAddress, deviceId, qos, 20);
                            }

                            return cancelStatus;

                        } catch (PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
                // Returns the update status of the device, or an empty string if it is not known
                else if (choice == 4100007) {
                    if (optionals.length == 2) {
                        String deviceId = (String) optionals[1];
                        NetworkInformation info = this.mSingleton.getNetworkInformation();
                        if (info != null) {
                            NetworkedDevice device = info.getDevice(deviceId);
                            if (device != null) {
                                return device.getUpdateStatus();
                            }
                        }
                        // Also returned when there is no network information.
                        return "";
                    }
                }
                else if (choice == 4100008) {
                    if (optionals.length == 4) {
                        PlayFiDevice pd = (PlayFiDevice) optionals[1];
                        String deviceId = (String) optionals[2];
                        String rookSerialNumber = (String) optionals[3];

                        try {
                            return this.mSingleton.registerSerialNumber(pd, deviceId, rookSerialNumber);
                        } catch(PlayFiDevice.DeviceNotSupportedException dnse) {}
                    }
                }
            }
        }
		
		return result;
	}

	public void restartDevices(List<PlayFiDevice> listOfDevices) {
	
		// A null list does nothing.
		if (listOfDevices != null) { 

			ArrayList<String>	deviceIds	= new ArrayList<String>(); 
				
			for (int i = 0; i < listOfDevices.size(); ++i) {

				// Incompatible devices are skipped, and nothing is sent when no id remains.
				boolean compatible = listOfDevices.get(i).isCompatible();
				if (compatible) {
					for (String deviceId : listOfDevices.get(i).getIndividualDeviceIds()) {
						deviceIds.add(deviceId);
					}
				}
			}
			
			if (deviceIds.size() > 0) {
				mSingleton.restartDevices(deviceIds);
			}
		}
	}


    public void restartPreviousAudioSource() {
        restartPreviousAudioSource(PlayFiZoneEnum.ZONE_0);
    }
	
	/**
	 * Restarts the previous audio source in the zone.
	 */
	public void	restartPreviousAudioSource(PlayFiZoneEnum ourDiscreteZone) {
        int zoneInt = zoneEnumToInt(ourDiscreteZone);
        mSingleton.restartPreviousSource(zoneInt);
	}

	@Deprecated
	public boolean	searchingForDevices() {
		return mSingleton.searchingForDevices;
	}


    @Deprecated
    public void sendAlexa3PDACertificateSigningRequest(@NonNull PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);

        Runnable task = new AlexaCertificateTask(mSingleton, zoneInt);
        Thread t = new Thread(task);
        t.start();
    }
	
	/**
	 * Sends the device configuration request for the Alexa 3PDA in the zone.
	 */
    @Deprecated
	public	void		sendAlexa3PDADeviceConfigurationRequest(@NonNull PlayFiZoneEnum zone,
                                                                @NonNull String username,
                                                                @NonNull String advertiser,
                                                                @NonNull String productName,
                                                                @NonNull String productVersion,
                                                                @NonNull String buildId,
                                                                @NonNull String productType
    ) {
        int zoneInt = zoneEnumToInt(zone);

        Runnable task = new AlexaConfigurationTask(mSingleton, zoneInt, username, advertiser, productName, productVersion, buildId, productType);
        Thread t = new Thread(task);
        t.start();
	}

    /**
     * Sends the supplied data out via the data pass-through on the MCU
     *
     * @param data - the data to send
     * @return - an appropriate MCUDataPassthroughErrorEnum.
     */
    public MCUDataPassthroughErrorEnum sendPassthroughData(byte[] data) {
        return sendPassthroughData(data, PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Sends the supplied data out via the data pass-through on the MCU
     *
     * @param data - the data to send
     * @param zone - the zone identifier
     * @return - an appropriate MCUDataPassthroughErrorEnum.
     */
    public MCUDataPassthroughErrorEnum sendPassthroughData(byte[] data, PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.sendPassthrough(data, zoneInt);
    }

    public byte[] sendPassthroughQueryData(byte[] data) {
        return sendPassthroughQueryData(data, PlayFiZoneEnum.ZONE_0);
    }

    /**
     * Sends the supplied query data out via the data pass-through on the MCU
     *
     * @param data - the data to send
     * @param zone - the zone identifier
     * @return - the response data
     */
    public byte[] sendPassthroughQueryData(byte[] data, PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.sendPassthroughQuery(data, zoneInt);
    }

    public void sendRearChannelNetworkConnectRequest(@NonNull String productId,
                                                        @NonNull String productDSN,
                                                        @NonNull String clientId,
                                                        @NonNull String clientSecret
    )
    {
        // Passes null for the extra key and value.
        sendRearChannelNetworkConnectRequest(productId, productDSN, clientId, clientSecret, null, null);
    }

    /**
     * Sends the network connect request on a background thread.
     *
     * @param productId -
     * @param productDSN -
     */
    public void sendRearChannelNetworkConnectRequest(@NonNull String productId,
                                                @NonNull String productDSN,
                                                @NonNull String clientId,
                                                @NonNull String clientSecret,
                                                @NonNull String firstKey,
                                                @NonNull String firstValue
    )
    {
        Runnable myRunnable = new RearChannelConnectTask(mSingleton,
                                                                                    productId,
                                                                                    productDSN,
                                                                                    clientId,
                                                                                    clientSecret,
                                                                                    firstKey,
                                                                                    firstValue);
        Thread t = new Thread(myRunnable);
        t.start();
    }

    /**
     * When set to true the volume will be adjusted on a new connection.  When set
     * to false PlayFi will not adjust the volume on a new connection
     *
     * @param adjustVolumeOnConnection - true if volume should be adjusted on new connection false if not
     */
    public void setAdjustVolumeOnConnection(boolean adjustVolumeOnConnection) {
        mSingleton.adjustVolumeOnConnection = adjustVolumeOnConnection;

        // The in-memory value always changes; it is persisted only when a context is known.
        if(mSingleton.context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mSingleton.context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.solrovia.playfi.adjust_volume_on_connection", adjustVolumeOnConnection);
            editor.apply();
        }
    }

    public void setCurrentZone(PlayFiZoneEnum zone)	{
		mSingleton.currentZone	= zone;
	}
	
	public void setDeviceName(PlayFiDevice device, String name) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.setDeviceName(device, name, true);
	}

	public void setDriverVersion(String newVersion) {
		mSingleton.driverVersion = newVersion;
	}
	
	/**
	 * @param enabled - Whether external source mode is enabled or not
	 */
    @Deprecated
	public void	setExternalSourceEnabled(boolean enabled)
	{
		// Each feature setter passes its own flag value (1, 2, 4, 8, 16, 32, 64, 128, 256).
		// updateRepeatMode and updateShuffleMode read 256 back with isFlagEnabled.
		mSingleton.setFlagEnabled(4, enabled);
	}
	
	
	/**
	 * @param enabled - whether the global volume control is enabled or not
	 */
    @Deprecated
	public void		setGlobalVolumeControlEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(16, enabled);
	}	
	
	/**
	 * Used to set the global volume (f/device groups)
	 */
	public void	setGlobalVolumeLevel(int level)
	{
        setGlobalVolumeLevel(level, PlayFiZoneEnum.ZONE_0);
	}

    /**
     * Used to set the global volume (f/device groups)
     */
    public void setGlobalVolumeLevel(int level, PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        mSingleton.setGlobalVolume(level, zoneInt);
    }

    /**
	 * Used to set the global volume (f/device groups)
	 */
    @Deprecated
	public void	setGlobalVolumeLevel(String groupId, int level)
	{
		mSingleton.setGlobalVolume(groupId, level);
	}
	
	/**
	 * Sets the global volume level to the previous global volume
	 * level.
	 */
	public void	setGlobalVolumeLevelToItsPreviousLevel()
	{
        setGlobalVolumeLevelToItsPreviousLevel(PlayFiZoneEnum.ZONE_0);
    }

    public void setGlobalVolumeLevelToItsPreviousLevel(PlayFiZoneEnum zone)
    {
        int zoneInt = zoneEnumToInt(zone);

        PlayFiController pfc = mSingleton;
        NetworkInformation info = pfc.getNetworkInformation();
        // The stored level is always restored. It is pushed to devices only when network
        // information exists and the zone is paired.
        if (info != null && pfc.isPaired(zoneInt)) {
            pfc.globalVolumeLevels[zoneInt] = pfc.previousGlobalVolumeLevels[zoneInt];

            info.setVolumes(info.connectedDevices, zoneInt);
            pfc.applyGlobalVolume(zoneInt);
        }
        else {
            pfc.globalVolumeLevels[zoneInt] = pfc.previousGlobalVolumeLevels[zoneInt];
        }
	}
	
	/**
	 * @param deviceId - the leader deviceID
	 */
	@Deprecated
	public void		setGlobalVolumeLevelToItsPreviousLevel(String deviceId)
	{
		// Locks are taken in the order playFiZoneGroups, then info.connectedDevices. An unknown id
		// does nothing.
		synchronized (mSingleton.playFiZoneGroups) {
			PlayFiZoneGroup session = mSingleton.playFiZoneGroups.get(deviceId);
			if (session != null) {
				NetworkInformation	info = session.controller.getNetworkInformation();
				if (info == null) {
					session.defaultVolume	= session.previousVolume;
				}
				else {
					session.defaultVolume	= session.previousVolume;
					
					List<NetworkedDevice>	deviceList = 
							session.getNetworkedDevices(info);
					
					synchronized (info.connectedDevices) {
						info.setVolumes(deviceList, -1);
					}
					
					session.applyVolumes(deviceList, info);
				}
			}
		}
	}

	public void	setInternetConnectionLost()
	{
		PlayFiController pfc	= mSingleton;
        // A null current zone maps to zone 0.
        int zone = getInstance().zoneEnumToInt(pfc.currentZone);

		pfc.zoneErrors[zone]	= PlayFiErrorEnum.NO_INTERNET_CONNECTION;
	}
	
	@Deprecated
	public void	setLineInEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(1, enabled);
	}

	@Deprecated
	public void	setNormalizedVolumeEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(8, enabled);
	}

	/**
	 * Sets the current error of the zone.
	 * 
	 * @param zone - the PlayFiZone 
	 * @param erroredEnum - the errorenum to set the current one to
	 */	
    public void setPlayFiErrorEnum(PlayFiZoneEnum zone, PlayFiErrorEnum erroredEnum)
    {
        int zoneInt = zoneEnumToInt(zone);

        mSingleton.zoneErrors[zoneInt]	= erroredEnum;
    }
	
	/**
	 * Setter function to enable or disable QOS.
	 * @param newQOSvalue Value that describes whether QOS should be enabled or disabled
	 */
	public void setQOS(boolean newQOSvalue) {
		mSingleton.qosEnabled = newQOSvalue;

        // Kept in step with the branch in initializeSDK.
        if(newQOSvalue) {
            mSingleton.qosValue = 0xE0;
        } else {
            mSingleton.qosValue = 0x0;
        }

		if (mSingleton.publicSingleton != null) {
			// Only zones 0 to 3, as in initializeSDK.
			for (int i = 0; i < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_ZONES; ++i) {
				mSingleton.publicSingleton.setQOS(newQOSvalue, i);
			}
		}

		// Persist the setting
		if (mSingleton.context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mSingleton.context);
			SharedPreferences.Editor editor = preferences.edit();
			// Same key that initializeSDK reads, so the setting holds on the next start. apply
			// writes asynchronously.
			editor.putBoolean("mbqosisenabledforcommands", newQOSvalue);
			
			editor.apply();
		}
	}


	@Deprecated
	public boolean setRearChannelDistance(MultiChannelDevice mcd, String
			leftDistance, String rightDistance, int numNegotiationRetries) {

		PlayFiController pfc = mSingleton;
		// The result reflects only whether the setup has the named left speaker. It is true even
		// when no address is found and nothing is sent. The change itself runs on its own thread.
		boolean status = mcd.containsSpeakerKey(leftDistance);
		if (status) {
			String ipAddress = pfc.getIPAddress(mcd.getId());
			if (ipAddress != null) {
				Runnable myRunnable = new RearChannelDistanceTask(pfc, mcd, leftDistance, ipAddress, rightDistance, numNegotiationRetries);
				Thread t = new Thread(myRunnable);
				t.start();
			}
		}

		return status;
	}

    @Deprecated
	public void	setRearChannelEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(2, enabled);
	}

	@Deprecated
	public boolean setRearChannelLevel(MultiChannelDevice mcd, String leftLevel, String rightLevel, int numNegotiationRetries) {

		PlayFiController pfc = mSingleton;
		// As in setRearChannelDistance, the result does not wait for the background task.
		boolean status = mcd.containsSpeakerKey(leftLevel);
		if (status) {
			String ipAddress = pfc.getIPAddress(mcd.getId());
			if (ipAddress != null) {
				Runnable myRunnable = new RearChannelLevelTask(pfc, mcd, leftLevel, ipAddress, rightLevel, numNegotiationRetries);
				Thread t = new Thread(myRunnable);
				t.start();
			}
		}

		return status;
	}
	
    @Deprecated
	public void setRemoteMetadataEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(64, enabled);
	}
	
    @Deprecated
	public void setRemoteSessionsEnabled(boolean enabled)
	{
		mSingleton.setFlagEnabled(32, enabled);
	}
	
    @Deprecated
	public void setRemoteTransportControlUpdateEnabled(boolean nextPreviousFlag, boolean repeatShuffleFlag)
	{
		// Two separate flags: 128 for next/previous and 256 for repeat/shuffle.
		mSingleton.setFlagEnabled(128, nextPreviousFlag);
		mSingleton.setFlagEnabled(256, repeatShuffleFlag);
	}

    /**
     * Sends a sleep mode command to the device
     *
     * @param ourState The boolean state to set sleep mode to
     */
    @Deprecated
    public boolean setSleepMode(@NonNull PlayFiDevice device, boolean ourState) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.validateDevice(device);

        String deviceId = device.getIndividualDeviceIds().get(0);
        String ipAddress = mSingleton.getIPAddress(deviceId);
        boolean qos = mSingleton.qosEnabled;
        boolean status = false;

        if(ipAddress != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            status = jni.setSleepModeNegotiation(ipAddress, ourState, qos, 20);
        }

        return status;
    }

    /**
     * Sets the update public singleton.
     *
     * @param newPublicSingleton - the update public singleton interface
     */
    public void	setUpdatePublicSingleton(PlayFiUpdatePublicSingletonInterface newPublicSingleton) {
        if (this.mSingleton.updateInterface != newPublicSingleton) {
            this.mSingleton.updateInterface = newPublicSingleton;
        }
    }

    /**
     * Sets the volume of the device in zone 0
     *
     * @param pd, the device
     * @param volumeLevel, the volume level
     */
    public void setVolumeOfDevice(PlayFiDevice pd, int volumeLevel) throws PlayFiDevice.DeviceNotSupportedException {
        setVolumeOfDevice(pd, volumeLevel, PlayFiZoneEnum.ZONE_0);
    }

    public void	setVolumeOfDevice(PlayFiDevice pd, int newSimpleVolume, PlayFiZoneEnum zone) throws PlayFiDevice.DeviceNotSupportedException {
	    int zoneInt = zoneEnumToInt(zone);

	    mSingleton.setVolume(pd, newSimpleVolume, zoneInt, true);
    }

    /**
     * Sets the volume of a device within a session
     *
     * @param groupId, the leader device id of the session
     * @param pdu, the device within the session
     * @param newSimpleVolume, the volume level
     */
    @Deprecated
    public void	setVolumeOfDevice(String groupId, String pdu, int newSimpleVolume) {
        synchronized (mSingleton.playFiZoneGroups) {
            PlayFiZoneGroup singleSession = mSingleton.playFiZoneGroups.get(groupId);
            if (singleSession != null) {
                PlayFiDevice pd = singleSession.devicesById.get(pdu);
                if (pd != null) {
                    NetworkInformation info = singleSession.controller.getNetworkInformation();
                    // Without network information only the session volume is stored.
                    if (info == null) {
                        singleSession.defaultVolume = newSimpleVolume;
                    } else {

                        for (String deviceId : pd.getIndividualDeviceIds()) {
                            info.setVolume(deviceId, newSimpleVolume);
                            singleSession.controller.setDeviceVolume(deviceId, newSimpleVolume);
                        }

                        // Recomputed from the devices, so it can differ from newSimpleVolume when
                        // the session holds several devices.
                        singleSession.defaultVolume = singleSession.getVolume();
                    }
                }
            }
        }
    }

	@Deprecated
	public boolean spotifyDevicesAvailable()
	{
		boolean result = false;
		
		List<PlayFiDevice> devices = getListOfPlayFiDevices();
		if (devices != null)
		{
			for (PlayFiDevice device : devices)
			{
				if (device.isSpotifySupported())
				{
					result	= true;
					break;
				}
			}
		}
		
		return	result;
	}

	@Deprecated
	public void	startRedistribution(boolean enabled) {
		PlayFiController pfc = mSingleton;
		int ourZone = PlayFiController.getZoneIndex(PlayFiZoneEnum.REDISTRIBUTION_ZONE);

		synchronized (pfc.groupLock) {
			// Cleared before the task starts, so an answer to an earlier request is not read as
			// the answer to this one.
			pfc.redistributionStarted	= null;
		}
		
		Runnable myRunnable = new AudioRedistributionTask(pfc, ourZone, enabled);
		Thread t	= new Thread(myRunnable);
		t.start();
	}

    public void startSearchingForPlayFiDevices()
    {
        mSingleton.startSearching();
    }

    @Deprecated
    public void	stopRedistribution(PlayFiDevice pd) throws PlayFiDevice.DeviceNotSupportedException {
        PlayFiController pfc = mSingleton;
        // Nothing is sent unless redistribution is in progress and the address is known.
        if (pfc.isRedistributionInProgress(pd)) {
            String ipAddress = pfc.getIPAddress(pd.getId());
            if (ipAddress != null) {
                Runnable r = new StopAudioRedistributionTask(pfc, ipAddress, pd);
                Thread t = new Thread(r);
                t.start();
            }
        }
    }


    public void stopSearchingForPlayFiDevices()
    {
        mSingleton.stopSearching();
    }

    @Deprecated
	public void	switchRedistributionInputChannel(@NonNull String desiredSequenceNumber)
	{
		PlayFiController pfc = mSingleton;
		int ourZone = PlayFiController.getZoneIndex(PlayFiZoneEnum.REDISTRIBUTION_ZONE);
		
		synchronized (pfc.groupLock) {
			// Cleared before the task starts, so an earlier switch answer is not read as the
			// answer to this one.
			pfc.channelSwitched	= null;
		}
		
		Runnable myRunnable = new SwitchInputChannelTask(pfc, ourZone, desiredSequenceNumber);
		Thread t	= new Thread(myRunnable);
		t.start();
	}

    /**
     * Switches the stereo pair preset of the device.
     *
     * @return the success or failure of the switch
     */
    public boolean switchStereoPairPreset(@NonNull PlayFiDevice deviceSolroviaGroup) throws PlayFiDevice.DeviceNotSupportedException {
        return mSingleton.switchStereoPairPreset(deviceSolroviaGroup);
    }
	
	public boolean	theNetworkInformationHasChanged()
	{
		boolean		informationHasBeenUpdated	= false; // default to false
		
		NetworkInformation info = mSingleton.getNetworkInformation();
		// Read and clear: only one caller sees a given change.
		if (info != null && info.changed) {
			// Reset the flag once it has been read
			info.changed	= false;
			informationHasBeenUpdated	= true;
		}
		
		return	informationHasBeenUpdated;
	}
	
	
	public boolean	thisIsAnAmazonDevice()
	{
		return	PlayFiController.isAmazonDevice();
	}
	
	public void		trackApplicationEventViaGoogleAnalytics(String category, String action, String label, int value)
	{
		mSingleton.trackEvent(category, action, label, value);
	}

    /**
     * Sends a TV multiroom connect request from the master device to the slave device.
     *
     * @param masterDevice - device to initiate the connection
     * @param slaveDevice - a particular device to include
     */
    @Deprecated
    public void		tvMultiroomConnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull PlayFiDevice slaveDevice) throws PlayFiDevice.DeviceNotSupportedException {
        tvMultiroomConnectRequest(masterDevice, slaveDevice, "");
    }

    /**
     * Sends a TV multiroom connect request from the master device to the slave device.
     *
     * @param masterDevice - device to initiate the connection
     * @param slaveDevice - a particular device to include
     * @param location - location of the device
     */
    @Deprecated
    public void		tvMultiroomConnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull PlayFiDevice slaveDevice, String location) throws PlayFiDevice.DeviceNotSupportedException {
        List<PlayFiDevice> slaveDevices = new ArrayList<PlayFiDevice>();
        slaveDevices.add(slaveDevice);
        mSingleton.tvMultiroomConnect(masterDevice, slaveDevices, location);
    }

    /**
     * Sends a TV multiroom connect request from the master device to the slave devices.
     *
     * @param masterDevice - device to initiate the connection
     * @param slaveDevices - list of devices to include
     */
    @Deprecated
    public void tvMultiroomConnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull List<PlayFiDevice> slaveDevices) throws PlayFiDevice.DeviceNotSupportedException {
        mSingleton.tvMultiroomConnect(masterDevice, slaveDevices, "");
    }

    /**
	 * Sends a TV multiroom disconnect/connect request to the master device.
	 *
	 * @param masterDevice - the "master" device
	 * @param slaveDevices - the set of slave devices
	 * @param blockingDevices - the set of blocking devices
	 */
	@Deprecated public void	tvMultiroomDisconnectConnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull List<PlayFiDevice> slaveDevices, @NonNull List<PlayFiDevice> blockingDevices) throws PlayFiDevice.DeviceNotSupportedException {
		PlayFiController pfc = mSingleton;
		List<String> slaveDeviceIds = new ArrayList<String>();
		List<String> blockers = new ArrayList<String>();
		
		// Every device is validated before the task starts, so one unsupported device means
		// nothing is sent.
		mSingleton.validateDevice(masterDevice);
		
		for (PlayFiDevice pd : slaveDevices) {
			mSingleton.validateDevice(pd);
			
			slaveDeviceIds.addAll(pd.getIndividualDeviceIds());
		}
		
		for (PlayFiDevice pd : blockingDevices) {
			mSingleton.validateDevice(pd);
			
			blockers.addAll(pd.getIndividualDeviceIds());
		}

        // Only the master's first individual device is addressed.
        String ipAddress = pfc.getIPAddress(masterDevice.getIndividualDeviceIds().get(0));
        if (ipAddress != null) {
            Runnable myRunnable = new HeadFiConnectionTask(pfc, slaveDeviceIds, ipAddress, blockers);

            Thread t = new Thread(myRunnable);
            t.start();
        }
	}
	
	/**
	 * Sends a TV multiroom disconnect request from the master device to the slave devices.
	 * 
	 * @param masterDevice - the "master" device
	 * @param slaveDevices - the set of slave devices
	 */
	@Deprecated
	public	void	tvMultiroomDisconnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull List<PlayFiDevice> slaveDevices) throws PlayFiDevice.DeviceNotSupportedException {
	    mSingleton.tvMultiroomDisconnect(masterDevice, slaveDevices);
	}
	
	/**
	 * Sends a TV multiroom disconnect request from the master device to the slave device.
	 *
	 * @param masterDevice - the "master" device
	 * @param slaveDevice - the slave device
	 */
    @Deprecated
    public void tvMultiroomDisconnectRequest(@NonNull PlayFiDevice masterDevice, @NonNull PlayFiDevice slaveDevice) throws PlayFiDevice.DeviceNotSupportedException {
        PlayFiController pfc = mSingleton;
        List<PlayFiDevice> slaveDevices = new ArrayList<PlayFiDevice>();
        slaveDevices.add(slaveDevice);
        pfc.tvMultiroomDisconnect(masterDevice, slaveDevices);
    }
	
	

	/**
	 * Sends a TV multiroom source change request to the device
	 * 
	 * @param device - full device
	 * @param macAddress - the source to change to
	 */
    @Deprecated
	public void tvMultiroomSourceChangeRequest(@NonNull PlayFiDevice device, @NonNull String macAddress) throws PlayFiDevice.DeviceNotSupportedException {
		PlayFiController pfc	= mSingleton;
		
		mSingleton.validateDevice(device);
		String deviceId	= device.getIndividualDeviceIds().get(0);

		String ipAddress = pfc.getIPAddress(deviceId);

		if (ipAddress != null) {
		    Runnable myRunnable = new HeadFiInputSourceTask(pfc, deviceId, ipAddress, macAddress);
		    Thread t = new Thread(myRunnable);
		    t.start();
		}
	}
	
	
	/**
	 * Unlinks the device in zone 0.
	 * 
	 * @param	device, the device to unlink
	 */
	public void	unlinkDevice(PlayFiDevice device) throws PlayFiDevice.DeviceNotSupportedException {
		unlinkDevice(device, PlayFiZoneEnum.ZONE_0);
	}

	public void	unlinkDevice(PlayFiDevice device, PlayFiZoneEnum zone) throws PlayFiDevice.DeviceNotSupportedException {
		int zoneInt = zoneEnumToInt(zone);
        mSingleton.unlinkDevice(device, zoneInt, true);
	}

	/**
     * Unpairs zone 0
	 */
    public void	unpair() {
        unpair(PlayFiZoneEnum.ZONE_0);
    }

    public void	unpair(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);
        mSingleton.unpair(zoneInt, true);
    }

	/**
	 * Unregisters the Alexa 3PDA callback.
	 */
	@Deprecated
    public void unregisterAlexa3PDACallback(@NonNull ControllerObserver observer) {
        mSingleton.alexa3PDACallbacks.remove(observer);
    }

	/* Unregisters a state callback from this controller.
	 */
	public void		unregisterCallbackForNetworkUpdates(PlayFiStateCallbackInterface callback) {
		mSingleton.unregisterStateCallback(callback);
	}

    @Deprecated
    public void	unregisterCallbackForSecondaryUpdates(PlayFiGroupListener listener)
    {
        mSingleton.secondaryCallbacks.remove(listener);
    }
	
	

    /**
     * Unregisters (erases) the registered Crashlytics logging callback.
     */
    @Deprecated
    public void unregisterCrashlyticsLogInterface()
    {
        mSingleton.crashlyticsLogger = null;
    }

	
	/**
	 * Unregisters the rear-channel distance change callback of the device.
	 * 
	 * @param deviceId - the device
	 * @return true if the callback was removed, false otherwise
	 */
	@Deprecated
	public boolean	unregisterRearChannelDistanceChangeCallback(@NonNull String deviceId) {
        return mSingleton.removeRearChannelDistanceCallback(deviceId);
    }
	
	
	/**
	 * Unregisters the rear-channel level change callback of the device.
	 *
	 * @param deviceId - the device
	 * @return					- true if successful, else otherwise false.
	 */
	@Deprecated
	public boolean	unregisterRearChannelLevelChangeCallback(@NonNull String deviceId) {
        return mSingleton.removeRearChannelLevelCallback(deviceId);
	}
	
	/**
	 * Remove the rear-channel setup callback
	 *
	 * @param cb					- the callback to remove
	 * @return							- true if able to remove, else false.
	 */
	@Deprecated
	public boolean	unregisterRearChannelSetupCallback(@NonNull PlayFiEventListener cb)
	{
		return mSingleton.removeRearChannelSetupCallback(cb);
	}
	
	/**
	 * 
	  * @param	callback - the callback interface to unregister
	 */
    @Deprecated
	public void	unregisterServiceGroupCallback(@NonNull PlayFiServiceGroupCallbackInterface callback)
	{
        mSingleton.serviceGroupCallbacks.remove(callback);
	}

	/**
	 * Remove the session callback
	 *
	 * @param callback					- the callback to remove
	 * @return							- true if able to remove, else false.
	 */
    @Deprecated
	public boolean	unregisterSessionCallback(@NonNull PlayFiSessionListener callback)
	{
		return mSingleton.removeSessionCallback(callback);
	}

    /**
     * Remove the volume change callback
     *
     * @param speakerGroupId - the device the callback was registered for
     * @param listener
     * @return true if successful, else otherwise false
     */
    @Deprecated
    public boolean unregisterVolumeChangeCallback(@NonNull String speakerGroupId, @NonNull PlayFiGroupListener2 listener)
    {
        return mSingleton.removeVolumeChangeCallback(speakerGroupId, listener);
    }
	
	/**
	 * Determine if a device is currently performing an update
	 * @param deviceToCheckAgainst The PlayFiDevice to check
	 */
	public boolean updateInProgressForDevice(PlayFiDevice deviceToCheckAgainst) {
        if(mSingleton == null) {
            return false;
        }

        if(deviceToCheckAgainst == null) {
            return false;
        }

        boolean updateInProgress = false;

        PlayFiController pfc = mSingleton;

        List<String> deviceIdsList = deviceToCheckAgainst.getIndividualDeviceIds();
        if (deviceIdsList.size() > 0) {
            // True as soon as any individual device is updating. Unknown devices and missing
            // network information count as not updating.
            for (String individualDeviceId : deviceIdsList) {
                NetworkedDevice device;

                NetworkInformation info = pfc.getNetworkInformation();
                if (info != null) {
                    device = info.getDevice(individualDeviceId);
                    if (device != null) {
                        updateInProgress = device.isUpdating();
                    } else {
                        updateInProgress = false;
                    }
                } else {
                    updateInProgress = false;
                }

                // If any of our devices are updating, return true
                if (updateInProgress) {
                    break;
                }
            }
        } else {
            updateInProgress = false;
        }

        return updateInProgress;
    }

	/**
	 * Sends the repeat mode for the zone.
	 */
    @Deprecated
	public void		updateRepeatMode(PlayFiZoneEnum zone, RepeatModeEnum repeatMode) {
		int zoneInt = zoneEnumToInt(zone);
		
		PlayFiController pfc		= mSingleton;
		boolean isRemoteTransportControlEnabled	= pfc.isFlagEnabled(256);
		
		// Nothing is sent while flag 256 is off.
		if (isRemoteTransportControlEnabled) {
			TransportControlCommand cmd;
			switch (repeatMode) {
				case REPEAT_ALL:
					cmd	= TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL;
					break;
					
				case REPEAT_ONE:
					cmd	= TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE;
					break;
					
				// Any mode other than REPEAT_ALL or REPEAT_ONE sends repeat off.
				default:
					cmd	= TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF;
			}
			String cmdStr	= cmd.command;
			
			Runnable myRunnable = new RepeatModeUpdateTask(pfc, zoneInt, cmdStr);
			Thread t = new Thread(myRunnable);
			t.start();
		}
	}

	/**
	 * Sends the shuffle mode for the zone.
	 */
    @Deprecated
	public void		updateShuffleMode(PlayFiZoneEnum zone, boolean shuffleMode) {
		int zoneInt = zoneEnumToInt(zone);
		
		PlayFiController pfc= mSingleton;
		boolean isRemoteTransportControlEnabled	= pfc.isFlagEnabled(256);
		
		// Nothing is sent while flag 256 is off.
		if (isRemoteTransportControlEnabled) {
			TransportControlCommand	cmd	= 
					shuffleMode ? 
							TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_ON :
								TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_OFF;
			
			String cmdStr	= cmd.command;
			
			Runnable myRunnable = new ShuffleModeUpdateTask(pfc, zoneInt, cmdStr);
			Thread t = new Thread(myRunnable);
			t.start();
		}
	}
	
	// Return whether we're in the process of attempting to pair.
	public boolean	weAreAttemptingToPair(PlayFiZoneEnum zone)
	{
		int zoneInt = zoneEnumToInt(zone);
		
		return	mSingleton.isAttemptingToPair(zoneInt);
	}
	
	/**
	 * Determines whether we are connected over Bluetooth to a PlayFi device.
	 *
	 * @return true if we are connected over Bluetooth to a PlayFi device and false otherwise.
	 */
    public boolean weAreConnectedOverBluetoothToAPlayFiDevice() {
        PlayFiController pfc = mSingleton;

        boolean connectedOverBluetooth = false;

        NetworkInformation info = pfc.getNetworkInformation();
        String bluetoothAddress = pfc.getBluetoothAddress();
        if (info != null && bluetoothAddress != null) {
            connectedOverBluetooth = info.isConnectedOverBluetooth(bluetoothAddress);
        }

        return connectedOverBluetooth;
    }

    public boolean weAreConnectedToAnAccessPoint() {
        PlayFiController pfc = mSingleton;
        if(pfc.context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) pfc.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConnected = info.isConnected();
            boolean isWifiEnabled = pfc.isWifiEnabled();

            // Requires Wi-Fi to be both enabled and connected.
            return isWifiEnabled && isWifiConnected;
        }
        else {
            return false;
        }
    }
	
	// use this to determine whether or not in one of the paired states
	public boolean weArePaired() {
        return weArePaired(PlayFiZoneEnum.ZONE_0);
    }
	
	public boolean weArePaired(PlayFiZoneEnum zone) {
        int zoneInt = zoneEnumToInt(zone);

        return mSingleton.isPaired(zoneInt);
	}

    /**
     * Returns whether we are paired to the device that we are connected to over Bluetooth.
     * @return true if paired, false otherwise.
     */
    public boolean weArePairedToTheDeviceThatWeAreConnectedToOverBluetooth() {
        // Reads the controller's Bluetooth connection state, not the pairing state of any zone.
        return  mSingleton.connectionMode == BluetoothProfile.STATE_CONNECTED;
    }
	
	/**
	 * Determine whether the WIFI hot spot is enabled
	 * or not.
	 * 
	 * @return	true if it's enabled, false otherwise
	 */
	public boolean wifiHotSpotIsEnabled() {
        return mSingleton.isWifiHotSpotEnabled();
    }
	
	/**
	 * Determine whether wifi is enabled or disabled.
	 * 
	 * @return	true if wifi is enabled, false otherwise
	 */
	public boolean wifiIsEnabled() {
        return mSingleton.isWifiEnabled();
    }

    /**
     * Maps ZONE_0..ZONE_3 to 0..3, REDISTRIBUTION_ZONE to 4 and REAR_CHANNEL_ZONE to 5; null gives
     * 0. The result indexes the per-zone arrays, so it always stays in 0..5.
     */
    public int zoneEnumToInt(PlayFiZoneEnum zone){
        int toReturn = 0;

        if(zone != null) {
            switch (zone) {
                case ZONE_0:
                    toReturn = 0;
                    break;

                case ZONE_1:
                    toReturn = 1;
                    break;

                case ZONE_2:
                    toReturn = 2;
                    break;

                case ZONE_3:
                    toReturn = 3;
                    break;

                case REDISTRIBUTION_ZONE:
                    toReturn = 4;
                    break;

                case REAR_CHANNEL_ZONE:
                    toReturn = 5;
                    break;

                default:
                    toReturn = 0;
                    break;
            }
        }

        return toReturn;
    }

}
