/*
 * Runnable that forwards six Alexa setup strings to one zone's connection as a
 * device-configuration-request command while holding the controller's monitor. It sends nothing
 * when that zone has no connection.
 */
package com.solrovia.playfi.sdk.controller;

final class AlexaConfigurationTask implements Runnable {
    final String clientId;
    final String productId;
    final String serialNumber;
    final String authCode;
    final String redirectUri;
    final String codeVerifier;
    final PlayFiController controller;
    final int zoneIndex;

    /**
     * Arguments map by position: i is the zone index, and str through str6 become clientId,
     * productId, serialNumber, authCode, redirectUri and codeVerifier, in that order, which is
     * also the order they are sent; none is checked for null here.
     */
    AlexaConfigurationTask(PlayFiController playFiController, int i, String str, String str2, String str3, String str4, String str5, String str6) {
        this.controller = playFiController;
        this.zoneIndex = i;
        this.clientId = str;
        this.productId = str2;
        this.serialNumber = str3;
        this.authCode = str4;
        this.redirectUri = str5;
        this.codeVerifier = str6;
    }

    @Override
    public final void run() {
        synchronized (this.controller) {
            if (this.controller.zoneConnections[this.zoneIndex] != null) {
                this.controller.zoneConnections[this.zoneIndex].sendCommand(GatewayCommandType.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST, 0, null, this.clientId, this.productId, this.serialNumber, this.authCode, this.redirectUri, this.codeVerifier);
            }
        }
    }
}
