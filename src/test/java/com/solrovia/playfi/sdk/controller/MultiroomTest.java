/*
 * Three tests each start the SDK against the soundbar, left and right speakers on loopback
 * addresses, drive one multiroom feature through the shared PlayFiControllerSDK instance, and
 * check the result both in SDK getters and in the speakers' own recorded state. Each request is
 * followed by a looper.idleUntil poll, so later assertions only run once the asynchronous answer
 * has come back. setUp starts the SDK before every test, and tearDown switches off the
 * rear-channel and line-in flags before stopping it, so one test's flags do not carry into the
 * next.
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A rear-channel setup, audio redistribution and TV multiroom (Head-Fi), each made on the
 * speakers and seen again in what they announce.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiroomTest {
    /**
     * The driver finds PlayFiDevice objects by speaker id and runs the loop until a condition
     * holds; idleUntil takes a limit in milliseconds, and every call is wrapped in assertTrue.
     */
    private final AppDriver looper = new AppDriver();
    /**
     * The same instance is reached through getInstance in every test, which is why tearDown resets
     * the flags this class turns on.
     */
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    /** Supports redistribution (status bit 0), the rear channel (8) and TV multiroom (25). */
    private final Speaker soundbar = new Speaker("127.0.0.2", "0022F00000B1", "Soundbar", "R1_BR", "0.038")
            .addStatusBit(0).addStatusBit(8).addStatusBit(25).setInputSources("hdmi,optical");
    /**
     * Left and right add no status bits or input sources; the tests use them as rear speakers,
     * linked devices and TV multiroom slaves.
     */
    private final Speaker left = new Speaker("127.0.0.3", "0022F00000B2", "Left", "R1_BR", "0.038");
    private final Speaker right = new Speaker("127.0.0.4", "0022F00000B3", "Right", "R1_BR", "0.038");
    /**
     * Set by startSdk in setUp and handed back to stopSdk in tearDown.
     */
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        // All three speakers are started before every test, so each test finds the same three ids.
        speakers = AppDriver.startSdk(soundbar, left, right);
    }

    @After
    public void tearDown() {
        // Both flags go off before stopSdk whether or not the test turned them on.
        sdk.setRearChannelEnabled(false);
        sdk.setLineInEnabled(false);
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void aRearChannelSetupIsMadeListedTunedAndDeleted() throws Exception {
        sdk.setRearChannelEnabled(true);
        final List<PlayFiStateChangedEnum> states = new CopyOnWriteArrayList<>();
        // The callback keeps every network state in a CopyOnWriteArrayList, so it can add while
        // the polling lambda reads; the connect step then waits for
        // STATE_REAR_CHANNEL_CONNECT_SUCCEED to show up in it.
        sdk.registerCallbackForNetworkUpdates((state, deviceId, zone) -> states.add(state));
        PlayFiDevice bar = looper.find(soundbar.getId());
        // Pairing with the REAR_CHANNEL source must put the soundbar in REAR_CHANNEL_ZONE;
        // afterwards only the paired soundbar, not left, counts as paired for rear-channel setup.
        sdk.pairWithDevice(bar, PlayFiSourceEnum.REAR_CHANNEL);
        assertTrue(looper.idleUntil(10000, () -> sdk.weArePaired(PlayFiZoneEnum.REAR_CHANNEL_ZONE)));
        assertTrue(sdk.isDevicePairedForRearChannelSetup(bar));
        assertFalse(sdk.isDevicePairedForRearChannelSetup(looper.find(left.getId())));

        // The ids and addresses go in as pairs, soundbar first, then left, then right.
        sdk.sendRearChannelNetworkConnectRequest(soundbar.getId(), soundbar.getAddress(), left.getId(), left.getAddress(),
                right.getId(), right.getAddress());
        assertTrue(looper.idleUntil(10000, () -> states.contains(PlayFiStateChangedEnum.STATE_REAR_CHANNEL_CONNECT_SUCCEED)));
        // After the connect state, exactly one setup must be listed, and its id is the soundbar's.
        assertTrue(looper.idleUntil(10000, () -> sdk.getListOfRearChannelSetups().size() == 1));
        MultiChannelDevice setup = sdk.getListOfRearChannelSetups().get(0);
        assertEquals(soundbar.getId(), setup.getId());
        assertTrue(sdk.isRearChannelSetupActive(setup));
        // The setup reports active but not paired.
        assertFalse(sdk.isRearChannelSetupPaired(setup));

        // Channel keys are the speaker id plus "rl" or "rr", and the values are strings; both
        // calls return true at once, and the soundbar is then polled under the same keys until it
        // holds "7" and "3".
        assertTrue(sdk.setRearChannelLevel(setup, left.getId() + "rl", "7", 20));
        assertTrue(sdk.setRearChannelDistance(setup, right.getId() + "rr", "3", 20));
        assertTrue(looper.idleUntil(10000, () -> "7".equals(soundbar.getRearLevel(left.getId() + "rl"))
                && "3".equals(soundbar.getRearDistance(right.getId() + "rr"))));

        // The local list is empty as soon as deleteRearChannelSetup returns; the delete response,
        // the inactive state and the still-empty list are each awaited afterwards.
        sdk.deleteRearChannelSetup();
        assertTrue(sdk.getListOfRearChannelSetups().isEmpty());
        assertTrue(looper.idleUntil(10000, () -> Boolean.TRUE.equals(sdk.getRearChannelDeleteResponse())));
        assertTrue(looper.idleUntil(10000, () -> !sdk.isRearChannelSetupActive(setup)));
        assertTrue(looper.idleUntil(10000, () -> sdk.getListOfRearChannelSetups().isEmpty()));
    }

    @Test
    public void redistributionRunsOnlyInAPairedRedistributionZone() throws Exception {
        // With no paired redistribution zone the start gets no answer: after 300 ms of idling the
        // start response is still null.
        sdk.startRedistribution(true);
        looper.idle(300);
        assertNull(sdk.getRedistStartAudioResponse());

        PlayFiDevice bar = looper.find(soundbar.getId());
        PlayFiDevice l = looper.find(left.getId());
        // Pairing with the LINE_IN source makes REDISTRIBUTION_ZONE paired, and only then does the
        // second start get a TRUE response; only the soundbar, not left, reports redistribution in
        // progress.
        sdk.pairWithDevice(bar, PlayFiSourceEnum.LINE_IN);
        assertTrue(looper.idleUntil(10000, () -> sdk.weArePaired(PlayFiZoneEnum.REDISTRIBUTION_ZONE)));
        sdk.startRedistribution(true);
        assertTrue(looper.idleUntil(10000, () -> Boolean.TRUE.equals(sdk.getRedistStartAudioResponse())));
        assertTrue(looper.idleUntil(10000, () -> sdk.isRedistributionInProgress(bar)));
        assertFalse(sdk.isRedistributionInProgress(l));

        // The channel goes as the string "2" and is read back in the same form from the zone's
        // input channels.
        sdk.switchRedistributionInputChannel("2");
        assertTrue(looper.idleUntil(10000, () -> Boolean.TRUE.equals(sdk.getRedistributionInputChannelSwitchResponse())));
        assertTrue(looper.idleUntil(10000, () -> "2".equals(sdk.getRedistributionZoneInputChannels())));

        // Each call is checked against its own list: linking puts left's id on the linked list,
        // unlinking puts it on the unlinked list.
        sdk.linkDevice(l, PlayFiZoneEnum.REDISTRIBUTION_ZONE);
        assertTrue(looper.idleUntil(10000, () -> sdk.getAudioRedistributionLinkedSpeakerList().contains(left.getId())));
        sdk.unlinkDevice(l, PlayFiZoneEnum.REDISTRIBUTION_ZONE);
        assertTrue(looper.idleUntil(10000, () -> sdk.getAudioRedistributionUnlinkedSpeakerList().contains(left.getId())));

        // Pairing stopped the search; the device list it pushed came with the answers so far.
        sdk.stopRedistribution(bar);
        sdk.startSearchingForPlayFiDevices();
        // The end of redistribution is read only after the search has been restarted.
        assertTrue(looper.idleUntil(10000, () -> !sdk.isRedistributionInProgress(bar)));
    }

    @Test
    public void tvMultiroomConnectsAndDisconnectsTheSlaves() throws Exception {
        // Line-in stays on for the whole TV multiroom test and is switched off in tearDown.
        sdk.setLineInEnabled(true);
        PlayFiDevice bar = looper.find(soundbar.getId());
        PlayFiDevice l = looper.find(left.getId());
        PlayFiDevice r = looper.find(right.getId());
        // The soundbar is the master and left and right go in one list; each poll reads the state
        // from looper.listed, and both must be TV_MULTIROOM_ACTIVE.
        sdk.tvMultiroomConnectRequest(bar, Arrays.asList(l, r));
        assertTrue(looper.idleUntil(10000, () -> sdk.getDeviceState(looper.listed(left.getId())) == PlayFiSourceType.TV_MULTIROOM_ACTIVE
                && sdk.getDeviceState(looper.listed(right.getId())) == PlayFiSourceType.TV_MULTIROOM_ACTIVE));

        // Disconnecting one slave returns only that one to IDLE; right stays TV_MULTIROOM_ACTIVE.
        sdk.tvMultiroomDisconnectRequest(bar, l);
        assertTrue(looper.idleUntil(10000, () -> sdk.getDeviceState(looper.listed(left.getId())) == PlayFiSourceType.IDLE));
        assertEquals(PlayFiSourceType.TV_MULTIROOM_ACTIVE, sdk.getDeviceState(looper.listed(right.getId())));

        // The SDK reports the soundbar's input list as the comma-separated string it was built
        // with.
        assertEquals("hdmi,optical", sdk.getInputSourceList(bar));
        sdk.tvMultiroomSourceChangeRequest(bar, "optical");
        assertTrue(looper.idleUntil(10000, () -> Boolean.TRUE.equals(sdk.getTvMultiroomInputSourceSetResponse(soundbar.getId()))));
        assertTrue(looper.idleUntil(10000, () -> "optical".equals(sdk.externalInputSelectedForDevice(looper.listed(soundbar.getId())))));
        // "aux" is not among the soundbar's inputs, and the set response for the soundbar turns
        // FALSE.
        sdk.tvMultiroomSourceChangeRequest(bar, "aux");
        assertTrue(looper.idleUntil(10000, () -> Boolean.FALSE.equals(sdk.getTvMultiroomInputSourceSetResponse(soundbar.getId()))));
    }
}
