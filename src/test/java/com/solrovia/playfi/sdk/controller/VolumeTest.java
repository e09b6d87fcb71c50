package com.solrovia.playfi.sdk.controller;

import com.obneza.klipsch.AppDriver;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obneza.klipsch.AppDriver.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The volume of a zone, of its devices and of a session, as it reaches the stand-in
 * speakers, and the speakers' own volumes as they come back to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    private static final String GATE = "0022F0000001";
    private static final String ROOM = "0022F0000002";
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    /**
     * The gate's starting 40 is what getPreviousGlobalVolumeLevel reports after the first change
     * in the mute and Spotify tests.
     */
    private final Speaker gate = new Speaker("127.0.0.2", GATE, "Gate 1", "Gate_BR", "1.020").setVolume(40);
    private final Speaker room = new Speaker("127.0.0.3", ROOM, "Speaker 1", "R1_BR", "0.038").setVolume(60);
    private final List<PlayFiStateChangedEnum> events = new CopyOnWriteArrayList<>();
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(gate, room);
        sdk.registerCallbackForNetworkUpdates((state, deviceId, zone) -> events.add(state));
    }

    @After
    public void tearDown() {
        sdk.setRemoteSessionsEnabled(false);
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void aZonesVolumeReachesItsSpeakersAndTheirOwnChangesComeBack() throws Exception {
        PlayFiDevice gateDevice = looper.find(GATE);
        PlayFiDevice roomDevice = looper.find(ROOM);
        assertEquals(40, sdk.getVolumeOfDevice(gateDevice));
        assertEquals(60, sdk.getVolumeOfDevice(roomDevice));
        looper.pair(gateDevice);
        assertEquals(40, sdk.getGlobalVolumeLevel());
        sdk.linkDevice(roomDevice);
        // Linking the room speaker into zone 0 is asynchronous, so the test waits until the zone
        // counts both devices before changing the volume.
        assertTrue(looper.idleUntil(3000, () -> sdk.numberOfConnectedDevices(PlayFiZoneEnum.ZONE_0) == 2));

        // The paired speaker sends the device list after each change: the SDK shows it once that came.
        sdk.setGlobalVolumeLevel(30);
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 30 && room.getVolume() == 30 && sdk.getGlobalVolumeLevel() == 30));
        assertEquals(40, sdk.getPreviousGlobalVolumeLevel());
        assertTrue(events.contains(PlayFiStateChangedEnum.VOLUME_REQUEST_SENT));
        // Each step moves the zone by 6: from 30 up to 36, then back down to 30.
        sdk.increaseGlobalVolumeLevel();
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 36 && room.getVolume() == 36 && sdk.getGlobalVolumeLevel() == 36));
        sdk.decreaseGlobalVolumeLevel();
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 30 && room.getVolume() == 30 && sdk.getGlobalVolumeLevel() == 30));

        sdk.setVolumeOfDevice(roomDevice, 20);
        assertTrue(looper.idleUntil(3000, () -> room.getVolume() == 20 && sdk.getVolumeOfDevice(roomDevice) == 20));
        // The room speaker's previous level is the 30 that the global change gave it, and changing
        // one device leaves the zone's global level at 30.
        assertEquals(30, sdk.getPreviousVolumeOfDevice(roomDevice));
        assertEquals(30, sdk.getGlobalVolumeLevel());
        // This reserved call with the room device and 25 changes only the room speaker; the gate
        // stays at 30.
        sdk.reservedFunction(4000006, KEY, roomDevice, 25, PlayFiZoneEnum.ZONE_0);
        assertTrue(looper.idleUntil(3000, () -> room.getVolume() == 25));
        assertEquals(30, gate.getVolume());

        // The speaker's own change is reported once our requests stop holding reports back (800 ms).
        looper.idle(900);
        // turnVolumeKnob sends 21|id|70 over the gate's paired connection, and the SDK takes 70 as
        // both the zone's level and the gate's own level.
        gate.turnVolumeKnob(70);
        assertTrue(looper.idleUntil(3000, () -> sdk.getGlobalVolumeLevel() == 70));
        assertEquals(70, sdk.getVolumeOfDevice(gateDevice));
        assertTrue(events.contains(PlayFiStateChangedEnum.MANUAL_VOLUME_CHANGE));
    }

    @Test
    public void muteStepsAndPreviousLevelsOfAZone() throws Exception {
        looper.pair(looper.find(GATE));
        // 255 mutes the gate; the previous level is the 40 it started with, and going back to that
        // level unmutes it.
        sdk.setGlobalVolumeLevel(255);
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 255));
        assertEquals(255, sdk.getGlobalVolumeLevel());
        assertEquals(40, sdk.getPreviousGlobalVolumeLevel());
        sdk.setGlobalVolumeLevelToItsPreviousLevel();
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 40 && sdk.getGlobalVolumeLevel() == 40));

        // A step from mute starts at the level before muting; steps stay within 0..100.
        sdk.setGlobalVolumeLevel(255);
        sdk.increaseGlobalVolumeLevel();
        // From mute, the step starts at 40, the level before muting: 40 + 6 = 46.
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 46 && sdk.getGlobalVolumeLevel() == 46));
        sdk.setGlobalVolumeLevel(98);
        sdk.increaseGlobalVolumeLevel();
        // 98 + 6 would pass 100, so the step stops at 100; in the same way, 3 - 6 stops at 0.
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 100 && sdk.getGlobalVolumeLevel() == 100));
        sdk.setGlobalVolumeLevel(3);
        sdk.decreaseGlobalVolumeLevel();
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 0 && sdk.getGlobalVolumeLevel() == 0));
    }

    @Test
    public void aSpotifySessionsVolumeReachesItsSpeakerAndKeepsItsPreviousLevel() throws Exception {
        // It plays Spotify; its firmware takes a session's volumes in one request.
        gate.setExternalInput("Spotify").setCapricaVersion("4.0.0");
        // With remote sessions on, volumes are read and set per session, keyed here by the gate's
        // id.
        sdk.setRemoteSessionsEnabled(true);
        looper.find(GATE);
        // The session appears once the gate is found; the test waits until it reports the gate's
        // starting 40.
        assertTrue(looper.idleUntil(5000, () -> sdk.getGlobalVolumeLevel(GATE) == 40));

        sdk.setGlobalVolumeLevel(GATE, 30);
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 30));
        assertEquals(30, sdk.getGlobalVolumeLevel(GATE));
        // Each announcement rebuilds the sessions; one that is still there keeps its previous level.
        events.clear();
        // More than one FOUND_DEVICES after clearing means at least two announcements arrived, so
        // the session was rebuilt after the change to 30.
        assertTrue(looper.idleUntil(10000, () -> Collections.frequency(events, PlayFiStateChangedEnum.FOUND_DEVICES) > 1));
        assertEquals(40, sdk.getPreviousGlobalVolumeLevel(GATE));
        // Sets the gate's own volume within the gate's session; both the speaker and the SDK's
        // per-device reading become 20.
        sdk.setVolumeOfDevice(GATE, GATE, 20);
        assertTrue(looper.idleUntil(3000, () -> gate.getVolume() == 20));
        assertEquals(20, sdk.getVolumeOfDevice(GATE, GATE));
    }
}
