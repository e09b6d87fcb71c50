/*
 * Exercises the SDK's device-care calls against two loopback speakers: a gate that the tests pair
 * with as zone 0's primary, and a room speaker. Each effect is read back from the speaker object
 * and from what the SDK reports. Results arrive three ways: return values, state callbacks
 * recorded in events, and the RecordingUpdates listener set as the update singleton. Calls routed
 * through zone 0 only take effect after pairing with the gate, so tests pair before them. Results
 * that travel through the speakers are waited for with idleUntil. tearDown clears the update
 * singleton before stopping the SDK, so no later test reports into an old listener.
 */
package com.solrovia.playfi.sdk.controller;

import android.text.InputFilter;
import android.text.SpannedString;

import com.obneza.klipsch.AppDriver;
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
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obneza.klipsch.AppDriver.KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Device care (rename, restart, update and recovery, sleep mode, DSP delay,
 * serial number) and the Alexa settings, 3PDA configuration and service login, as they reach the
 * stand-in speakers and come back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCareTest {
    private static final String GATE = "0022F0000001";
    private static final String ROOM = "0022F0000002";
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    private final Speaker gate = new Speaker("127.0.0.2", GATE, "Gate 1", "Gate_BR", "1.020");
    private final Speaker room = new Speaker("127.0.0.3", ROOM, "Speaker 1", "R1_BR", "0.038");
    /**
     * Copy-on-write list so the callback can add entries while the test thread reads them with
     * contains.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Stores entries such as "SET_DEVICE_NAME 0022F0000002"; the zone argument is dropped.
     */
    private final PlayFiStateCallbackInterface stateCallback = (state, deviceId, zone) -> events.add(state + " " + deviceId);
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(gate, room);
        sdk.registerCallbackForNetworkUpdates(stateCallback);
    }

    @After
    public void tearDown() {
        // Cleared first so the next test's SDK holds no reference to this test's RecordingUpdates.
        sdk.setUpdatePublicSingleton(null);
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void devicesAreRenamedThroughZone0AndByUtterance() throws Exception {
        PlayFiDevice roomDevice = looper.find(ROOM);
        looper.pair(looper.find(GATE));

        // Sent through the paired gate, which is why pairing comes first. The speaker's name and
        // the SDK's list are checked only after the callback entry arrives.
        sdk.setDeviceName(roomDevice, "Den");
        assertTrue(looper.idleUntil(3000, () -> events.contains("SET_DEVICE_NAME " + ROOM)));
        assertEquals("Den", room.getName());
        assertEquals("Den", looper.listed(ROOM).getName());

        // An utterance is renamed to the name registered for it, sent straight to the address given.
        String address = sdk.getIPAddressOfDevice(roomDevice);
        // The first call registers "Tom & Jerry's" for the utterance "the kitchen". The next
        // renames the device with no wait, since the assertion after it does not poll. "the
        // cellar" has no registered name, so the name stays unchanged.
        sdk.reservedFunction(4100001, KEY, "Tom & Jerry's", "the kitchen", "device");
        sdk.reservedFunction(4000001, KEY, roomDevice, "the kitchen", address);
        assertEquals("Tom & Jerry's", room.getName());
        sdk.reservedFunction(4000001, KEY, roomDevice, "the cellar", address);
        assertEquals("Tom & Jerry's", room.getName());
        // Without an address the utterance itself is the name, through zone 0.
        sdk.reservedFunction(4000001, KEY, roomDevice, "Attic");
        // Without an address the rename travels through zone 0, so here the test has to wait for
        // it.
        assertTrue(looper.idleUntil(3000, () -> room.getName().equals("Attic")));

        // Takes the second filter of the array. Its filter returns null to accept "Den 2" as
        // typed, and "" to drop input holding a newline or the emoji's surrogate pair.
        InputFilter nameFilter = sdk.getDeviceNameInputFilter()[1];
        assertNull(nameFilter.filter("Den 2", 0, 5, new SpannedString(""), 0, 0));
        assertEquals("", nameFilter.filter("Den\n", 0, 4, new SpannedString(""), 0, 0));
        assertEquals("", nameFilter.filter("Den \uD83D\uDD0A", 0, 6, new SpannedString(""), 0, 0));
    }

    @Test
    public void restartUpdateAndRecoveryGoThroughZone0AndTheUpdateShowsInTheDeviceList() throws Exception {
        RecordingUpdates updates = new RecordingUpdates();
        sdk.setUpdatePublicSingleton(updates);
        PlayFiDevice roomDevice = looper.find(ROOM);
        PlayFiDevice gateDevice = looper.find(GATE);
        // Before pairing this call returns FALSE; the same call after pairing returns TRUE.
        assertEquals(Boolean.FALSE, sdk.reservedFunction(4100004, KEY, roomDevice, "127.0.0.1", "8080"));
        looper.pair(gateDevice);

        sdk.restartDevices(Arrays.asList(gateDevice, roomDevice));
        // restartResponded keeps only the latest report, here both ids joined by a comma.
        assertTrue(looper.idleUntil(3000, () -> (GATE + "," + ROOM).equals(updates.restartResponded)));
        // The list also holds an unknown id. Only ROOM is reported back, and the gate is not
        // restarted again: it ends with one restart, the room with two.
        sdk.reservedFunction(4100002, KEY, new ArrayList<>(Arrays.asList(ROOM, "0022F00000FF")));
        assertTrue(looper.idleUntil(3000, () -> ROOM.equals(updates.restartResponded)));
        assertEquals(1, gate.getRestarts());
        assertEquals(2, room.getRestarts());

        assertEquals(Boolean.TRUE, sdk.reservedFunction(4100004, KEY, roomDevice, "127.0.0.1", "8080"));
        // The speaker's status comes back through the listener as an "<id> updating" entry.
        assertTrue(looper.idleUntil(3000, () -> updates.statuses.contains(ROOM + " updating")));
        assertTrue(room.isUpdating());
        sdk.reservedFunction(4100000, KEY, new ArrayList<>(Arrays.asList(GATE)), "beta");
        assertTrue(looper.idleUntil(3000, () -> updates.statuses.contains(GATE + " updating")));
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4100005, KEY, roomDevice, "127.0.0.1", "8080"));
        // Recovery reports go to their own list, separate from update statuses.
        assertTrue(looper.idleUntil(3000, () -> updates.recoveries.contains(ROOM + " recovering")));
        // The paired speaker sends the device list that changed: no search needed.
        assertTrue(looper.idleUntil(3000, () -> "recovering".equals(sdk.reservedFunction(4100007, KEY, ROOM))));

        sdk.unpair();
        // Unpaired, the call returns FALSE. The recovering state then returns only through a new
        // search, which may take up to 10 s.
        assertEquals(Boolean.FALSE, sdk.reservedFunction(4100005, KEY, roomDevice, "127.0.0.1", "8080"));
        sdk.startSearchingForPlayFiDevices();
        assertTrue(looper.idleUntil(10000, () -> sdk.updateInProgressForDevice(roomDevice)));
        assertEquals("recovering", sdk.reservedFunction(4100007, KEY, ROOM));
        // While an update is in progress, the device's source state reads IN_UPDATE.
        assertEquals(PlayFiSourceType.IN_UPDATE, sdk.getDeviceState(roomDevice));

        // Returns TRUE and the speaker stops updating at once. The SDK's own flag clears later,
        // after which the state reads "cancelled".
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4100006, KEY, roomDevice));
        assertFalse(room.isUpdating());
        assertTrue(looper.idleUntil(10000, () -> !sdk.updateInProgressForDevice(roomDevice)));
        assertEquals("cancelled", sdk.reservedFunction(4100007, KEY, ROOM));
    }

    @Test
    public void sleepModeDspDelayAndSerialNumberAreKeptByTheSpeaker() throws Exception {
        PlayFiDevice roomDevice = looper.find(ROOM);
        // Sleep mode is off on a new speaker object.
        assertFalse(sdk.isSleepModeEnabled(roomDevice));

        assertTrue(sdk.setSleepMode(roomDevice, true));
        assertTrue(sdk.playbackAdditionalDSPDelay(roomDevice, 25));
        // Succeeds when the id passed is the device's own. With an id that is not the device's,
        // the next call returns FALSE and the serial stays "RK-0001".
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4100008, KEY, roomDevice, ROOM, "RK-0001"));
        assertEquals("RK-0001", room.getSerialNumber());
        assertEquals(Boolean.FALSE, sdk.reservedFunction(4100008, KEY, roomDevice, "0022F00000FF", "RK-0002"));

        // The setters return true at once, but the SDK's view of the values updates only from
        // later announcements, hence the wait of up to 10 s.
        assertTrue(looper.idleUntil(10000, () -> sdk.isSleepModeEnabled(roomDevice) && looper.listed(ROOM).getAdditionalDspDelay() == 25));
    }

    @Test
    public void alexaSettingsThe3pdaConfigurationAndServiceLoginReachTheSpeakers() throws Exception {
        PlayFiDevice roomDevice = looper.find(ROOM);
        // Skipping setup succeeds only before the product is authorized; after authorizing, the
        // same request returns false.
        assertTrue(sdk.requestAlexaServiceSetupSkip(roomDevice));
        assertTrue(sdk.authorizeAlexaServiceProduct(roomDevice, "product", "dsn", "code"));
        assertFalse(sdk.requestAlexaServiceSetupSkip(roomDevice));
        assertTrue(sdk.requestAlexaServiceSetNotificationSoundsEnabled(roomDevice, true));
        assertTrue(sdk.requestAlexaServiceSetRequestSoundStartEnabled(roomDevice, true));
        assertTrue(sdk.requestAlexaServiceSetLocale(roomDevice, "de-DE"));
        assertEquals("de-DE", sdk.requestAlexaServiceGetLocale(roomDevice));
        // Metadata comes back as the model name, then the device id.
        assertArrayEquals(new String[]{"R1_BR", ROOM}, sdk.requestAlexaServiceProductMetadata(roomDevice));
        // Registration shows only after a later announcement, so it is waited for. The sound flags
        // are read after it: notification and start sounds on, end sound never set.
        assertTrue(looper.idleUntil(10000, () -> sdk.isAmazonAlexaRegistered(roomDevice)));
        assertTrue(sdk.isAvsNotificationSoundsEnabled(roomDevice));
        assertTrue(sdk.isAvsRequestSoundStartEnabled(roomDevice));
        assertFalse(sdk.isAvsRequestSoundEndEnabled(roomDevice));

        PlayFiDevice gateDevice = looper.find(GATE);
        looper.pair(gateDevice);
        // Reads "inactive" until a configuration request through zone 0 reaches the gate, then
        // "activated". Logout sets it back without a wait.
        assertEquals("inactive", sdk.requestAlexa3PDAServiceGetInfo(gateDevice));
        sdk.sendAlexa3PDADeviceConfigurationRequest(PlayFiZoneEnum.ZONE_0, "client", "product", "serial", "code", "uri", "verifier");
        assertTrue(looper.idleUntil(3000, () -> sdk.requestAlexa3PDAServiceGetInfo(gateDevice).equals("activated")));
        // Only a zone's primary can be configured; its first step is the certificate signing request.
        assertEquals(Boolean.FALSE, sdk.reservedFunction(4000013, KEY, roomDevice));
        // Each accepted request adds one to the gate's certificate-request count: the reserved
        // call makes the first, the SDK method the second.
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4000013, KEY, gateDevice));
        assertTrue(looper.idleUntil(3000, () -> gate.getCertificateRequests() == 1));
        sdk.sendAlexa3PDACertificateSigningRequest(PlayFiZoneEnum.ZONE_0);
        assertTrue(looper.idleUntil(3000, () -> gate.getCertificateRequests() == 2));
        assertTrue(sdk.requestAlexa3PDAServiceLogout(gateDevice));
        assertEquals("inactive", sdk.requestAlexa3PDAServiceGetInfo(gateDevice));

        // The credentials reach only zone 0's primary: the gate stores the user, and the room has
        // none.
        sdk.helper(0, 8459023, "Spotify", "ann", "secret", "token", false);
        assertTrue(looper.idleUntil(3000, () -> "ann".equals(gate.getServiceUser("Spotify"))));
        assertNull(room.getServiceUser("Spotify"));
    }

    /** The app's update screen: keeps what the SDK reports. */
    private static final class RecordingUpdates implements PlayFiUpdatePublicSingletonInterface {
        /**
         * Thread-safe lists and a volatile field, because writes may come from another thread than
         * the one polling them in idleUntil.
         */
        final List<String> statuses = new CopyOnWriteArrayList<>();
        final List<String> recoveries = new CopyOnWriteArrayList<>();
        volatile String restartResponded;

        @Override
        public void setDeviceUpdateStatus() {
        }

        @Override
        public void setUpdateStatusListItem(String deviceName, String status) {
            // Entries look like "0022F0000002 updating"; in these tests the deviceName argument
            // carries the device id.
            statuses.add(deviceName + " " + status);
        }

        @Override
        public void setRestartRespondedDevices(String deviceId) {
            // Overwritten on each call, so only the latest report is kept.
            restartResponded = deviceId;
        }

        @Override
        public void setDeviceUpdateRecoveryResponseMessageReceived(String deviceId, String status) {
            // Entries look like "0022F0000002 recovering".
            recoveries.add(deviceId + " " + status);
        }
    }
}
