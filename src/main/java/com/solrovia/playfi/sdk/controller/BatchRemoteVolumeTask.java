/*
 * Runnable that sets volumes on several target devices through one batch negotiation with a single
 * addressing device's IP. Each requested level is converted with the controller's per-brand
 * mapping before sending, the negotiation runs on the calling thread, and success or failure is
 * reported for the addressing device through notifyResult.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class BatchRemoteVolumeTask implements Runnable {
    final String deviceId;
    final List targetDeviceIds;
    final List volumes;
    final PlayFiController controller;

    BatchRemoteVolumeTask(PlayFiController playFiController, String deviceId, List targetDeviceIds, List volumes) {
        this.controller = playFiController;
        this.deviceId = deviceId;
        this.targetDeviceIds = targetDeviceIds;
        this.volumes = volumes;
    }

    @Override
    public final void run() {
        String ip = this.controller.getIPAddress(this.deviceId);
        // An unknown IP ends the task with no negotiation and no result notified.
        if (ip != null) {
            this.controller.prepareVolumeChange();
            // i walks volumes in step with targetDeviceIds, so volumes needs at least as many
            // entries as there are targets, and each entry must parse as an int or parseInt
            // throws; for example targets [a, b] with volumes ["30", "50"] yield
            // toDeviceVolume(brand of a, 30) then toDeviceVolume(brand of b, 50).
            int i = 0;
            ArrayList deviceVolumes = new ArrayList();
            Iterator it = this.targetDeviceIds.iterator();
            while (it.hasNext()) {
                String deviceKey = this.controller.getDeviceBrand((String) it.next());
                deviceVolumes.add(Integer.valueOf(this.controller.toDeviceVolume(deviceKey, Integer.parseInt((String) this.volumes.get(i)))));
                i++;
            }
            String[] deviceIds = new String[this.targetDeviceIds.size()];
            deviceIds = (String[]) this.targetDeviceIds.toArray(deviceIds);
            Integer[] volumeLevels = new Integer[this.volumes.size()];
            volumeLevels = (Integer[]) deviceVolumes.toArray(volumeLevels);
            boolean batchRemoteVolumeNegotiation = new SSLSocketJNI().batchRemoteVolumeNegotiation(ip, deviceIds, volumeLevels, this.controller.qosEnabled, 20);
            new StringBuilder("PlayFiSingleton - batchRemoteVolumeNegotiation() Device [").append(this.deviceId).append("] IP [").append(ip).append("] Result [").append(batchRemoteVolumeNegotiation).append("]");
            this.controller.notifyResult(batchRemoteVolumeNegotiation ? PlayFiErrorCodes.BATCH_VOLUME_SUCCESS : PlayFiErrorCodes.BATCH_VOLUME_FAILURE, this.deviceId);
        }
    }
}
