/*
 * Runnable that sets one rear speaker's level: it finds the speaker's SpeakerInfo in a
 * multi-channel device, sends that speaker's own id and channel name with the level to a device
 * IP, and reports the outcome through notifyResult.
 */
package com.solrovia.playfi.sdk.controller;

final class RearChannelLevelTask implements Runnable {
    final PlayFiController controller;
    final MultiChannelDevice multiChannelDevice;
    final String deviceId;
    final String deviceIp;
    final String level;
    final int timeout;

    RearChannelLevelTask(PlayFiController playFiController, MultiChannelDevice multiChannelDevice, String deviceId, String deviceIp, String level, int timeout) {
        this.controller = playFiController;
        this.multiChannelDevice = multiChannelDevice;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.level = level;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // Looked up outside the lock. findSpeakerByKey must return non-null, since its device id and
        // channel code are read below.
        SpeakerInfo speakerInfo = this.multiChannelDevice.findSpeakerByKey(this.deviceId);
        // The negotiation happens with the controller's monitor held, so any other block
        // synchronized on the controller waits until it returns.
        synchronized (this.controller) {
            boolean rearChannelLevelNegotiation = new SSLSocketJNI().setRearChannelLevelNegotiation(this.deviceIp, speakerInfo.deviceId, speakerInfo.channelType.channelName, this.level, this.controller.qosEnabled, this.timeout);
            new StringBuilder("Set Rear Channel Level [").append(rearChannelLevelNegotiation).append("]");
            // The result is reported under this.deviceId, the lookup key, not under the speaker's
            // own id sent above.
            this.controller.notifyResult(rearChannelLevelNegotiation ? PlayFiErrorCodes.REAR_CHANNEL_LEVEL_SUCCESS : PlayFiErrorCodes.REAR_CHANNEL_LEVEL_FAILURE, this.deviceId);
        }
    }
}
