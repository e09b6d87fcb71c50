/*
 * Each test starts its own speakers on the loopback Wi-Fi, opens the search screen through
 * MainActivity with the "search_again" extra, and waits up to 20 seconds for ItemListActivity to
 * come to the front. It then checks three things: the SDK's device list, the product icons placed
 * in abs_layout, and the visible texts of the list. The list groups devices under a product
 * heading, each with its name, its MCU version as "FW version v: " with two decimals, and "Update
 * Needed" or "Updated". tearDown closes every started activity before stopping the SDK, and
 * stopSdk skips stopping speakers when a test never started any.
 */
package com.obneza.klipsch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovia.playfi.sdk.controller.PlayFiControllerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen finds the stand-in speakers through the SDK, places their icons
 * and hands them to the device list, which groups them by product with their MCU versions.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    private final AppDriver app = new AppDriver();
    /**
     * Set by each test, and still null in tearDown if a test fails before starting speakers;
     * stopSdk skips the stop in that case.
     */
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        // Only the network comes up here, because each test picks its own speakers and
        // emptySearchSearchesAgain starts with none.
        LoopbackWifi.connect();
    }

    @After
    public void tearDown() {
        app.close();
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void searchListsTheSpeakersByProductWithTheirVersions() throws Exception {
        speakers = Speakers.start(Speakers.defaultSpeakers());
        Activity search = search();

        assertTrue(app.idleUntil(20000, () -> app.front() instanceof ItemListActivity));
        // One icon per device in list order, so both speakers get the same search_product_3
        // drawable.
        assertEquals(Arrays.asList(R.drawable.search_product_1, R.drawable.search_product_2,
                R.drawable.search_product_3, R.drawable.search_product_3), icons(search));
        // A heading comes before its devices, and each device gives three texts in order: the
        // name, the version line and the update state.
        assertEquals(Arrays.asList("Devices found",
                "Gate MCU", "Gate 1", "FW version v: 1.20", "Update Needed",
                "PowerGate", "PowerGate 1", "FW version v: 1.45", "Updated",
                "Speakers", "Speaker 1", "FW version v: 0.20", "Update Needed",
                "Speaker 2", "FW version v: 0.38", "Updated"), app.texts());
    }

    @Test
    public void unknownProductGetsNoIconAndNoRow() throws Exception {
        speakers = Speakers.start(Arrays.asList(
                new Speaker("127.0.0.2", "0022F0000001", "Other 1", "Other_BR", "1.020"),
                new Speaker("127.0.0.3", "0022F0000002", "Speaker 1", "R1_BR", "0.040")));
        Activity search = search();

        assertTrue(app.idleUntil(20000, () -> app.front() instanceof ItemListActivity));
        // Both devices reach the SDK's list; the screens leave out the "Other_BR" product, so its
        // "1.020" shows nowhere while "0.040" shows as 0.40.
        assertEquals(2, PlayFiControllerSDK.getInstance().getListOfPlayFiDevices().size());
        assertEquals(Arrays.asList(R.drawable.search_product_3), icons(search));
        assertEquals(Arrays.asList("Devices found", "Speakers", "Speaker 1", "FW version v: 0.40", "Updated"),
                app.texts());
    }

    @Test
    public void emptySearchSearchesAgain() throws Exception {
        search();
        app.idle(500);
        // The Wi-Fi drops while nothing was found: the SDK answers an empty list, and the search
        // screen stays and searches again instead of opening an empty device list.
        LoopbackWifi.disconnect();
        // This passes only if the list never opens during the full 5 seconds, so the empty answer
        // did not become an empty device list.
        assertFalse(app.idleUntil(5000, () -> app.front() instanceof ItemListActivity));

        speakers = Speakers.start(Speakers.defaultSpeakers());
        LoopbackWifi.reconnect();
        // These speakers only started after the drop, so finding them proves the screen kept
        // searching; the screen's texts are the failure message.
        assertTrue(app.texts().toString(), app.idleUntil(20000, () -> app.shows("Speaker 2")));
        assertTrue(app.shows("Gate MCU"));
    }

    @Test
    public void olderFirmwareWithAHigherMinorNeedsTheUpdate() throws Exception {
        speakers = Speakers.start(Arrays.asList(
                new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "0.040"),
                new Speaker("127.0.0.3", "0022F0000002", "PowerGate 1", "Powergate_BR", "0.050")));
        search();

        assertTrue(app.idleUntil(20000, () -> app.front() instanceof ItemListActivity));
        // Both versions have major 0, so each needs the update even though their minors 40 and 50
        // are above the 20 in the Gate's 1.20 from the default run.
        assertEquals(Arrays.asList("Devices found", "Gate MCU", "Gate 1", "FW version v: 0.40", "Update Needed",
                "PowerGate", "PowerGate 1", "FW version v: 0.50", "Update Needed"), app.texts());
    }

    @Test
    public void speakerWithoutAnMcuVersionIsListed() throws Exception {
        speakers = Speakers.start(Arrays.asList(new Speaker("127.0.0.2", "0022F0000001", "Speaker 1", "R1_BR", "")));
        search();

        assertTrue(app.idleUntil(20000, () -> app.front() instanceof ItemListActivity));
        // An empty version string shows as 0.00 and needs the update, and the device is still
        // listed.
        assertEquals(Arrays.asList("Devices found", "Speakers", "Speaker 1", "FW version v: 0.00", "Update Needed"),
                app.texts());
    }

    /** Opens the device search the way "Search again" does. */
    private Activity search() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("item", "search_again");
        return app.start(intent);
    }

    /** The drawables of the product icons the search screen placed, in order. */
    private static List<Integer> icons(Activity search) {
        ViewGroup layout = search.findViewById(R.id.abs_layout);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                // The icon is the view's background, so getCreatedFromResId gives the drawable
                // resource it came from; other children of abs_layout are skipped.
                icons.add(shadowOf(child.getBackground()).getCreatedFromResId());
            }
        }
        return icons;
    }
}
