/*
 * Tests the home screen's galaxy menu of sister apps and vendor pages, the news card, and the book
 * buttons when no book has been downloaded. The static helpers settle, openGalaxy and
 * clickAndGetStarted are also used by HomeScreenTest and SettingsDrawerTest. Started activities
 * are read from the shadow application's queue. openGalaxy drains that queue first, so each check
 * sees only the intent its own click produced.
 */
package com.telbeza.lonestar.home;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's galaxy drawer, arc menus, sister apps and web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    /** Steps the drawer's slide while the clock runs: Robolectric draws no frames to do it. */
    static void settle(HomeActivity home) {
        // Sixty 16 ms steps run about 960 ms of clock time, and each computeScroll moves the
        // drawer's slide on by one frame.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static HomeActivity openGalaxy() {
        HomeActivity home = openHome();
        home.findViewById(R.id.galaxy).performClick();
        settle(home);
        // Empties the started-activity queue; the loop body is empty on purpose because each call
        // removes one intent.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        return home;
    }

    static Intent clickAndGetStarted(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Lets the click's handlers run before the next started activity is read, which is null
        // when the click only shows a dialog.
        pass(500);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void sisterAppLaunchesWhenInstalledElseOffersTheInstall() {
        // Registers an installed package with a launcher activity, so that the package manager can
        // resolve its launch intent. Strack is not registered and stays uninstalled.
        PackageInfo buzz = new PackageInfo();
        buzz.packageName = "com.telbeza.buzz";
        shadowOf(app().getPackageManager()).installPackage(buzz);
        ComponentName main = new ComponentName("com.telbeza.buzz", "com.telbeza.buzz.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        HomeActivity home = openGalaxy();

        assertEquals(main, clickAndGetStarted(home, R.id.buzz).getComponent());

        // For the uninstalled app nothing starts, and the dialog's message is app_not_installed
        // formatted with the app's display name.
        assertNull(clickAndGetStarted(home, R.id.strack));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(home.getString(R.string.app_not_installed), "Strack"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(200);
        // Accepting the dialog opens the app's store page, built from its package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.telbeza.strack",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void usmleAndNclexOpenTheirPagesInTheWebView() {
        HomeActivity home = openGalaxy();

        Intent usmle = clickAndGetStarted(home, R.id.usmle);
        assertEquals(WebViewActivity.class.getName(), usmle.getComponent().getClassName());
        // The web page activity is built from the started intent, to check the URL it loads and
        // which bars it shows: the bottom toolbar is visible and the close button is gone.
        WebViewActivity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, usmle).setup().get();
        assertEquals("https://usmle.vendor.example/#androidapps",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_view_toolbar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_view_close).getVisibility());

        home.findViewById(R.id.galaxy_fab).performClick();
        pass(1000);
        Intent nclex = clickAndGetStarted(home, R.id.nclex);
        // Here the extras are checked instead. The defaults passed to getBooleanExtra are the
        // opposite of the expected values, so a missing extra fails the check.
        assertEquals("https://nclex.vendor.example/#iosAndAndroidApps", nclex.getStringExtra("web_view_url"));
        assertTrue(nclex.getBooleanExtra("is_bottom_toolbar_enable", false));
        assertFalse(nclex.getBooleanExtra("is_close_enable", true));
    }

    @Test
    public void newsCardOpensTheNewsInTheWebView() {
        HomeActivity home = openHome();
        while (shadowOf(app()).getNextStartedActivity() != null) { }

        home.findViewById(R.id.medbeats_card).performClick();
        // The news card opens its page within a second, titled with home_title_news.
        WebViewActivity page = waitFor(WebViewActivity.class, 1000);

        assertEquals(home.getString(R.string.home_title_news), page.getTitle().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith("https://news.example/"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_view_toolbar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_view_close).getVisibility());
    }

    @Test
    public void withoutABookTheBookButtonsSayThereIsNoContent() {
        HomeActivity home = openHome();
        // Each of the three book buttons shows a "No Content" dialog, which is dismissed so that
        // the next button's dialog becomes the latest one.
        for (int id : new int[] {R.id.index_button, R.id.notes_button, R.id.history_button}) {
            home.findViewById(id).performClick();
            pass(200);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertTrue(message.getText().toString().startsWith("No Content"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
