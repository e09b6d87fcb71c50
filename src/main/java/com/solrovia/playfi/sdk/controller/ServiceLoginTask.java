/*
 * Runnable that logs a zone into a named service by sending the credentials and session token as
 * one gateway command through the zone's connection, and, when propagateToGroup is set, also sends
 * the service name, username and password directly to the other devices of the zone. Device IPs
 * are gathered while holding the controller's monitor and the per-device requests are sent after
 * releasing it.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ServiceLoginTask implements Runnable {
    final boolean propagateToGroup;
    final String serviceName;
    final String username;
    final String password;
    final String sessionToken;
    final PlayFiController controller;
    final int zoneIndex;

    ServiceLoginTask(PlayFiController playFiController, int zoneIndex, String serviceName, String username, String password, String sessionToken, boolean propagateToGroup) {
        this.controller = playFiController;
        this.zoneIndex = zoneIndex;
        this.serviceName = serviceName;
        this.username = username;
        this.password = password;
        this.sessionToken = sessionToken;
        this.propagateToGroup = propagateToGroup;
    }

    @Override
    public final void run() {
        // Filled inside the lock and read after it, so the network calls below run without holding
        // the controller's monitor.
        ArrayList deviceIps = new ArrayList();
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.SERVICE_LOGIN_REQUEST, 0, null, this.serviceName, this.username, this.password, this.sessionToken);
            }
            // IPs are collected even when the zone has no connection and the gateway command was
            // skipped.
            if (this.propagateToGroup) {
                // Collect the IPs of every other device in the zone
                List zoneDevices = this.controller.getZoneDevices(this.zoneIndex);
                if (zoneDevices != null) {
                    String masterDeviceId = this.controller.getPrimaryDeviceId(this.zoneIndex);
                    Iterator it = zoneDevices.iterator();
                    while (it.hasNext()) {
                        for (String deviceId : ((PlayFiDevice) it.next()).getIndividualDeviceIds()) {
                            // Only the primary device id is excluded; ids with no known IP are
                            // dropped, and there is no de-duplication, so an IP returned for two
                            // ids gets two requests.
                            if (!deviceId.equals(masterDeviceId)) {
                                String ip = this.controller.getIPAddress(deviceId);
                                if (ip != null) {
                                    deviceIps.add(ip);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (this.propagateToGroup) {
            SSLSocketJNI jni = new SSLSocketJNI();
            Iterator ipIterator = deviceIps.iterator();
            while (ipIterator.hasNext()) {
                // Requests go one at a time; their results are ignored and the session token is
                // not among their arguments.
                jni.sendServiceLoginRequestNegotiation((String) ipIterator.next(), this.serviceName, this.username, this.password, this.controller.qosEnabled, 100);
            }
        }
    }
}
