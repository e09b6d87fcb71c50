/*
 * Three tests drive playback through the shared SDK. The first sends transport, sling and close
 * requests to a speaker another phone plays to. The second checks that repeat and shuffle reports
 * need their flag and firmware 4.80.0. The third checks that the speaker's buttons reach the app's
 * player and that metadata and audio cues reach the speakers. For the third test,
 * PlayFiController's publicSingleton is swapped for a proxy that logs method names into
 * playerCalls. setUp saves the player present after startSdk and tearDown puts it back, along with
 * clearing the remote transport flags, before stopSdk.
 */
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

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obneza.klipsch.AppDriver.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Playback control as it reaches the stand-in speakers (remote transport control, sling
 * playback and close requests, repeat and shuffle reports, metadata, audio cues) and the
 * speaker's own transport buttons as they reach the app's player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The ids are constants because they are used both to find devices and as sling arguments.
     */
    private static final String GATE = "0022F0000001";
    private static final String ROOM = "0022F0000002";
    private static final String OLD = "0022F0000003";
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    /** Firmware 4.80.0, the first that takes repeat and shuffle reports. */
    private final Speaker gate = new Speaker("127.0.0.2", GATE, "Gate 1", "Gate_BR", "1.020").setCapricaVersion("4.80.0");
    /** Another phone plays to it. */
    private final Speaker room = new Speaker("127.0.0.3", ROOM, "Speaker 1", "R1_BR", "0.038").setPairedWith("127.0.0.9");
    /**
     * Its firmware sits just below 4.80.0, so it must get no repeat or shuffle reports.
     */
    private final Speaker old = new Speaker("127.0.0.4", OLD, "Speaker 2", "R1_BR", "0.020").setCapricaVersion("4.79.999");
    /**
     * The proxy handler adds to this list while polling lambdas read it, hence the copy-on-write
     * list.
     */
    private final List<String> playerCalls = new CopyOnWriteArrayList<>();
    /**
     * Saved in setUp and restored in tearDown.
     */
    private PlayFiPlayerPublicSingletonInterface appPlayer;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(gate, room, old);
        appPlayer = PlayFiController.getInstance().publicSingleton;
    }

    @After
    public void tearDown() {
        // Both flags go off; only the repeat test turns the second one on.
        sdk.setRemoteTransportControlUpdateEnabled(false, false);
        PlayFiController.getInstance().publicSingleton = appPlayer;
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void transportSlingAndCloseRequestsGoToTheSpeakerAnotherPhonePlaysTo() throws Exception {
        PlayFiDevice nobodyPlays = looper.find(GATE);
        PlayFiDevice played = looper.find(ROOM);
        // A speaker paired with another phone is reported as PAIRED.
        assertEquals(PlayFiSourceType.PAIRED, sdk.getDeviceState(played));

        // Requests go to the device's paired device: one nobody plays to gets none.
        sdk.requestPlay(nobodyPlays);
        // Only room changes to playing; gate stays idle.
        sdk.requestPlay(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPlayingState().equals("playing")));
        assertEquals("idle", gate.getPlayingState());
        // The track index moves from 0 to 1 on next and back to 0 on previous.
        sdk.requestNextTrack(played);
        assertTrue(looper.idleUntil(3000, () -> room.getTrack() == 1));
        sdk.requestPreviousTrack(played);
        assertTrue(looper.idleUntil(3000, () -> room.getTrack() == 0));
        sdk.requestPause(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPlayingState().equals("paused")));
        // A single repeat request leaves room at "all", and a single shuffle request turns shuffle
        // on.
        sdk.requestRepeatUpdate(played);
        assertTrue(looper.idleUntil(3000, () -> room.getRepeat().equals("all")));
        sdk.requestShuffleUpdate(played);
        assertTrue(looper.idleUntil(3000, () -> room.isShuffle()));

        // The sling returns 0 for ROOM, and room is playing straight after with no wait. The same
        // call aimed at the unlisted id 0022F00000FF returns -1.
        assertEquals(0, sdk.remoteSlingPlayback("1", "radio-42", "uuid", "frn", "fcid", "0", "live", 0, 0, 1, 0,
                "music", "tag", "provider", ROOM, new String[]{ROOM}));
        assertEquals("playing", room.getPlayingState());
        assertEquals(-1, sdk.remoteSlingPlayback("1", "radio-42", "uuid", "frn", "fcid", "0", "live", 0, 0, 1, 0,
                "music", "tag", "provider", "0022F00000FF", new String[]{ROOM}));

        // The session close clears room's paired address and stops playback, and play requests
        // still reach room afterwards. closeRequest stops it asynchronously, while the
        // reservedFunction call with KEY leaves room idle synchronously, checked without waiting.
        sdk.remoteSessionCloseRequest(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPairedWith().isEmpty()));
        assertEquals("idle", room.getPlayingState());
        sdk.requestPlay(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPlayingState().equals("playing")));
        sdk.closeRequest(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPlayingState().equals("idle")));
        sdk.requestPlay(played);
        assertTrue(looper.idleUntil(3000, () -> room.getPlayingState().equals("playing")));
        sdk.reservedFunction(4000010, KEY, played);
        assertEquals("idle", room.getPlayingState());
    }

    @Test
    public void repeatAndShuffleReportsNeedTheirFlagsAndFirmware480000() throws Exception {
        PlayFiDevice oldDevice = looper.find(OLD);
        // Gate holds ZONE_0 and the older firmware holds ZONE_1, so each zone's reports can be
        // told apart.
        pair(looper.find(GATE), PlayFiZoneEnum.ZONE_0);
        pair(oldDevice, PlayFiZoneEnum.ZONE_1);

        // Without the flags nothing is sent.
        sdk.updateShuffleMode(PlayFiZoneEnum.ZONE_0, true);
        // The repeat and shuffle flag alone lets both through.
        sdk.setRemoteTransportControlUpdateEnabled(false, true);
        // These ZONE_1 reports go out with the flag on; the end of the test shows they never reach
        // the older speaker.
        sdk.updateRepeatMode(PlayFiZoneEnum.ZONE_1, RepeatModeEnum.REPEAT_ONE);
        sdk.updateShuffleMode(PlayFiZoneEnum.ZONE_1, true);
        // The repeat update arrives, but gate shows no shuffle: the earlier shuffle call, made
        // before the flag, was not sent.
        sdk.updateRepeatMode(PlayFiZoneEnum.ZONE_0, RepeatModeEnum.REPEAT_ALL);
        assertTrue(looper.idleUntil(3000, () -> gate.getRepeat().equals("all")));
        assertFalse(gate.isShuffle());
        sdk.updateShuffleMode(PlayFiZoneEnum.ZONE_0, true);
        assertTrue(looper.idleUntil(3000, () -> gate.isShuffle()));
        sdk.updateRepeatMode(PlayFiZoneEnum.ZONE_0, RepeatModeEnum.REPEAT_OFF);
        assertTrue(looper.idleUntil(3000, () -> gate.getRepeat().equals("off")));
        // Firmware 4.79.999 (479999) gets no reports.
        looper.idle(300);
        assertEquals("off", old.getRepeat());
        assertFalse(old.isShuffle());
    }

    @Test
    public void theSpeakersButtonsReachTheAppsPlayerAndTheZoneReachesItsSpeakers() throws Exception {
        // The SDK keeps the player of the process's first initializeSDK, and the tests share one process.
        PlayFiController.getInstance().publicSingleton = recordingPlayer();
        PlayFiDevice oldDevice = looper.find(OLD);
        pair(looper.find(GATE), PlayFiZoneEnum.ZONE_0);

        // A code the SDK does not know is passed over.
        gate.press("12");
        // Pressing "7" reaches the player as onMCURequestedPlaybackPause and onPlaybackPaused and
        // leaves gate paused; "6" resumes it.
        gate.press("7");
        assertTrue(looper.idleUntil(3000, () -> playerCalls.contains("onPlaybackPaused")));
        assertTrue(playerCalls.contains("onMCURequestedPlaybackPause"));
        assertEquals("paused", gate.getPlayingState());
        gate.press("6");
        assertTrue(looper.idleUntil(3000, () -> playerCalls.contains("onPlaybackResumed")));
        assertEquals("playing", gate.getPlayingState());
        assertEquals(4, sdk.helper(0, 3990765));

        sdk.restartPreviousAudioSource();
        // The player's restartPlayQueue is called synchronously, so no wait is needed.
        assertTrue(playerCalls.contains("restartPlayQueue"));

        // After the zone and code come twelve values, and gate's now-playing list must hold them
        // in the same order, with the int 180 turned into "180".
        sdk.helper(0, 8459022, "Song", "Album", "Artist", "art", "icon", "source", "", "", "", "", 180, "playing");
        assertTrue(looper.idleUntil(3000, () -> gate.getNowPlaying().equals(Arrays.asList(
                "Song", "Album", "Artist", "art", "icon", "source", "", "", "", "", "180", "playing"))));

        // The cue without a volume goes through zone 0's primary, the one with a volume to the speaker.
        sdk.playAudioCueToDevice(oldDevice);
        // The first cue arrives asynchronously. The cue with volume 30 returns true and is counted
        // at once as the second, and reservedFunction adds a third. Gate, zone 0's primary, counts
        // none itself.
        assertTrue(looper.idleUntil(3000, () -> old.getAudioCues() == 1));
        assertTrue(sdk.playAudioCueToDevice(oldDevice, 30));
        assertEquals(2, old.getAudioCues());
        sdk.reservedFunction(4000002, KEY, oldDevice);
        assertTrue(looper.idleUntil(3000, () -> old.getAudioCues() == 3));
        assertEquals(0, gate.getAudioCues());
    }

    /** The app's player: records which of its methods the SDK calls; every yes-no question is yes. */
    private PlayFiPlayerPublicSingletonInterface recordingPlayer() {
        // Each call is recorded before a value is chosen. Boolean returns get TRUE, int returns 0,
        // String returns "", and any other return type, void included, gets null.
        return (PlayFiPlayerPublicSingletonInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayFiPlayerPublicSingletonInterface.class}, (proxy, method, args) -> {
                    playerCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : type == String.class ? "" : null;
                });
    }

    /**
     * Pairs the device in the given zone and waits up to 5000 ms for that zone to report paired.
     */
    private void pair(PlayFiDevice device, PlayFiZoneEnum zone) throws Exception {
        sdk.pairWithDevice(device, zone);
        assertTrue(looper.idleUntil(5000, () -> sdk.weArePaired(zone)));
    }
}
