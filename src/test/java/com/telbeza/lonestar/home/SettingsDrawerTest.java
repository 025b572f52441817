/*
 * Walks the settings drawer's items for an anonymous user and a signed-in user, and checks what
 * each one starts or shows. openDrawer opens the drawer with the menu button, keeps the home
 * activity and its menu in fields, and drains the started-activity queue. It must run before
 * user() or choose. choose runs one item and returns the activity it started, or null when the
 * item only shows a dialog.
 */
package com.telbeza.lonestar.home;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.ContactSupportActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SkyscapeAccountLinkActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.service.BackupService;
import com.telbeza.lonestar.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The settings drawer the home screen's menu button opens, item by item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    /**
     * Both fields are set by openDrawer at the start of each test.
     */
    private HomeActivity home;
    private Menu menu;

    private void openDrawer() {
        home = openHome();
        home.findViewById(R.id.navigation_forward).performClick();
        HomeMenusTest.settle(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        menu = ((NavigationView) home.findViewById(R.id.settings_drawer_layout)).getMenu();
        while (shadowOf(app()).getNextStartedActivity() != null) { }
    }

    private String user() {
        return ((TextView) home.findViewById(R.id.txt_user)).getText().toString();
    }

    private Intent choose(int item) {
        // performIdentifierAction runs the item's handler as a tap would, and the wait lets any
        // resulting start or dialog happen.
        menu.performIdentifierAction(item, 0);
        pass(300);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void anonymousUserIsSentToSignInBySignInAndBackup() {
        openDrawer();
        assertEquals(home.getString(R.string.label_anonymous_user_settings), user());
        assertEquals("Sign In", menu.findItem(R.id.action_signinout).getTitle().toString());
        assertFalse(menu.findItem(R.id.action_group_name).isVisible());

        Intent signIn = choose(R.id.action_signinout);
        assertEquals(LoginActivity.class.getName(), className(signIn));
        // Sign-in is also recorded as a request for a result with request code 7.
        assertEquals(7, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // Backup for an anonymous user starts nothing, and asks in a dialog whose positive button
        // leads to LoginActivity.
        assertNull(choose(R.id.action_backup));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_sign_in_to_backup),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(300);
        assertEquals(LoginActivity.class.getName(), className(shadowOf(app()).getNextStartedActivity()));
    }

    @Test
    public void signedInUserIsSentToSignOutAndBacksUp() {
        // The signed-in state is set before openDrawer, so the drawer's header and the sign-in
        // item reflect it when first shown.
        AppPreferences.setUserId("1001");
        AppPreferences.setEmail("reader@example.com");
        AppPreferences.setSignedIn(true);
        openDrawer();
        assertEquals("reader@example.com", user());
        assertEquals("Sign Out", menu.findItem(R.id.action_signinout).getTitle().toString());

        // Signed in, the same item opens the account-link activity instead of the login screen.
        assertEquals(SkyscapeAccountLinkActivity.class.getName(), className(choose(R.id.action_signinout)));

        choose(R.id.action_backup);
        // Backup starts a service rather than an activity, so it is read from the service queue,
        // carrying the stored user id.
        Intent backup = shadowOf(app()).getNextStartedService();
        assertEquals(BackupService.class.getName(), className(backup));
        assertEquals("1001", backup.getStringExtra("user_id"));
    }

    @Test
    public void otherItemsOpenWhatTheySay() {
        openDrawer();

        Intent faq = choose(R.id.action_faq);
        assertEquals(WebViewActivity.class.getName(), className(faq));
        assertEquals(home.getString(R.string.faq_url), faq.getStringExtra("web_view_url"));
        // The FAQ page opens with the close button enabled, and the default of false makes a
        // missing extra fail.
        assertTrue(faq.getBooleanExtra("is_close_enable", false));

        // About shows a dialog and starts nothing. It is dismissed so that later dialog lookups do
        // not find it.
        assertNull(choose(R.id.action_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.txt_version)).getText().toString().contains("1.0"));
        about.dismiss();

        assertEquals(PurchaseActivity.class.getName(), className(choose(R.id.action_purchase)));
        Intent issue = choose(R.id.action_report_issue);
        assertEquals(ContactSupportActivity.class.getName(), className(issue));
        assertEquals(home.getString(R.string.header_report_issue), issue.getStringExtra("report_issue"));
        Intent feedback = choose(R.id.action_send_feedback);
        assertEquals(ContactSupportActivity.class.getName(), className(feedback));
        assertEquals(home.getString(R.string.header_send_feedback), feedback.getStringExtra("send_feedback"));

        Intent share = choose(R.id.action_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the store link for this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + home.getPackageName()));

        // Rating opens the store through a market: link for the package.
        assertEquals("market://details?id=" + home.getPackageName(), choose(R.id.action_rate_app).getDataString());
        // With no active network the rate item starts nothing and shows a connection warning
        // instead.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(choose(R.id.action_rate_app));
        assertEquals("Please check your internet connection!", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }
}
