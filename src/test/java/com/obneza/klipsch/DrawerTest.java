/*
 * Each test starts MainActivity with "search" as its item and presses the toolbar's first image
 * button to open the drawer_layout drawer at the start edge. It then checks that the drawer closes
 * again in one of three ways: a second press, the nav_close menu item, or Back. settle drives the
 * slide animation step by step, because the drawer reports itself open or closed only as it is
 * scrolled.
 */
package com.obneza.klipsch;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.solrovia.playfi.sdk.controller.PlayFiControllerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings icon opens the drawer; a menu item or Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final AppDriver app = new AppDriver();
    private Activity activity;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        LoopbackWifi.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("item", "search");
        activity = app.start(intent);
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    @After
    public void tearDown() {
        app.close();
        // No speakers are started here, so only the SDK is cleaned up.
        PlayFiControllerSDK.getInstance().cleanupSDK();
    }

    @Test
    public void settingsIconOpensAndClosesTheDrawer() {
        pressSettingsIcon();
        assertTrue(settle(true));
        pressSettingsIcon();
        assertTrue(settle(false));
    }

    @Test
    public void menuItemClosesTheDrawer() {
        pressSettingsIcon();
        assertTrue(settle(true));
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Runs nav_close through the menu, reaching the same item handling a tap would.
        navigationView.getMenu().performIdentifierAction(R.id.nav_close, 0);
        assertTrue(settle(false));
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving() {
        pressSettingsIcon();
        assertTrue(settle(true));
        activity.onBackPressed();
        assertTrue(settle(false));
        // The drawer uses up the Back press, so the activity is not finishing afterwards.
        assertFalse(activity.isFinishing());
    }

    private void pressSettingsIcon() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The first ImageButton among the toolbar's direct children is taken as the settings
            // icon; nested buttons are not searched.
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("the toolbar has no settings icon");
    }

    /** Runs the drawer's slide animation frame by frame (Robolectric draws no frames). */
    private boolean settle(boolean open) {
        // At most 200 steps. Each idle(0) still runs its loop once, a 50 ms looper step plus a 50
        // ms sleep, and computeScroll moves the drawer on; the loop stops as soon as the state
        // matches.
        for (int frame = 0; frame < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
            app.idle(0);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START) == open;
    }
}
