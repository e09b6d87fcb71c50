/*
 * Each test starts one Gate speaker at version "1.020", opens the device search through
 * MainActivity, waits for its "Update Needed" row and clicks it. The passing tests wait for the
 * "Search again" dialog and compare the bytes the speaker received with the asset padded to whole
 * 128-byte blocks. The failing tests set the speaker's MCU answers before the click and wait for
 * the adapter's error toast. Time limits range from 20 to 60 seconds per test.
 */
package com.obneza.klipsch;

import android.content.Intent;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * "Update Needed" pairs with the speaker and sends its product's image over the MCU
 * pass-through (XMODEM-CRC) with progress; the row then shows "Updated" and the dialog offers a new
 * search. An update that the MCU breaks off or never lets start ends in the transfer-error toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final AppDriver app = new AppDriver();
    private final Speaker gate = new Speaker("127.0.0.2", "0022F0000001", "Gate 1", "Gate_BR", "1.020");
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        LoopbackWifi.connect();
        // The speaker object is kept in a field so tests can set its MCU answers before the update
        // and read the image it received afterwards.
        speakers = Speakers.start(Collections.singletonList(gate));
    }

    @After
    public void tearDown() {
        app.close();
        AppDriver.stopSdk(speakers);
    }

    @Test
    public void updateSendsTheImageThenSearchAgainSearches() throws Exception {
        clickUpdate();
        // A one-element array lets the lambda record a text ending in "%" on any poll, since the
        // progress text need not still be shown when the dialog appears.
        final boolean[] progressShown = {false};
        assertTrue(app.texts().toString(), app.idleUntil(40000, () -> {
            for (String text : app.texts()) {
                progressShown[0] |= text.endsWith("%");
            }
            return app.shows("Search again");
        }));
        assertTrue(progressShown[0]);
        assertTrue(app.texts().toString(), app.shows("Updated"));
        assertFalse(app.shows("Update Needed"));
        // The received image must equal the asset plus its 0xFF fill, so a lost or repeated block
        // fails here.
        assertArrayEquals(paddedAsset("firmware/KlipschWirelessGateFWvm1.32.bin"), gate.receivedImage());

        app.click("Search again");
        app.idle(200);
        assertTrue(app.front() instanceof MainActivity);
        // The pulsator view shows that the search screen is in front again.
        assertNotNull(app.front().findViewById(R.id.pulsator));
        assertFalse(app.shows("Search again"));
    }

    @Test
    public void aFrameWithoutAnswerIsSentAgain() throws Exception {
        // Set before the click so it applies to this transfer; the 60-second limit, the longest
        // here, leaves room for the frame to be sent again.
        gate.setMcuBlockAnswer(3, -1);
        clickUpdate();
        assertTrue(app.texts().toString(), app.idleUntil(60000, () -> app.shows("Search again")));
        assertArrayEquals(paddedAsset("firmware/KlipschWirelessGateFWvm1.32.bin"), gate.receivedImage());
    }

    @Test
    public void aCancelledTransferFails() throws Exception {
        gate.setMcuBlockAnswer(3, 0x18);
        clickUpdate();
        assertFails(20000);
    }

    @Test
    public void anMcuThatNeverSaysReadyFails() throws Exception {
        gate.setMcuAnswer(0x77, 0x15);
        clickUpdate();
        assertFails(50000);
    }

    @Test
    public void anMcuThatRefusesUpdateModeFails() throws Exception {
        gate.setMcuAnswer(0x66, 0x01);
        clickUpdate();
        assertFails(20000);
    }

    private void clickUpdate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("item", "search_again");
        app.start(intent);
        assertTrue(app.texts().toString(), app.idleUntil(20000, () -> app.shows("Update Needed")));
        app.click("Update Needed");
    }

    /** The update ends in the adapter's transfer-error toast, with no "Updated" dialog. */
    private void assertFails(long millis) throws Exception {
        assertTrue(app.texts().toString(), app.idleUntil(millis,
                () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Some thing goes wrong")));
        // Half a second more gives a late "Updated" dialog time to appear, so the check below
        // would catch it.
        app.idle(500);
        assertFalse(app.shows("Search again"));
    }

    /** The asset as XMODEM sends it: whole 128-byte blocks, the last one filled up with 0xFF. */
    private static byte[] paddedAsset(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        int length = bytes.size();
        // Rounds up to whole blocks: 300 bytes give (300 + 127) / 128 * 128 = 384, and bytes 300
        // to 383 become 0xFF. 256 bytes stay 256 with nothing filled, and an empty asset gives an
        // empty array.
        byte[] padded = Arrays.copyOf(bytes.toByteArray(), (length + 127) / 128 * 128);
        Arrays.fill(padded, length, padded.length, (byte) 0xFF);
        return padded;
    }
}
