/*
 * Drives the app from its launcher activity under Robolectric and checks which fragment fills the
 * container after each press, and that the SDK is searching at the end. Loopback Wi-Fi is
 * connected before each test, and each test gets its own AppDriver. tearDown closes that driver
 * first and then stops the SDK.
 */
package com.obneza.klipsch;

import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiControllerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher opens the intro screens and then the device search. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Runs before the activity starts, so the app and SDK find Wi-Fi already connected at
        // 127.0.0.1.
        LoopbackWifi.connect();
    }

    @After
    public void tearDown() {
        app.close();
        // Passes null because this class starts no speakers.
        AppDriver.stopSdk(null);
    }

    @Test
    public void launcherShowsBothIntroScreensThenSearches() {
        app.launch();
        app.idle(100);
        assertTrue(app.front() instanceof MainActivity);
        assertTrue(app.front().getFragmentManager().findFragmentById(R.id.container) instanceof IntroOne);

        app.click("Continue");
        app.idle(100);
        assertTrue(app.front().getFragmentManager().findFragmentById(R.id.container) instanceof IntroTwo);

        app.click("Continue");
        app.idle(100);
        // After the second Continue, the search screen sits under its tag and holds the pulsator
        // view.
        assertNotNull(app.front().getFragmentManager().findFragmentByTag("SearchDevicesFrag"));
        assertNotNull(app.front().findViewById(R.id.pulsator));
        assertTrue(PlayFiControllerSDK.getInstance().searchingForDevices());
    }

    @Test
    public void searchAgainGoesStraightToSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The search_again extra makes MainActivity skip both intro screens, so no Continue button
        // is shown at all.
        intent.putExtra("item", "search_again");
        app.start(intent);
        app.idle(100);
        assertNotNull(app.front().findViewById(R.id.pulsator));
        assertFalse(app.shows("Continue"));
        assertTrue(PlayFiControllerSDK.getInstance().searchingForDevices());
    }
}
