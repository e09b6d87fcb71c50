package com.solrovia.playfi.sdk.controller;

/**
 * PlayFiDeviceListener is deprecated and declares no methods.
 *
 */
@Deprecated
public interface PlayFiDeviceListener {

}
