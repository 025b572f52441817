/*
 * Runs the first launch through SplashActivity and checks the licence dialog: where its page comes
 * from, what accepting leads to, and what declining does. licence() waits for the fragment tagged
 * "dialog" whose WebView has loaded a URL, and url reads that last loaded URL from the WebView
 * shadow. The decline test installs a SecurityManager that turns System.exit into an exception, so
 * the app's exit can be observed without stopping the test JVM, and it restores the previous
 * manager afterwards. The offline test shows the fragment by hand to check which page it loads.
 */
package com.telbeza.lonestar.eula;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence agreement on the first launch (the stored flag's next launch: utils/PreferencesTest). */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Path under the files directory where the downloaded licence page is kept; the offline test
     * writes its own page to the same place.
     */
    private static final String STORED = "books/lonestar_licenseagreement.htm";

    /** Launches on wifi and waits until the licence dialog shows the page it downloaded. */
    private static DialogFragment licence() {
        onWifi();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tries 100 rounds of pass(100); a fragment found before its page has loaded is not
        // accepted, so the caller always gets a dialog that has a URL.
        for (int t = 0; t < 100; t++) {
            pass(100);
            DialogFragment shown = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog");
            if (shown != null && url(shown) != null) {
                return shown;
            }
        }
        throw new AssertionError("licence not shown");
    }

    private static String url(DialogFragment licence) {
        // Reads the URL from the license_body WebView inside the fragment's dialog; it is null
        // while nothing has been loaded.
        return shadowOf((WebView) licence.getDialog().findViewById(R.id.license_body)).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchShowsTheLicenceAndAcceptingReachesHome() throws Exception {
        DialogFragment licence = licence();
        File stored = new File(app().getFilesDir(), STORED);
        assertEquals("file://" + stored, url(licence));
        // The stored file must hold the agreement text, not merely exist.
        assertTrue(new String(Files.readAllBytes(stored.toPath())).contains("End User License Agreement"));

        licence.getDialog().findViewById(R.id.btn_accept).performClick();
        // A null message accepts any AlertDialog; the title is checked separately on the next
        // line.
        AlertDialog notice = Screens.dialog(AlertDialog.class, null, 1000);
        assertEquals("Try-Before-you-Buy", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Home must be reached before the accepted flag is checked.
        waitFor(HomeActivity.class, 2000);
        assertTrue(AppPreferences.isEulaAccepted());
    }

    @Test
    public void decliningAsksAgainAndNoEndsTheApp() {
        DialogFragment licence = licence();
        String ask = "Please accept License Agreement.";
        licence.getDialog().findViewById(R.id.btn_decline).performClick();
        AlertDialog question = Screens.dialog(AlertDialog.class, ask, 1000);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
        assertFalse(question.isShowing());
        // Yes only closes the question, so the licence dialog must still be showing.
        assertTrue("Yes goes back to the licence", licence.getDialog().isShowing());

        licence.getDialog().findViewById(R.id.btn_decline).performClick();
        Screens.dialog(AlertDialog.class, ask, 1000).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so installing this manager and later
        // restoring the old one are not refused; only checkExit throws, and it carries the exit
        // status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exit happens while pass(300) runs, so the expected exception comes from there;
            // "exit 0" shows the app asked for exit status 0.
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> pass(300)).getMessage());
        } finally {
            // Restored in finally, so later tests run without the exit block even when the
            // assertion fails.
            System.setSecurityManager(before);
        }
        assertFalse(AppPreferences.isEulaAccepted());
    }

    @Test
    public void offlineTheSplashAsksForAConnectionAndTheLicenceShowsTheStoredCopy() {
        // With no active network, the fragment is shown by hand under another tag to see which
        // page it loads.
        Screens.offline();
        // Written before the fragment is shown, so this page is what the dialog loads.
        File stored = Screens.write(STORED, "<html><body>stored licence</body></html>");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        EndUserLicenseFragment licence = new EndUserLicenseFragment();
        licence.show(splash.getSupportFragmentManager(), "stored");
        pass(500);
        assertEquals("file://" + stored, url(licence));
        licence.dismiss();

        pass(1500);
        // No fragment tagged "dialog" after waiting shows the splash did not open the licence by
        // itself while offline.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("dialog"));
        Screens.dialog(AlertDialog.class, "Please check your internet connection and launch app again!", 500)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
        // Pressing the button of the connection message finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
