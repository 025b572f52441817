/*
 * Helpers shared by the eula package's tests, built on Robolectric shadows and AppTestSupport's
 * pass. Waiting is done by polling: dialog scans the shown dialogs newest first and passes time
 * between checks, and home passes time until the splash has started HomeActivity, then builds that
 * activity from the splash's intent. Started intents are consumed from the application shadow's
 * queue, so nextStarted and home draw on the same queue. Files go under the app's files directory,
 * the same place the app reads them from.
 */
package com.telbeza.lonestar.eula;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the eula tests share: dialogs on screen, the drawer, the network, files the app reads. */
final class Screens {

    private Screens() {}

    /**
     * Returns the text of the dialog's standard message view, or an empty string when the dialog
     * has none, so a dialog with a custom layout never matches a non-null message.
     */
    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : String.valueOf(text.getText());
    }

    /** Waits for the newest showing dialog of that type with that message (any message when null). */
    static <T extends Dialog> T dialog(Class<T> type, String message, long millis) {
        // Checks at t = 0, 100, … up to millis, with pass(100) after each check; millis 500 gives
        // six checks and 0 gives one.
        for (long t = 0; t <= millis; t += 100) {
            List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
            // Reversed so that when several dialogs match, the one shown most recently wins.
            Collections.reverse(shown);
            for (Dialog d : shown) {
                if (type.isInstance(d) && d.isShowing() && (message == null || message(d).equals(message))) {
                    return type.cast(d);
                }
            }
            pass(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + message);
    }

    /** Picks an item of the home screen's settings drawer. */
    static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.settings_drawer_layout)).getMenu().performIdentifierAction(item, 0);
        pass(300);
    }

    /**
     * Takes the next started-activity intent off the application shadow's queue, so each call
     * consumes one; it returns null when none is left.
     */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void offline() {
        // A null active network makes the connectivity service report no connection.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The home screen as AppTestSupport.openHome starts it, keeping its controller for the lifecycle. */
    static ActivityController<HomeActivity> home() {
        // Accepting the licence up front lets the splash go straight on to home.
        AppPreferences.setEulaAccepted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 50 rounds; intents for any other activity are consumed and skipped.
        for (int t = 0; t < 50; t++) {
            pass(100);
            Intent next = nextStarted();
            if (next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                // Built from the splash's own intent, so home receives whatever extras the splash
                // passed.
                return Robolectric.buildActivity(HomeActivity.class, next).setup();
            }
        }
        throw new AssertionError("HomeActivity was not started");
    }

    static File write(String path, String text) {
        File file = new File(app().getFilesDir(), path);
        // Parent folders are created first; the result of mkdirs is not checked, so a failure
        // shows up as the IOException below.
        file.getParentFile().mkdirs();
        try {
            // getBytes uses the platform's default charset.
            Files.write(file.toPath(), text.getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
