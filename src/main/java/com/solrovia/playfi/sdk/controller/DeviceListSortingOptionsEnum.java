package com.solrovia.playfi.sdk.controller;

/**
 * Defines possible options for sorting device lists
 */
public enum DeviceListSortingOptionsEnum {
    /**
     * Renaming a constant changes what name() returns and what valueOf() accepts.
     */
    DEFAULT,
    ALPHABETICAL,
    CONNECTED_TO_ZONE;
}
