/*
 * Drives the app without a device under Robolectric, from SplashActivity onward, and prints each
 * change of screen. run builds the splash, then works in half-second ticks: it sleeps real time so
 * the app's worker threads can move, then advances the main looper's clock. When the app has asked
 * to start an activity, that activity becomes the current screen. After each tick, describe builds
 * one line from the current activity's class name, the visible texts that texts and collect gather
 * from its window tree, and any dialog still showing, and the line prints only when it differs
 * from the last one.
 */
package com.telbeza.lonestar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.telbeza.lonestar.activities.SplashActivity;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host: starts SplashActivity, lets time pass, starts each activity the app
 * asks for, and prints what each screen and dialog shows. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String last = "";
        // Run length in seconds comes from the system property launcher.seconds, default 20; each
        // step covers half a second, so 20 gives 40 steps.
        int seconds = Integer.getInteger("launcher.seconds", 20);
        for (int step = 0; step < seconds * 2; step++) {
            // Idling the looper only moves the simulated main-thread clock; the real sleep is what
            // lets background threads make progress.
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // getNextStartedActivity takes the request off the queue, so each intent is built
            // once; an intent without a component is skipped and the current screen stays.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building with the intent hands its extras to the new activity.
                current = Robolectric.buildActivity(type, next).setup().get();
            }
            String shown = describe(current);
            // Printing only on change keeps a screen that stays the same for many ticks to a
            // single line.
            if (!shown.equals(last)) {
                System.out.println("[screen] " + shown);
                last = shown;
            }
        }
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        out.append(" ").append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("\n[dialog] ").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /**
     * The LinkedHashSet keeps texts in tree order and drops repeats, so a label shown twice is
     * listed once.
     */
    private static Set<String> texts(View view) {
        Set<String> found = new LinkedHashSet<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, Set<String> found) {
        // A view that isn't visible is skipped with its whole subtree, because its children are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // A web view has no text of its own, so it is reported by the last url it loaded.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            found.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }
}
