/*
 * Runnable that sets one rear speaker's distance: it looks up the speaker's SpeakerInfo in a
 * multi-channel device, sends that speaker's own id and channel name with the distance to a device
 * IP, and reports the outcome through notifyResult.
 */
package com.solrovia.playfi.sdk.controller;

final class RearChannelDistanceTask implements Runnable {
    final PlayFiController controller;
    final MultiChannelDevice multiChannelDevice;
    final String deviceId;
    final String deviceIp;
    final String distance;
    final int timeout;

    RearChannelDistanceTask(PlayFiController playFiController, MultiChannelDevice multiChannelDevice, String deviceId, String deviceIp, String distance, int timeout) {
        this.controller = playFiController;
        this.multiChannelDevice = multiChannelDevice;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.distance = distance;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // Looked up outside the lock. findSpeakerByKey must return non-null, since its device id and
        // channel code are read below.
        SpeakerInfo speakerInfo = this.multiChannelDevice.findSpeakerByKey(this.deviceId);
        // The negotiation runs while the controller's monitor is held, so every other block
        // synchronized on the controller waits until it returns.
        synchronized (this.controller) {
            boolean rearChannelDistanceNegotiation = new SSLSocketJNI().setRearChannelDistanceNegotiation(this.deviceIp, speakerInfo.deviceId, speakerInfo.channelType.channelName, this.distance, this.controller.qosEnabled, this.timeout);
            new StringBuilder("Set Rear Channel Distance [").append(rearChannelDistanceNegotiation).append("]");
            // Success and failure are reported under this.deviceId, the lookup key, not under the
            // speaker's own id sent above.
            this.controller.notifyResult(rearChannelDistanceNegotiation ? PlayFiErrorCodes.REAR_CHANNEL_DISTANCE_SUCCESS : PlayFiErrorCodes.REAR_CHANNEL_DISTANCE_FAILURE, this.deviceId);
        }
    }
}
