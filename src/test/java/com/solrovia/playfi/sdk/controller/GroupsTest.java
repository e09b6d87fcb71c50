/*
 * Tests device groups, service groups, stereo pairs and sessions against three loopback speakers
 * that differ in module version: kitchen 3, den 2, and porch at the default. Each change made
 * through the SDK is checked on the speaker objects' own group maps. What the speakers announce is
 * checked through the SDK's lists, often after a wait, because announcements lag behind local
 * edits. group() looks up a device group by name in the SDK's current list. tearDown turns remote
 * sessions off so the setting does not carry into the next test.
 */
package com.solrovia.playfi.sdk.controller;

import com.obneza.klipsch.AppDriver;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.MultiChannelEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;
import com.solrovia.playfi.sdk.controller.PlayFiServiceGroup.PlayFiServiceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static com.obneza.klipsch.AppDriver.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Device groups, service groups and stereo pairs live on the speakers (the SDK asks them,
 * they announce what they keep), and the sessions the speakers' announcements show.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final AppDriver looper = new AppDriver();
    private final PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
    /** Module version 3: it can lead a group. */
    private final Speaker kitchen = new Speaker("127.0.0.2", "0022F00000A1", "Kitchen", "R1_BR", "0.038").setModuleVersion("3");
    private final Speaker den = new Speaker("127.0.0.3", "0022F00000A2", "Den", "R1_BR", "0.038").setModuleVersion("2");
    /** Module version 1: no service groups. */
    private final Speaker porch = new Speaker("127.0.0.4", "0022F00000A3", "Porch", "R1_BR", "0.038");
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        speakers = AppDriver.startSdk(kitchen, den, porch);
    }

    @After
    public void tearDown() {
        sdk.setRemoteSessionsEnabled(false);
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void deviceGroupsAreKeptOnTheSpeakers() throws Exception {
        // A leader's entry holds its own id and a member's holds "0", as the group maps checked
        // later in this test show.
        kitchen.joinGroup("Upstairs", kitchen.getId());
        den.joinGroup("Upstairs", "0");
        PlayFiDevice k = looper.find(kitchen.getId());
        PlayFiDevice d = looper.find(den.getId());
        PlayFiDevice p = looper.find(porch.getId());
        // A local edit holds the announcements off for 10 s: wait that long at most.
        assertTrue(looper.idleUntil(15000, () -> group("Upstairs") != null && group("Upstairs").getListOfPlayFiDevices().size() == 2));
        assertTrue(group("Upstairs").isDeviceGroupLeader(k));
        assertFalse(group("Upstairs").isDeviceGroupLeader(d));

        // The first device that can lead, leads.
        assertTrue(sdk.addGroup("Hall", Arrays.asList(d, k)));
        // Den comes first in the list, yet the kitchen leads: it stores its own id and den stores
        // "0".
        assertEquals(kitchen.getId(), kitchen.getGroups().get("Hall"));
        assertEquals("0", den.getGroups().get("Hall"));
        // Adding the porch under the name already in use returns false, and the porch's map stays
        // without it.
        assertFalse(sdk.addGroup("Hall", Collections.singletonList(p)));
        assertFalse(porch.getGroups().containsKey("Hall"));

        assertTrue(sdk.renameGroup("Hall", "Lobby"));
        // Renaming keeps the group's place in den's map: "Lobby" stays second, after "Upstairs".
        assertEquals(Arrays.asList("Upstairs", "Lobby"), new ArrayList<>(den.getGroups().keySet()));
        assertTrue(sdk.removeDeviceFromGroup("Lobby", d));
        assertFalse(den.getGroups().containsKey("Lobby"));
        assertTrue(sdk.removeGroup("Lobby"));
        assertFalse(kitchen.getGroups().containsKey("Lobby"));
        // After removal the SDK's list no longer holds the group, while the earlier "Upstairs"
        // group is still on the kitchen.
        assertNull(group("Lobby"));
        assertTrue(kitchen.getGroups().containsKey("Upstairs"));
    }

    @Test
    public void aGroupLeaderIsChosenOnlyAmongDevicesThatCanLead() throws Exception {
        PlayFiDevice k = looper.find(kitchen.getId());
        PlayFiDevice d = looper.find(den.getId());
        PlayFiDevice p = looper.find(porch.getId());
        assertTrue(sdk.addGroup("Garden", Arrays.asList(d, p)));
        // Neither member leads, so the group has zero leaders and den stores "0".
        assertEquals(0, group("Garden").getNumberOfGroupLeaders());
        assertEquals("0", den.getGroups().get("Garden"));

        // Editing a group without a leader chooses one; the device left out is told.
        sdk.editGroup(group("Garden"), Arrays.asList(d, k));
        // The kitchen, added by the edit, becomes leader, and the porch loses the group on its own
        // speaker.
        assertTrue(group("Garden").isDeviceGroupLeader(k));
        assertEquals(kitchen.getId(), kitchen.getGroups().get("Garden"));
        assertFalse(porch.getGroups().containsKey("Garden"));

        // reservedFunction 4000008 removes a device from a group without validating it.
        sdk.reservedFunction(4000008, KEY, "Garden", d);
        // Den's entry is gone without any wait; the group is then removed so nothing of it carries
        // on.
        assertFalse(den.getGroups().containsKey("Garden"));
        sdk.removeGroup("Garden");
    }

    @Test
    public void serviceGroupsAreKeptOnTheSpeakersAndAnnouncedToTheCallbacks() throws Exception {
        kitchen.joinServiceGroup("Party", "1", kitchen.getId());
        // Den also sets its external input to Spotify. After that, the group appears under
        // PlayFiServiceType.SPOTIFY.
        den.joinServiceGroup("Party", "1", kitchen.getId()).setExternalInput("Spotify");
        final List<PlayFiServiceType> changes = new CopyOnWriteArrayList<>();
        // The callback receives each service type whose groups change; the test waits until
        // SPOTIFY arrives.
        sdk.registerServiceGroupCallback(changes::add);
        PlayFiDevice k = looper.find(kitchen.getId());
        PlayFiDevice d = looper.find(den.getId());
        PlayFiDevice p = looper.find(porch.getId());
        assertTrue(looper.idleUntil(15000, () -> changes.contains(PlayFiServiceType.SPOTIFY)));
        PlayFiServiceGroup party = sdk.getListOfServiceGroups(PlayFiServiceType.SPOTIFY).get(0);
        assertEquals("Party", party.getGroupName());
        assertEquals(kitchen.getId(), party.getGroupLeaderId());
        // Devices come back as den, then kitchen.
        assertEquals(Arrays.asList(d, k), party.getListOfPlayFiDevices());

        assertTrue(sdk.editServiceGroup(party, Collections.singletonList(k), 2000));
        // Editing down to the kitchen alone removes the group from den's speaker.
        assertFalse(den.getServiceGroups().containsKey("Party"));
        assertTrue(sdk.renameServiceGroup(sdk.getListOfServiceGroups(PlayFiServiceType.SPOTIFY).get(0), "Fiesta", 2000));
        // Each speaker stores a service group as a two-item list: "1", then the leader's id.
        assertEquals(Arrays.asList("1", kitchen.getId()), kitchen.getServiceGroups().get("Fiesta"));
        assertEquals(ConnectResult.SUCCESS, sdk.removeServiceGroup(sdk.getListOfServiceGroups(PlayFiServiceType.SPOTIFY).get(0), 2000));
        // removeServiceGroup reports a ConnectResult rather than a boolean.
        assertTrue(kitchen.getServiceGroups().isEmpty());

        // The device that plays Spotify leads; one with module version 1 is left out.
        assertTrue(sdk.addServiceGroup(PlayFiServiceType.SPOTIFY, "Duo", Arrays.asList(k, d, p), 2000));
        // Both members store den's id as leader, although the kitchen came first in the list.
        assertEquals(Arrays.asList("1", den.getId()), kitchen.getServiceGroups().get("Duo"));
        assertEquals(Arrays.asList("1", den.getId()), den.getServiceGroups().get("Duo"));
        assertTrue(porch.getServiceGroups().isEmpty());
    }

    @Test
    public void aStereoPairIsListedAsOneDevice() throws Exception {
        PlayFiDevice k = looper.find(kitchen.getId());
        PlayFiDevice d = looper.find(den.getId());
        assertTrue(sdk.addStereoPairPreset(k, d, "Pair"));
        // The pair is listed under the kitchen's id with a "$" prefix.
        PlayFiDevice pair = looper.find("$" + kitchen.getId());
        assertEquals(PlayFiDevice.DeviceCategory.STEREO_PAIRED_DEVICES, pair.getDeviceCategory());
        assertEquals("Pair", pair.getName());
        assertEquals(Arrays.asList(kitchen.getId(), den.getId()), pair.getIndividualDeviceIds());
        // The kitchen starts as the left channel; after the switch it reads as the right channel,
        // which is checked after the rename.
        assertEquals(MultiChannelEnum.STEREO_LEFT, pair.getMultiChannelEnum(kitchen.getId()));

        assertTrue(sdk.switchStereoPairPreset(pair));
        // This rename returns false. The reserved call with the same pair and names returns TRUE,
        // and the new name shows in the list later.
        assertFalse(sdk.renameStereoPairPreset(pair, "Other", "Duo"));
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4000005, KEY, pair, "Pair", "Duo"));
        assertTrue(looper.idleUntil(10000, () -> looper.listed("$" + kitchen.getId()).getName().equals("Duo")));
        assertEquals(MultiChannelEnum.STEREO_RIGHT, looper.listed("$" + kitchen.getId()).getMultiChannelEnum(kitchen.getId()));

        assertTrue(sdk.removeStereoPairPreset(pair));
        // After removal the kitchen is listed on its own again, and removing a pair from that
        // single device returns false.
        assertTrue(looper.idleUntil(10000, () -> looper.listed(kitchen.getId()) != null));
        assertFalse(sdk.removeStereoPairPreset(looper.find(kitchen.getId())));
    }

    @Test
    public void sessionsFollowWhatTheSpeakersPlay() throws Exception {
        // Enabled before the speakers' inputs are set, so sessions are built from their
        // announcements.
        sdk.setRemoteSessionsEnabled(true);
        kitchen.setExternalInput("Spotify");
        porch.setExternalInput("AirPlay");
        looper.find(porch.getId());
        TreeMap<String, PlayFiZoneGroup> sessions = new TreeMap<>();
        // Four holders, one per output list of getListOfSessions. The first receives the kitchen's
        // session and the fourth the porch's, while the middle two stay empty.
        List<AtomicReference<List<PlayFiZoneGroup>>> types = Arrays.asList(new AtomicReference<List<PlayFiZoneGroup>>(),
                new AtomicReference<List<PlayFiZoneGroup>>(), new AtomicReference<List<PlayFiZoneGroup>>(),
                new AtomicReference<List<PlayFiZoneGroup>>());
        assertTrue(looper.idleUntil(10000, () -> {
            // Cleared on each poll because the call fills the map passed in. The wait ends when
            // two sessions, keyed by lead device id, are present.
            sessions.clear();
            sdk.getListOfSessions(sessions, types.get(0), types.get(1), types.get(2), types.get(3));
            return sessions.size() == 2;
        }));
        assertEquals(1, types.get(0).get().size());
        assertEquals(kitchen.getId(), types.get(0).get().get(0).leadDevice.getId());
        assertTrue(types.get(1).get().isEmpty());
        assertTrue(types.get(2).get().isEmpty());
        assertEquals(sessions.get(porch.getId()), types.get(3).get().get(0));

        // reservedFunction 4000011: a device follows the zone's leader only.
        PlayFiDevice d = looper.find(den.getId());
        // Den cannot follow the kitchen while the kitchen is not zone 0's leader. After pairing
        // with it, the call with a trailing 0 returns TRUE and den becomes linked.
        assertEquals(Boolean.FALSE, sdk.reservedFunction(4000011, KEY, d, kitchen.getId()));
        sdk.pairWithDevice(looper.find(kitchen.getId()));
        assertTrue(looper.idleUntil(10000, () -> sdk.weArePaired()));
        assertEquals(Boolean.TRUE, sdk.reservedFunction(4000011, KEY, d, kitchen.getId(), 0));
        assertTrue(looper.idleUntil(10000, () -> sdk.deviceIsLinkedToUs(d, PlayFiZoneEnum.ZONE_0)));
    }

    /** The device group with this name, or null. */
    private PlayFiDeviceGroup group(String name) {
        // Returns the first group whose name matches exactly, comparing case-sensitively.
        for (PlayFiDeviceGroup group : sdk.getListOfPlayFiDeviceGroups()) {
            if (group.getGroupName().equals(name)) {
                return group;
            }
        }
        return null;
    }
}
