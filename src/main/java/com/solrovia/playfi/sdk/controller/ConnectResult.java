package com.solrovia.playfi.sdk.controller;

/**
 * Enum that determines if a connection attempt is successful.
 */
@Deprecated
public enum ConnectResult {

    /**
     * SUCCESS is the only value reporting a successful attempt.
     */
    SUCCESS,
    FAIL_CONNECTED,
    FAIL_NOT_CONNECTED,

}
