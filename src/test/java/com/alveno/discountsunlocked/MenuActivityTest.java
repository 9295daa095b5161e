/*
 * Tests the menu screen under Robolectric by launching it, tapping entries by their labels and
 * checking the intent each tap starts. Position and connectivity are set before or after launch to
 * cover the location-off and offline paths.
 */
package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends AppTestBase {

    /**
     * The coordinates are compared as strings, so their exact formatting matters as well as their
     * values.
     */
    private static void assertOpens(Class<? extends Activity> list) {
        Intent intent = nextStarted();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        assertEquals("28.4682", intent.getStringExtra("dLatitude"));
        assertEquals("-16.2546", intent.getStringExtra("dLongitude"));
    }

    @Test
    public void eachEntryOpensItsListWithTheDevicePosition() throws Exception {
        Activity menu = launch(MenuActivity.class).get();

        // Each tap is checked before the next one, so every assertOpens reads the intent its own
        // tap started.
        tap(menu, "Restaurants");
        assertOpens(ListRestaurantActivity.class);
        tap(menu, "Shopping");
        assertOpens(ListOthersDiscountsActivity.class);
        tap(menu, "Near me");
        assertOpens(ListNearMeActivity.class);
    }

    @Test
    public void withLocationOffTheSettingsAlertShowsAndNearMeOpensNothing() throws Exception {
        // Set before launch so the menu already sees location off when it starts and shows its
        // alert at once.
        AppStart.setPosition("off");
        Activity menu = launch(MenuActivity.class).get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());

        // Dismissed first so that the next check shows Near me brings the alert back.
        alert.dismiss();
        tap(menu, "Near me");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());

        // Settings still works with location off and opens the system location settings.
        tap(menu, "Settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void withoutNetworkAnEntryOnlyToasts() throws Exception {
        Activity menu = launch(MenuActivity.class).get();
        // Cleared after launch, so only the entry tap meets the missing network.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(menu, "Restaurants");

        assertEquals("No Internet connection, try later", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
