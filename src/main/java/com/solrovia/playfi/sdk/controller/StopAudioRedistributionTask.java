/*
 * Runnable that sends a stop-audio-redistribution negotiation to one IP address and reports
 * success or failure through notifyResult, all while holding the controller's monitor.
 */
package com.solrovia.playfi.sdk.controller;

final class StopAudioRedistributionTask implements Runnable {
    final String ipAddress;
    final PlayFiDevice playFiDevice;
    final PlayFiController controller;

    StopAudioRedistributionTask(PlayFiController playFiController, String ipAddress, PlayFiDevice playFiDevice) {
        this.controller = playFiController;
        this.ipAddress = ipAddress;
        this.playFiDevice = playFiDevice;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            boolean stopAudioRedistributionNegotiation = new SSLSocketJNI().stopAudioRedistributionNegotiation(this.ipAddress, this.controller.qosEnabled);
            new StringBuilder("Stop Audio Redistribution [").append(stopAudioRedistributionNegotiation).append("]");
            // The result is keyed by playFiDevice.getId(), so the device must be non-null; the IP
            // used above is taken as passed, not derived from that device.
            this.controller.notifyResult(stopAudioRedistributionNegotiation ? PlayFiErrorCodes.STOP_AUDIO_REDISTRIBUTION_SUCCESS : PlayFiErrorCodes.STOP_AUDIO_REDISTRIBUTION_FAILURE, this.playFiDevice.getId());
        }
    }
}
