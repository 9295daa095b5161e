package com.alveno.discountsunlocked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import provider.ProviderStandIn;

/**
 * Runs each test as the start runs the app: the provider stand-in on 127.0.0.1 with GlobalVariables
 * pointed at it, the manifest's permissions granted and the device's GPS on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private ProviderStandIn provider;

    @Before
    public void startProvider() throws Exception {
        provider = ProviderStandIn.start(content(), ProviderStandIn.MEMBERS, 0);
        provider.pointGlobalVariablesHere();
        AppStart.grantManifestPermissions();
        AppStart.setPosition(AppStart.POSITION);
    }

    @After
    public void stopProvider() {
        provider.stop();
    }

    /** The content file that the stand-in serves. */
    String content() throws Exception {
        return ProviderStandIn.CONTENT;
    }

    /** Launches the screen of an intent and waits for what it loads. */
    static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = AppStart.launch(intent);
        AppStart.settle();
        return screen;
    }

    static ActivityController<? extends Activity> launch(Class<? extends Activity> activity) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Taps a menu entry and launches the list screen that the menu asks for. */
    static ActivityController<? extends Activity> openFromMenu(String entry) throws Exception {
        tap(launch(MenuActivity.class).get(), entry);
        return launch(nextStarted());
    }

    static void tap(Activity activity, String label) throws Exception {
        if (!AppStart.tap(activity, label)) throw new AssertionError("nothing shows " + label);
        AppStart.settle();
    }

    static void type(Activity activity, String text) throws Exception {
        AppStart.type(activity, text);
        AppStart.settle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> rows(Activity activity) {
        return AppStart.rows(AppStart.find(activity.getWindow().getDecorView(), ListView.class, null));
    }
}
