package com.solrovia.playfi.sdk.controller;

/**
 * PlayFiStateListener is deprecated and declares no methods.
 *
 */
@Deprecated
public interface PlayFiStateListener {

}
