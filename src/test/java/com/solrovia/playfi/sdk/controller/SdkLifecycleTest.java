/*
 * Starts the SDK singleton on the Robolectric application with the loopback Wi-Fi up, then checks
 * that a Wi-Fi receiver is registered after initializeSDK and is gone again after cleanupSDK.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.Application;
import android.content.BroadcastReceiver;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** initializeSDK loads the native libraries and watches Wi-Fi; cleanupSDK undoes it. */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the loopback Wi-Fi is already up when initializeSDK is called.
        LoopbackWifi.connect();
    }

    @Test
    public void initializeThenCleanup() {
        Application context = RuntimeEnvironment.getApplication();
        PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
        sdk.initializeSDK(context, null, true);
        assertTrue(watchesWifi(context));
        // No device list has come yet: a device query finds nothing.
        assertNull(sdk.reservedFunction(4100003, AppDriver.KEY, "0022F0000001"));
        sdk.cleanupSDK();
        // cleanupSDK must unregister the monitor; if a monitor were left registered, this
        // assertion would fail.
        assertFalse(watchesWifi(context));
    }

    /**
     * Walks every receiver registered on the shadowed application and returns true at the first
     * WifiConnectionMonitor, or false when there is none, as after cleanup.
     */
    private static boolean watchesWifi(Application context) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof WifiConnectionMonitor) {
                return true;
            }
        }
        return false;
    }
}
