/*
 * Declares a deprecated interface with no members, so implementing it adds no obligations.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface PlayFiGroupListener2 {

}
