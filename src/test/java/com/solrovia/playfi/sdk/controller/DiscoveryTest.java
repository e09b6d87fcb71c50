/*
 * Starts three loopback speakers with distinct facts (firmware, model, signal, external input,
 * auxiliary status) and checks what the SDK reports after a search. It covers names in discovery
 * order, version numbers, types and states, sorted and filtered lists, and the list across a Wi-Fi
 * loss. found() waits for the first list and then stops the search, so later assertions see a list
 * that no longer changes. The AppDriver here only advances time and finds or lists devices.
 */
package com.solrovia.playfi.sdk.controller;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceType;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Discovery and the device facts and lists the SDK answers from it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    private final AppDriver time = new AppDriver();
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        // The first speaker plays an external input. The other two carry auxiliary statuses that
        // differ only in their prefix, and they have different models.
        speakers = AppDriver.startSdk(
                new Speaker("127.0.0.2", "0022F0000001", "kitchen", "Gate_BR", "1.020")
                        .setCapricaVersion("2.3").setRssi(2).setExternalInput("Spotify"),
                new Speaker("127.0.0.3", "0022F0000002", "attic", "R1_BR", "0.038")
                        .setAuxiliaryInputStatus("speakerin1onout1off"),
                new Speaker("127.0.0.4", "0022F0000003", "Bath", "Powergate_BR", "1.045")
                        .setAuxiliaryInputStatus("receiverin1onout1off"));
    }

    @After
    public void tearDown() {
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void searchFindsTheSpeakersAndTheirFacts() throws Exception {
        sdk.startSearchingForPlayFiDevices();
        assertTrue(sdk.searchingForDevices());
        // Right after starting there is no list yet: null, not an empty list.
        assertNull(sdk.getListOfPlayFiDevices());
        List<PlayFiDevice> devices = found();
        assertEquals(Arrays.asList("kitchen", "attic", "Bath"), names(devices));
        PlayFiDevice kitchen = devices.get(0);
        PlayFiDevice attic = devices.get(1);
        PlayFiDevice bath = devices.get(2);

        // Firmware "0.038" is reported as the pair {38, 0}.
        assertArrayEquals(new int[]{38, 0}, sdk.getMCUVersionInt("0022F0000002"));
        assertEquals(DeviceType.RECEIVER, sdk.getDeviceType(bath));
        assertEquals(PlayFiSourceType.SPOTIFY, sdk.getDeviceState(kitchen));
        // The same auxiliary status means plugged in for a speaker and not for a receiver.
        assertTrue(sdk.auxiliaryIsPluggedIntoDevice(attic));
        assertFalse(sdk.auxiliaryIsPluggedIntoDevice(bath));
        // Reports a change once and then resets, so the second call returns false.
        assertTrue(sdk.theNetworkInformationHasChanged());
        assertFalse(sdk.theNetworkInformationHasChanged());
    }

    @Test
    public void speakersThatAnswerAFifthOfASecondAfterConnectingAreFound() throws Exception {
        // Each speaker waits 200 ms after a connection before answering; all three are still
        // found, in the same order.
        speakers.setAnswerDelay(200);
        sdk.startSearchingForPlayFiDevices();
        assertEquals(Arrays.asList("kitchen", "attic", "Bath"), names(found()));
    }

    @Test
    public void aChangeAtASpeakerShowsWithTheNextAnnouncement() throws Exception {
        // find starts the search; the knob turn after it reaches the SDK with a later
        // announcement.
        time.find("0022F0000001");
        speakers.getSpeaker("0022F0000001").turnVolumeKnob(55);
        // The speakers answer every pulse, one every 2 s.
        assertTrue(time.idleUntil(3000, () -> sdk.getVolumeOfDevice(time.listed("0022F0000001")) == 55));
    }

    @Test
    public void listsByZoneSourceAndSorting() throws Exception {
        sdk.startSearchingForPlayFiDevices();
        found();
        sdk.pairWithDevice(time.listed("0022F0000003"), PlayFiZoneEnum.ZONE_1);
        // Pairing Bath as zone 1's primary decides what CONNECTED_TO_ZONE puts first, and what the
        // false-flag lists hold: Bath alone for zone 1, nothing for zone 0.
        assertTrue(time.idleUntil(5000, () -> sdk.weArePaired(PlayFiZoneEnum.ZONE_1)));

        assertEquals(Arrays.asList("attic", "Bath", "kitchen"),
                names(sdk.getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_0, DeviceListSortingOptionsEnum.ALPHABETICAL)));
        assertEquals(Arrays.asList("Bath", "kitchen", "attic"),
                names(sdk.getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_1, DeviceListSortingOptionsEnum.CONNECTED_TO_ZONE)));
        assertEquals(Arrays.asList("Bath"), names(sdk.getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_1, false)));
        assertEquals(Arrays.asList(), names(sdk.getListOfPlayFiDevices(PlayFiZoneEnum.ZONE_0, false)));
        // By source, all three count as PLAY_FI and none as LINE_IN.
        assertEquals(Arrays.asList("kitchen", "attic", "Bath"), names(sdk.getListOfPlayFiDevices(PlayFiSourceEnum.PLAY_FI)));
        assertEquals(Arrays.asList(), names(sdk.getListOfPlayFiDevices(PlayFiSourceEnum.LINE_IN)));
    }

    @Test
    public void wifiLossKeepsTheListAsStaleUntilTheSpeakersAnswerAgain() throws Exception {
        sdk.startSearchingForPlayFiDevices();
        found();

        LoopbackWifi.disconnect();
        time.idle(200);
        // After the drop, the list keeps all three entries, is flagged stale, and our address
        // reads 0.0.0.0.
        assertEquals(3, sdk.getListOfPlayFiDevices().size());
        assertTrue(sdk.networkDataIsStale());
        assertEquals("0.0.0.0", sdk.getOurIPAddress());
        assertFalse(sdk.weAreConnectedToAnAccessPoint());

        // The search starts again, and the next announcement brings the speakers' new state.
        speakers.getSpeaker("0022F0000001").setRssi(4);
        // The signal is changed before reconnecting, so a reading of 4 shows the list came from
        // new announcements and not from the stale data.
        LoopbackWifi.reconnect();
        assertTrue(time.idleUntil(10000, () -> sdk.getSignalStrengthOfDevice(sdk.getListOfPlayFiDevices().get(0)) == 4));
        assertFalse(sdk.networkDataIsStale());
        assertTrue(sdk.searchingForDevices());
        assertEquals("127.0.0.1", sdk.getOurIPAddress());
        assertEquals(3, sdk.getListOfPlayFiDevices().size());
    }

    /** Waits for the first device list, then stops searching so it stays as it is. */
    private List<PlayFiDevice> found() throws Exception {
        assertTrue(time.idleUntil(10000, () -> sdk.getListOfPlayFiDevices() != null));
        // Stopping freezes the list; the 100 ms idle lets work already queued finish before the
        // list is read.
        sdk.stopSearchingForPlayFiDevices();
        assertFalse(sdk.searchingForDevices());
        time.idle(100);
        return sdk.getListOfPlayFiDevices();
    }

    private static List<String> names(List<PlayFiDevice> devices) {
        List<String> names = new ArrayList<>();
        for (PlayFiDevice device : devices) {
            // Names keep the order of the list passed in, which is what each comparison relies on.
            names.add(device.getName());
        }
        return names;
    }
}
