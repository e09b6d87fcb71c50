/*
 * Deprecated marker interface that declares no methods, so implementers need supply nothing.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface ControllerCallback {

}
