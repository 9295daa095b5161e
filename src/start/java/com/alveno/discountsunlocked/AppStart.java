package com.alveno.discountsunlocked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import provider.ProviderStandIn;

/**
 * The app's start under Robolectric, its host here; no test. It starts the provider stand-in from
 * stubs/ on 127.0.0.1, points GlobalVariables' URLs at it, grants the manifest's permissions as
 * the host does at install, sets the device's position, launches the manifest's launcher activity
 * and prints which screen opened and what it shows.
 *
 * Settings: -Dcontent, -Dmembers and -Dport for the stand-in; -Dposition=LAT,LNG of the GPS, or
 * "off" for location off; -Dinput, the user's steps separated by ";": "type TEXT" types into the
 * focused (else the first) text field, "tap LABEL" taps what shows LABEL. The host relays each
 * step as a touch, starts the screens the app asks for and prints the screen in front again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static final String POSITION = "28.4682,-16.2546";

    @Test
    public void start() throws Exception {
        ProviderStandIn provider = ProviderStandIn.start(System.getProperty("content", ProviderStandIn.CONTENT),
                System.getProperty("members", ProviderStandIn.MEMBERS), Integer.getInteger("port", 0));
        provider.pointGlobalVariablesHere();
        System.out.println("provider stand-in on 127.0.0.1:" + provider.port());
        grantManifestPermissions();
        setPosition(System.getProperty("position", POSITION));

        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(launch(application().getPackageManager().getLaunchIntentForPackage(application().getPackageName())));
        for (String step : ("start;" + System.getProperty("input", "")).split(";")) {
            String[] words = (step.trim() + " ").split(" ", 2);
            Activity front = screens.peek().get();
            int toasts = ShadowToast.shownToastCount();
            if (words[0].equals("type")) type(front, words[1].trim());
            else if (words[0].equals("tap") && !tap(front, words[1].trim())) System.out.println("nothing shows " + words[1]);
            settle();
            for (Intent next = next(); next != null; next = next()) {
                screens.peek().pause().stop();
                screens.push(launch(next));
                settle();
            }
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                settle();
            }
            System.out.println("\n> " + step.trim());
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            print(screens.peek().get());
        }
        provider.stop();
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the host grants at install: every permission that the manifest asks for. */
    public static void grantManifestPermissions() throws Exception {
        shadowOf(application()).grantPermissions(application().getPackageManager()
                .getPackageInfo(application().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The device's GPS at "lat,lng", or every location provider off for "off". */
    public static void setPosition(String position) {
        ShadowLocationManager locationManager = shadowOf((LocationManager) application().getSystemService(Context.LOCATION_SERVICE));
        boolean on = !position.equals("off");
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        if (on) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(position.split(",")[0]));
            location.setLongitude(Double.parseDouble(position.split(",")[1]));
            locationManager.simulateLocation(location);
        }
    }

    /** Creates, starts and shows the activity of an intent, as the host does. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** The next screen of its own that the app asked for, or null; what it asks of the device is printed. */
    public static Intent next() {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            System.out.println("the app asked the device for " + intent.getAction());
            intent = shadowOf(application()).getNextStartedActivity();
        }
        return intent;
    }

    /** Runs the main looper until no progress dialog shows and nothing has been posted to it for a while. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 8 && round < 800; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean busy = dialog instanceof ProgressDialog && dialog.isShowing();
            Thread.sleep(25);
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Types into the focused text field of the screen, else into its first one. */
    public static void type(Activity activity, String text) {
        View focus = activity.getCurrentFocus();
        EditText field = focus instanceof EditText ? (EditText) focus : find(activity.getWindow().getDecorView(), EditText.class, null);
        field.setText(text);
    }

    /** Taps the list row or the control that shows label, in the dialog over the screen if one shows; false when none shows it. */
    public static boolean tap(Activity activity, String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        ListView list = find(decor, ListView.class, null);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) return list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
        View view = find(decor, View.class, label);
        while (view != null && !view.isClickable()) view = (View) view.getParent();
        return view != null && view.performClick();
    }

    /** The first shown view of a class, showing label as its text or description when label isn't null. */
    static <T extends View> T find(View view, Class<T> type, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (label == null || label.equals(text(view)))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, label);
            if (found != null) return found;
        }
        return null;
    }

    static String text(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : text.getHint().toString();
        }
        return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof ListView) {
            for (String row : rows((ListView) view)) texts.add("- " + row);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        } else if (!text(view).isEmpty()) {
            texts.add(text(view));
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) texts.add("error: " + ((TextView) view).getError());
        return texts;
    }

    /** Each row of a list, as the texts it shows joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /** Prints the screen: its activity, what it shows, and the dialog over it. */
    public static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String text : texts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
        }
    }
}
