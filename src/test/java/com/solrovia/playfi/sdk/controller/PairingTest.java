/*
 * Five tests on three speakers cover pairing, MCU pass-through, Bluetooth pairing, a slow pairing
 * answer and remote linking through the shared SDK instance. Gate has nothing set, the second has
 * its auxiliary input plugged in, and the third is connected to this phone over Bluetooth. Each
 * test gets a fresh startSdk and ends with stopSdk. Asynchronous results are awaited with
 * looper.idleUntil, while results the SDK gives back at once, such as pairingHasFailed or the
 * pass-through answers, are asserted straight after the call.
 */
package com.solrovia.playfi.sdk.controller;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceAvailabilityEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.MCUDataPassthroughErrorEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speakers.Speaker;
import standin.speakers.Speakers;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the firmware update rests on: pairing only an available speaker, and
 * the MCU pass-through only to a paired zone, one request at a time, at most 248 bytes; and
 * remote linking into another phone's session.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    /**
     * Gate is paired or acts as the primary in every test except the one about an unavailable
     * speaker.
     */
    private final Speaker gate = new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020");
    /** Its auxiliary input is plugged in: not available to pair. */
    private final Speaker playingAux = new Speaker("127.0.0.3", "0022F0000002", "Speaker 1", "R1_BR", "0.020")
            .setAuxiliaryInputStatus("speakerin1onout1off");
    /** This phone is connected to it over Bluetooth. */
    private final Speaker bluetoothSpeaker = new Speaker("127.0.0.4", "0022F0000003", "Speaker 2", "R1_BR", "0.020")
            .setBluetoothConnectedTo(LoopbackWifi.BLUETOOTH_ADDRESS);
    /**
     * Set by startSdk in setUp and handed back to stopSdk in tearDown.
     */
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        // The same three speakers are started before every test.
        speakers = AppDriver.startSdk(gate, playingAux, bluetoothSpeaker);
    }

    @After
    public void tearDown() {
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void passthroughOnlyToAPairedZoneAndAtMost248Bytes() throws Exception {
        // Before any pairing, the same one-byte payload gets null from the query form and
        // INVALID_ZONE from the plain form.
        assertNull(sdk.sendPassthroughQueryData(new byte[]{0x66}));
        assertEquals(MCUDataPassthroughErrorEnum.INVALID_ZONE, sdk.sendPassthroughData(new byte[]{0x66}));

        PlayFiDevice device = looper.find("0022F0000001");
        // A pairing without a zone goes to ZONE_0, the zone the state and count checks below read.
        sdk.pairWithDevice(device);
        assertTrue(looper.idleUntil(5000, () -> sdk.weArePaired()));
        // Pairing the zone again replaces its connection; the old one's end must not close the new one.
        sdk.pairWithDevice(device);
        assertTrue(looper.idleUntil(5000, () -> sdk.weArePaired()));
        assertEquals(device, sdk.getPrimaryDevice());
        assertEquals(PlayFiStateChangedEnum.STATE_PAIRED, sdk.getState(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0));
        assertEquals(1, sdk.numberOfConnectedDevices(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0));
        // While gate stays paired, the liveness check reports
        // STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE.
        assertEquals(ConnectionLossType.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE, sdk.primarySpeakerIsStillAlive());

        // Once paired, a send returns NO_ERROR and a query gets a one-byte reply. The limit is
        // tested at its edge: 248 bytes still get a reply, while 249 get null from the query and
        // DATA_SIZE_NOT_ALLOWED from the send.
        assertEquals(MCUDataPassthroughErrorEnum.NO_ERROR, sdk.sendPassthroughData(new byte[]{0x66}));
        assertArrayEquals(new byte[]{0x00}, sdk.sendPassthroughQueryData(new byte[]{0x66}));
        assertArrayEquals(new byte[]{0x15}, sdk.sendPassthroughQueryData(new byte[248]));
        assertNull(sdk.sendPassthroughQueryData(new byte[249]));
        assertEquals(MCUDataPassthroughErrorEnum.DATA_SIZE_NOT_ALLOWED, sdk.sendPassthroughData(new byte[249]));

        // Unpairing clears the pairing, the primary and the ZONE_0 count at once and keeps the
        // previous primary's name. The pass-through is refused again, and the speaker's own
        // unpaired state is awaited.
        sdk.unpair();
        assertFalse(sdk.weArePaired());
        assertNull(sdk.getPrimaryDevice());
        assertEquals(0, sdk.numberOfConnectedDevices(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0));
        assertEquals("Gate 1", sdk.getNameOfPreviousPrimaryDevice());
        assertNull(sdk.sendPassthroughQueryData(new byte[]{0x66}));
        assertTrue(looper.idleUntil(2000, () -> !gate.isPaired()));
    }

    @Test
    public void theSpeakerConnectedOverBluetoothIsPairedForBluetoothAudio() throws Exception {
        PlayFiDevice wifiOnly = looper.find(gate.getId());
        // Gate is paired over Wi-Fi first, so the Bluetooth pairing has to take the place of an
        // existing one.
        looper.pair(wifiOnly);
        // The call returns true at once. The Bluetooth speaker then goes on Bluetooth audio and
        // becomes the primary, and gate ends up neither paired nor on Bluetooth audio.
        assertTrue(sdk.pairWithTheDeviceThatWeAreConnectedToOverBluetooth());
        assertTrue(looper.idleUntil(10000, () -> bluetoothSpeaker.isOnBluetoothAudio() && sdk.weArePaired()));
        assertEquals(bluetoothSpeaker.getId(), sdk.getPrimaryDevice().getId());
        assertTrue(sdk.weArePairedToTheDeviceThatWeAreConnectedToOverBluetooth());
        assertFalse(gate.isPaired() || gate.isOnBluetoothAudio());

        // A plain pairing afterwards is one over Wi-Fi.
        looper.pair(wifiOnly);
        // The Bluetooth flag clears, gate is paired again, the Bluetooth speaker is dropped, and
        // gate does not move to Bluetooth audio.
        assertTrue(looper.idleUntil(3000, () -> !sdk.weArePairedToTheDeviceThatWeAreConnectedToOverBluetooth()
                && gate.isPaired() && !bluetoothSpeaker.isPaired()));
        assertFalse(gate.isOnBluetoothAudio());

        // Asked for zone 1, it replaces zone 1's pairing.
        sdk.unpair();
        // Gate holds ZONE_1 before the Bluetooth pairing is asked for that zone; ZONE_0 stays
        // unpaired throughout.
        sdk.pairWithDevice(wifiOnly, PlayFiActivityConstants.PlayFiZoneEnum.ZONE_1);
        assertTrue(looper.idleUntil(5000, () -> sdk.weArePaired(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_1)));
        assertTrue(sdk.pairWithTheDeviceThatWeAreConnectedToOverBluetooth(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_1));
        assertTrue(looper.idleUntil(10000, () -> bluetoothSpeaker.isOnBluetoothAudio()
                && sdk.weArePaired(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_1)));
        assertEquals(bluetoothSpeaker.getId(), sdk.getPrimaryDevice(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_1).getId());
        assertFalse(sdk.weArePaired() || gate.isPaired());
    }

    @Test
    public void aSpeakerThatAnswersThePairingAfterThreeSecondsStaysPaired() throws Exception {
        // Gate answers after 3000 ms, inside the 6000 ms wait. The 500 ms idle afterwards shows
        // the late answer leaves the pairing and the STATE_PAIRED state in place.
        gate.setPairingDelay(3000);
        sdk.pairWithDevice(looper.find(gate.getId()));
        assertTrue(looper.idleUntil(6000, () -> sdk.weArePaired()));
        looper.idle(500);
        assertTrue(sdk.weArePaired());
        assertEquals(PlayFiStateChangedEnum.STATE_PAIRED, sdk.getState(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0));
    }

    @Test
    public void aSpeakerThatIsNotAvailableIsNotPaired() throws Exception {
        PlayFiDevice device = looper.find("0022F0000002");
        // Availability is known before pairing: the speaker with the plugged-in auxiliary input
        // reports AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER.
        assertEquals(DeviceAvailabilityEnum.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER, sdk.deviceAvailability(device));

        // The refusal is synchronous: right after the call, pairing has failed and no attempt is
        // running in ZONE_0; 300 ms later the speaker is still unpaired.
        sdk.pairWithDevice(device);
        assertTrue(sdk.pairingHasFailed());
        assertFalse(sdk.weAreAttemptingToPair(PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0));
        assertFalse(sdk.weArePaired());
        looper.idle(300);
        assertFalse(playingAux.isPaired());
    }

    @Test
    public void aSpeakerIsLinkedRemotelyIntoTheSessionOfAnotherPhone() throws Exception {
        // Gate is paired with another address, so it acts as the primary of another phone's
        // session. Remote link adds the second speaker's id to gate's links, remote unlink removes
        // it, and both calls return true.
        gate.setPairedWith("127.0.0.9");
        PlayFiDevice primary = looper.find("0022F0000001");
        PlayFiDevice linked = looper.find("0022F0000002");
        assertTrue(sdk.remoteLinkDevice(primary, linked));
        assertTrue(gate.isLinked("0022F0000002"));
        assertTrue(sdk.remoteUnlinkDevice(primary, linked));
        assertFalse(gate.isLinked("0022F0000002"));
    }
}
