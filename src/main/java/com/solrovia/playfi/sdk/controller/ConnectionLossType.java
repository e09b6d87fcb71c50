/*
 * Three kinds of connection loss, including a Wi-Fi or access point change.
 */
package com.solrovia.playfi.sdk.controller;

public enum ConnectionLossType {
    STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE,
    PRIMARY_PLAYFI_DEVICE_LOST,
    WIFI_LOST_OR_ACCESS_POINT_CHANGED
}
