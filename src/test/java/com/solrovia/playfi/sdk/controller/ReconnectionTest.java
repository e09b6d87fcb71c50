package com.solrovia.playfi.sdk.controller;

import android.app.Activity;
import android.content.Intent;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paired zone whose primary is lost (here the Wi-Fi is lost) is found
 * by its connectivity checker, and its reconnection thread ends the pairing; the zone pairs again
 * when the Wi-Fi is back by then, or, with speaker migration switched on through helper(), later.
 * A zone whose primary now plays linked to another speaker pairs with that speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectionTest {
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    private final PlayFiController controller = PlayFiController.getInstance();
    private final Speaker gate = new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020");
    private final Speaker speaker = new Speaker("127.0.0.3", "0022F0000002", "Speaker 1", "R1_BR", "0.020");
    private final List<PlayFiStateChangedEnum> states = new CopyOnWriteArrayList<>();
    private final PlayFiStateCallbackInterface callback = new PlayFiStateCallbackInterface() {
        @Override
        public void stateChanged(PlayFiStateChangedEnum state, String deviceId, PlayFiZoneEnum zone) {
            states.add(state);
        }
    };
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(gate, speaker);
        sdk.registerCallbackForNetworkUpdates(callback);
    }

    @After
    public void tearDown() throws Exception {
        LoopbackWifi.reconnect();
        looper.idle(100);
        looper.close();
        sdk.helper(0, 8762399, 0);
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void aLostWifiEndsThePairingAndTheDevicesAreLostOnce() throws Exception {
        pairWithGate();

        LoopbackWifi.disconnect();
        assertTrue(looper.idleUntil(2000, () -> sdk.primarySpeakerIsStillAlive() == ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED));
        // The reconnection thread waits 5 s after a Wi-Fi loss, then gives the zone up (no migration).
        assertTrue(looper.idleUntil(10000, () -> sdk.helper(0, 3980000) == 1));
        assertTrue(states.contains(PlayFiStateChangedEnum.COMMUNICATION_LOST));
        assertFalse(states.contains(PlayFiStateChangedEnum.RECONNECT_STARTED));
        assertFalse(sdk.weArePaired());
        assertFalse(controller.reconnectingZones[0]);
        assertTrue(looper.idleUntil(2000, () -> !gate.isPaired()));
        assertEquals(1, sdk.helper(0, 3980001));
        // Left for the base activities: a screen resumed while the Wi-Fi is still lost ends with 669.
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), BaseActivityTest.ZoneScreen.class));
        assertTrue(looper.idleUntil(10000, () -> screen.isFinishing()));
        assertEquals(669, shadowOf(screen).getResultCode());
        // Its next check handles the lost devices; reading them clears them.
        assertTrue(looper.idleUntil(3000, () -> sdk.helper(0, 3980001) == 0));
    }

    @Test
    public void afterAShortWifiDropTheZoneIsPairedAgainAndAScreenStaysOpen() throws Exception {
        pairWithGate();

        dropTheWifiBriefly();
        assertTrue(looper.idleUntil(3000, () -> sdk.weArePaired() && gate.isPaired()));
        // A screen resumed now has no Wi-Fi loss left to handle: it stays open past its seven checks.
        Activity screen = looper.start(new Intent(RuntimeEnvironment.getApplication(), BaseActivityTest.ZoneScreen.class));
        looper.idle(8500);
        assertFalse(screen.isFinishing());
        assertEquals(ConnectionLossType.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE, sdk.primarySpeakerIsStillAlive());
    }

    @Test
    public void withSpeakerMigrationTheLostZoneIsPairedAgain() throws Exception {
        sdk.helper(0, 8762399, 1);
        sdk.helper(0, 3782699);
        pairWithGate();
        states.clear();

        LoopbackWifi.disconnect();
        assertTrue(looper.idleUntil(10000, () -> states.contains(PlayFiStateChangedEnum.RECONNECT_STARTED)));
        assertTrue(controller.reconnectingZones[0]);
        assertTrue(looper.idleUntil(3000, () -> !sdk.weArePaired()));
        LoopbackWifi.reconnect();
        // After its 12 s wait the reconnection thread pairs the zone again with its last primary.
        assertTrue(looper.idleUntil(16000, () -> sdk.weArePaired() && gate.isPaired()));
        assertTrue(states.indexOf(PlayFiStateChangedEnum.STATE_PAIRED) > states.indexOf(PlayFiStateChangedEnum.RECONNECT_STARTED));
        assertTrue(looper.idleUntil(3000, () -> !controller.reconnectingZones[0]));
        assertEquals(0, sdk.helper(0, 3980000));
    }

    @Test
    public void aZoneWhosePrimaryNowPlaysFromAnotherSpeakerPairsWithThatOne() throws Exception {
        looper.pair(looper.find(speaker.getId()));
        // The zone has lost its primary once before: its reconnection thread watches it as well.
        dropTheWifiBriefly();
        states.clear();

        // Another phone takes the speaker into the gate's session: it plays from the gate and stops answering us.
        gate.link(speaker.getId(), true);
        assertTrue(looper.idleUntil(20000, () -> gate.isPaired() && sdk.weArePaired()));
        assertEquals(gate.getId(), sdk.getPrimaryDevice().getId());
        assertTrue(states.contains(PlayFiStateChangedEnum.STATE_PAIRED));
        assertFalse(sdk.pairingHasFailed());
    }

    /** The Wi-Fi drops for 2.5 s; the reconnection thread ends the pairing after its 5 s wait and the zone pairs again. */
    private void dropTheWifiBriefly() throws Exception {
        states.clear();
        LoopbackWifi.disconnect();
        looper.idle(2500);
        LoopbackWifi.reconnect();
        assertTrue(looper.idleUntil(12000, () -> states.contains(PlayFiStateChangedEnum.COMMUNICATION_LOST)
                && states.lastIndexOf(PlayFiStateChangedEnum.STATE_PAIRED) > states.indexOf(PlayFiStateChangedEnum.COMMUNICATION_LOST)));
    }

    /** Searches for the gate and pairs zone 0 with it. */
    private void pairWithGate() throws Exception {
        looper.pair(looper.find(gate.getId()));
    }
}
