package com.solrovia.playfi.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Handles connectivity broadcasts. When Wi-Fi is lost it resets discovery. When Wi-Fi is back with
 * a new IP while searching and no device is active, it restarts the search.
 */
public class WifiConnectionMonitor extends BroadcastReceiver {
    private PlayFiController controller;

    /**
     * While devices are still counted, only the Wi-Fi loss is flagged and the list is kept.
     * Otherwise the list is emptied, and lastUpdateTime is stamped under the same lock.
     */
    private void onWifiLost() {
        NetworkInformation msg = new NetworkInformation();

        if (controller.getDeviceCount(-1) > 0) {
            controller.wifiLost = true;
        }
        else {
            controller.setNetworkInformation(msg, true);

            synchronized(controller.deviceGroupManager.groups) {
                controller.deviceGroupManager.lastUpdateTime = System.currentTimeMillis();
                controller.deviceGroupManager.groups.clear();
            }
        }

        try {
            controller.localAddress = InetAddress.getByName("0.0.0.0");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        controller.resetDiscovery();

        controller.processAnnouncement(msg);

        if ( controller.getDeviceCount(-1) == 0 ) {
            // Zones 0 to 3 are each notified, but only when no device remains.
            for (int zone = 0; zone < 4; ++zone) {
                controller.notifyStateChanged(PlayFiStateChangedEnum.NETWORK_HAS_CHANGED, null, zone);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasNetwork = false, updatedIp = false;
        // Fetched on every broadcast; onWifiLost relies on this having run first.
        controller = PlayFiController.getInstance();

        if (controller.wifiMonitoringEnabled) {
            // Discovery is paused on every broadcast while monitoring is on, whichever branch
            // follows.
            controller.pauseDiscovery();

            // No context or no network info means no network; otherwise only a listed but
            // disconnected Wi-Fi network counts as no network.
            if (controller.appContext != null) {
                NetworkInfo[] allNetworkInfo = ((ConnectivityManager) controller.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
                if (allNetworkInfo != null && allNetworkInfo.length != 0) {
                    hasNetwork = true;
                    for (NetworkInfo networkInfo : allNetworkInfo) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            hasNetwork = ((ConnectivityManager) controller.appContext
                                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                            break;
                        }
                    }
                }
            }

            if (hasNetwork) {
                // The network is back, so the Wi-Fi is no longer lost, and no loss is left for the
                // base activities' next resume.
                controller.wifiLost = false;
                controller.wifiLostDialogPending = false;

                // Now check to see if the IP address has changed
                updatedIp = controller.updateIpAddress();

                // Only zone 0's controller state decides whether the search is restarted.
                ControllerStates.PlayFiZoneState controllerState = controller.zoneStates[0];

                if ((ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE == controllerState)
                        || (ControllerStates.PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE == controllerState)) {

                    WifiManager wifiManager = (WifiManager) controller.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssidString = wifiInfo.getSSID();
                    final int linkSpeed = wifiInfo.getLinkSpeed();  // Mbps

                    // Restarts only if no device is active and the IP actually changed. The
                    // monitoring flag is checked again after resetDiscovery.
                    if ( (controller.numberOfPaired(-1) == 0) && updatedIp ) {
                        controller.resetDiscovery();
                        if (controller.wifiMonitoringEnabled) {
                            controller.startSearching();
                            for (int zone = 0; zone < 4; ++zone) {
                                controller.notifyStateChanged(PlayFiStateChangedEnum.NETWORK_HAS_CHANGED, null, zone);
                            }
                        }
                    }
                }
            }
            else {
                onWifiLost();
            }
        }
    }
}
