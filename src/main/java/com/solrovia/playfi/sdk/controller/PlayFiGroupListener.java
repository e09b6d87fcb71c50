package com.solrovia.playfi.sdk.controller;

/**
 * PlayFiGroupListener is deprecated and declares no methods.
 *
 */
@Deprecated
public interface PlayFiGroupListener {

}
