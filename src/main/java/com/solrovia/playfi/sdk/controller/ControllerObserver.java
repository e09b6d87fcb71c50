/*
 * Deprecated empty interface; observers implementing it gain no callbacks or required methods.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface ControllerObserver {

}
