/*
 * Checks how a PlayFiAppCompatActivity subclass reacts when another client takes over speakers
 * this phone uses. setUp starts the SDK with two loopback speakers. A test pairs with the gate as
 * primary, may link the other speaker, and opens ZoneScreen. otherPhonePairsWith then opens a
 * socket from the test itself to a speaker's command port, acting as the second phone. A
 * taken-over linked speaker gives one toast and is unlinked while the screen stays. A taken-over
 * primary, or its power transition, finishes the screen with result code 667 and leaves the SDK
 * unpaired.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obneza.klipsch.AppDriver;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen built on PlayFiAppCompatActivity answers a take-over of a
 * linked speaker with a message, and a take-over or power transition of its primary by going back
 * to the main menu (after a Wi-Fi loss: ReconnectionTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen of an app (not its launcher) for zone 0, with the app's take-over text. */
    public static class ZoneScreen extends PlayFiAppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The second string, android.R.string.ok, is the text the first test expects after the
            // speaker's name in the toast.
            setPlayFiActivityStrings(android.R.string.untitled, android.R.string.ok, android.R.string.cancel);
        }
    }

    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    private final Speaker gate = new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020");
    private final Speaker speaker = new Speaker("127.0.0.4", "0022F0000003", "Speaker 1", "R1_BR", "0.020");
    private Speakers speakers;
    /**
     * Kept as a field so tearDown can close the last connection even when a test fails before
     * closing it.
     */
    private Socket otherPhone;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(gate, speaker);
    }

    @After
    public void tearDown() throws Exception {
        looper.close();
        if (otherPhone != null) {
            otherPhone.close();
        }
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void aLinkedSpeakerTakenOverIsToldAndThePrimaryTakenOverEndsTheScreen() throws Exception {
        PlayFiDevice linked = looper.find("0022F0000003");
        looper.pair(looper.find("0022F0000001"));
        sdk.linkDevice(linked);
        // Linking is asynchronous; the screen is opened only once the SDK reports the speaker
        // linked, so the take-over hits a linked device.
        assertTrue(looper.idleUntil(3000, () -> sdk.deviceIsLinkedToUs(linked)));
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), ZoneScreen.class));

        otherPhonePairsWith(speaker);
        // For example "Speaker 1 " followed by the platform's ok text; the name comes from the
        // speaker object.
        String told = "Speaker 1 " + screen.getText(android.R.string.ok);
        assertTrue(looper.idleUntil(3000, () -> told.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sdk.deviceIsLinkedToUs(linked));
        assertFalse(screen.isFinishing());

        // The first connection is closed before the second take-over, so the field only ever holds
        // one open socket for tearDown.
        otherPhone.close();
        otherPhonePairsWith(gate);
        assertTrue(looper.idleUntil(3000, () -> screen.isFinishing()));
        assertEquals(667, shadowOf(screen).getResultCode());
        assertFalse(sdk.weArePaired());
        // Still one toast: the primary's take-over ends the screen without adding a second
        // message.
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
        // The speaker's own paired flag clears later than the SDK's, so it is polled separately.
        assertTrue(looper.idleUntil(2000, () -> !gate.isPaired()));
    }

    /** Another phone pairs with the speaker, taking it over. */
    private void otherPhonePairsWith(Speaker target) throws IOException {
        otherPhone = new Socket(target.getAddress(), Speakers.COMMAND_PORT);
        // This single line is what, per the method's comment, pairs the other phone; the socket
        // stays open afterwards.
        otherPhone.getOutputStream().write("3\n".getBytes(StandardCharsets.UTF_8));
        otherPhone.getOutputStream().flush();
    }
}
