package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.RegistrationVoucher;
import com.telbeza.lonestar.activities.SkyscapeAccountLinkActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The fragment carries a code c=AB12 and a user u=newreader. A complete callback needs both.
     */
    private static final String CALLBACK = "https://www.examplevendor.com/registered#c=AB12&u=newreader";

    @Test
    public void knownAccountSignsIn() {
        HomeActivity home = openHome();
        assertEquals("Not signed in | Sign In", Shown.drawerState(home));
        LoginActivity login = Shown.openSignIn(home);
        // The test expects this email and password to be accepted, with the user id 1001 stored
        // afterwards.
        Shown.tap(login, "reader@example.com", "secret1", R.id.signInButton);
        assertTrue(login.isFinishing());
        // After the finished login is delivered to home, the drawer shows the email with Sign Out.
        Shown.deliver(home, login);
        assertEquals("reader@example.com | Sign Out", Shown.drawerState(home));
        assertEquals("1001", AppPreferences.getUserId());
        assertTrue(AppPreferences.isSignedIn());
    }

    @Test
    public void wrongPasswordShowsFailure() {
        LoginActivity login = Shown.openSignIn(openHome());
        Shown.tap(login, "reader@example.com", "wrong", R.id.signInButton);
        assertTrue(Shown.dialog(), Shown.dialog().contains(login.getString(R.string.default_login_failure_msg)));
        // A failed sign-in keeps the login screen open and leaves the stored user id as
        // "anonymous".
        assertFalse(login.isFinishing());
        assertEquals("anonymous", AppPreferences.getUserId());
    }

    @Test
    public void signOutReturnsToAnonymous() {
        // Signed-in preferences are stored before home opens, so the drawer starts in the
        // signed-in state.
        AppPreferences.setUserId("1002");
        AppPreferences.setEmail("second@example.com");
        AppPreferences.setSignedIn(true);
        HomeActivity home = openHome();
        assertEquals("second@example.com | Sign Out", Shown.drawerState(home));
        Shown.drawer(home).getMenu().performIdentifierAction(R.id.action_signinout, 0);
        // Sign-out goes through the account link activity, which finishes by itself. Delivering it
        // back resets the drawer and the preferences.
        SkyscapeAccountLinkActivity link = waitFor(SkyscapeAccountLinkActivity.class, 2000);
        assertTrue(link.isFinishing());
        Shown.deliver(home, link);
        assertEquals("Not signed in | Sign In", Shown.drawerState(home));
        assertEquals("anonymous", AppPreferences.getUserId());
        assertFalse(AppPreferences.isSignedIn());
    }

    @Test
    public void resetPasswordAnswers() {
        LoginActivity login = Shown.openSignIn(openHome());
        // Forgot-password only needs the email, so the password is left empty.
        Shown.tap(login, "reader@example.com", "", R.id.txt_forgot_password);
        assertTrue(Shown.dialog(), Shown.dialog().contains("A reset link was sent to reader@example.com."));
    }

    /** The registration page ends on its callback URL; the code and user are kept and the account is linked. */
    @Test
    public void registrationCallbackLinksAccount() {
        HomeActivity home = openHome();
        LoginActivity login = Shown.openSignIn(home);
        login.findViewById(R.id.btn_create_account).performClick();
        RegistrationVoucher registration = waitFor(RegistrationVoucher.class, 2000);
        WebView page = registration.findViewById(R.id.registration_webview);
        // Returning true means the app handles the callback URL instead of letting the page load
        // it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, CALLBACK));
        assertTrue(registration.isFinishing());
        // Delivery runs from the registration screen to login, then from login to home, and each
        // screen finishes in turn.
        Shown.deliver(login, registration);
        assertTrue(login.isFinishing());
        Shown.deliver(home, login);
        assertTrue(AppPreferences.isUserRegistered());
        assertTrue(Shown.drawerState(home), Shown.drawerState(home).endsWith("| Sign Out"));
    }

    /** An unknown email gets the app's fixed text, not the server's "no account" answer. */
    @Test
    public void resetUnknownEmailShowsFixedMessage() {
        // The login screen is built on its own here, without home below it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shown.tap(login, "nobody@example.com", "", R.id.txt_forgot_password);
        assertTrue(Shown.dialog(), Shown.dialog().contains(login.getString(R.string.reset_password_message)));
    }

    /** A callback without a user, or another page, closes the screen without linking. */
    @Test
    public void incompleteCallbackLinksNothing() {
        // One URL lacks the u user part and the other is a different site. Each must finish the
        // screen with RESULT_CANCELED and leave the user unregistered.
        for (String url : new String[] {"https://www.examplevendor.com/registered#c=AB12", "https://news.example/"}) {
            RegistrationVoucher registration = Robolectric.buildActivity(RegistrationVoucher.class).setup().get();
            WebView page = registration.findViewById(R.id.registration_webview);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
            assertTrue(registration.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(registration).getResultCode());
            assertFalse(AppPreferences.isUserRegistered());
        }
    }
}
