package com.telbeza.lonestar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the tests share: the app's start as its host does it, time passing, and the downloaded book. */
public final class AppTestSupport {

    private AppTestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets time pass: real time for the app's worker threads, the main looper's clock for posted work. */
    public static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits up to the given time until the app starts an activity of that type, then starts it as the host. */
    public static <T extends Activity> T waitFor(Class<T> type, long millis) {
        for (long t = 0; t <= millis; t += 100) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
            pass(100);
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Hands the activity the answer to its permission request as the system does (empty arrays: cancelled). */
    public static void answerPermissions(Activity activity, int requestCode, String[] names, int[] results) {
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** A device on wifi, with storage permission granted, as a user who downloads the book has. */
    public static void onWifi() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's start with the licence already accepted: the splash leads to the home screen. */
    public static HomeActivity openHome() {
        AppPreferences.setEulaAccepted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return waitFor(HomeActivity.class, 5000);
    }

    /** Opens the home screen on wifi and waits until the sample book is downloaded and unpacked. */
    public static HomeActivity openHomeWithBook() {
        onWifi();
        HomeActivity home = openHome();
        File books = new File(app().getFilesDir(), "books");
        for (int t = 0; t < 300 && !new File(books, "PCGASTRO.sample2024/topics.json").exists(); t++) {
            pass(100);
        }
        assertNotNull("sample book unpacked", new File(books, "PCGASTRO.sample2024/topics.json").exists() ? books : null);
        pass(1000);
        return home;
    }
}
