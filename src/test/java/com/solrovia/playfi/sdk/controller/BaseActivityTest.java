package com.solrovia.playfi.sdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen built on PlayFiAppCompatActivity answers a take-over of a
 * linked speaker with a message, and a take-over or power transition of its primary by going back
 * to the main menu; a Wi-Fi drop that ended before it resumed ends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen of an app (not its launcher) for zone 0, with the app's take-over text. */
    public static class ZoneScreen extends PlayFiAppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPlayFiActivityStrings(android.R.string.untitled, android.R.string.ok, android.R.string.cancel);
        }
    }

    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    private final Speaker gate = new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020");
    private final Speaker speaker = new Speaker("127.0.0.4", "0022F0000003", "Speaker 1", "R1_BR", "0.020");
    private Speakers speakers;
    private Socket otherPhone;

    @Before
    public void setUp() throws Exception {
        LoopbackWifi.connect();
        speakers = Speakers.start(Arrays.asList(gate, speaker));
        sdk.initializeSDK(RuntimeEnvironment.getApplication(), null, true);
    }

    @After
    public void tearDown() throws Exception {
        looper.close();
        if (otherPhone != null) {
            otherPhone.close();
        }
        sdk.stopSearchingForPlayFiDevices();
        sdk.unpair();
        sdk.cleanupSDK();
        speakers.stop();
    }

    @Test
    public void aLinkedSpeakerTakenOverIsToldAndThePrimaryTakenOverEndsTheScreen() throws Exception {
        PlayFiDevice linked = looper.find("0022F0000003");
        looper.pair(looper.find("0022F0000001"));
        sdk.linkDevice(linked);
        assertTrue(looper.idleUntil(3000, () -> sdk.deviceIsLinkedToUs(linked)));
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), ZoneScreen.class));

        otherPhonePairsWith(speaker);
        String told = "Speaker 1 " + screen.getText(android.R.string.ok);
        assertTrue(looper.idleUntil(3000, () -> told.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sdk.deviceIsLinkedToUs(linked));
        assertFalse(screen.isFinishing());

        otherPhone.close();
        otherPhonePairsWith(gate);
        assertTrue(looper.idleUntil(3000, () -> screen.isFinishing()));
        assertEquals(667, shadowOf(screen).getResultCode());
        assertFalse(sdk.weArePaired());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aPowerTransitionUnpairsTheZoneAndEndsTheScreen() throws Exception {
        looper.pair(looper.find("0022F0000001"));
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), ZoneScreen.class));
        looper.idle(1500);
        assertFalse(screen.isFinishing());

        gate.powerTransition();
        assertTrue(looper.idleUntil(3000, () -> screen.isFinishing()));
        assertEquals(667, shadowOf(screen).getResultCode());
        assertFalse(sdk.weArePaired());
        assertTrue(looper.idleUntil(2000, () -> !gate.isPaired()));
    }

    @Test
    public void aScreenResumedAfterAShortWifiDropStaysOpen() throws Exception {
        looper.pair(looper.find("0022F0000001"));
        List<PlayFiStateChangedEnum> states = new CopyOnWriteArrayList<>();
        sdk.registerCallbackForNetworkUpdates((state, deviceId, zone) -> states.add(state));
        LoopbackWifi.disconnect();
        looper.idle(2500);
        LoopbackWifi.reconnect();
        // The zone's reconnection ends the pairing and pairs it again; then a screen resumes.
        assertTrue(looper.idleUntil(12000, () -> states.contains(PlayFiStateChangedEnum.STATE_PAIRED)));
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), ZoneScreen.class));
        looper.idle(8500);
        assertFalse(screen.isFinishing());
        assertEquals(ConnectionLossType.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE, sdk.primarySpeakerIsStillAlive());
    }

    /** Another phone pairs with the speaker, taking it over. */
    private void otherPhonePairsWith(Speaker target) throws IOException {
        otherPhone = new Socket(target.getAddress(), Speakers.COMMAND_PORT);
        otherPhone.getOutputStream().write("3\n".getBytes(StandardCharsets.UTF_8));
        otherPhone.getOutputStream().flush();
    }
}
