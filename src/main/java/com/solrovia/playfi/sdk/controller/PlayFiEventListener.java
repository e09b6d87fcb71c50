package com.solrovia.playfi.sdk.controller;

/**
 * PlayFiEventListener is deprecated and declares no methods.
 *
 */
@Deprecated
public interface PlayFiEventListener {

}
