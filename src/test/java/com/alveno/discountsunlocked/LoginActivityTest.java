package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alveno.discountsunlocked.GlobalVariables.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * The same preferences file that the app reads, named by AppPreferences.APP_PREFERENCES.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppPreferences.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void aKnownMemberIdIsStoredAndOpensTheMenu() throws Exception {
        Activity login = launch(LoginActivity.class).get();
        type(login, "1001");
        tap(login, "Login");

        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", preferences().getString("idMember", null));
        // The login removes itself, so going back from the menu does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aStoredMemberIdSkipsTheForm() throws Exception {
        // The ID is stored before launch, so the login finds it while it is created and moves on
        // without input.
        preferences().edit().putString("idMember", "1002").apply();

        Activity login = launch(LoginActivity.class).get();

        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyOrRefusedIdOrNoNetworkLogsNobodyIn() throws Exception {
        Activity login = launch(LoginActivity.class).get();
        tap(login, "Login");
        // An empty ID is rejected on the field itself, before any request is made.
        assertEquals("Please, enter a member ID", ((EditText) login.findViewById(R.id.input_keys_id)).getError().toString());

        type(login, "9999");
        tap(login, "Login");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        stopProvider();
        type(login, "1001");
        tap(login, "Login");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        startProvider();

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline, which gives a different toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, "1001");
        tap(login, "Login");
        assertEquals("No Internet connection, try later", ShadowToast.getTextOfLatestToast());

        // nextStarted takes the oldest queued start, so null proves that none of the four attempts
        // started a screen.
        assertNull(nextStarted());
        assertNull(preferences().getString("idMember", null));
        assertFalse(login.isFinishing());
    }
}
