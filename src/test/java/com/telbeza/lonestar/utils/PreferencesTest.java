package com.telbeza.lonestar.utils;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.SkyscapeAccountLinkActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.rating.RateAppDialog;
import com.telbeza.lonestar.storage.files.BookStorage;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Values one screen stores under one name and another screen reads under another. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private static String nextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eulaAcceptedInTheLicenceDialogTakesTheNextLaunchStraightHome() {
        AppPreferences.setSplashDisabled(true);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse("each launch shows the book's splash again", AppPreferences.isSplashDisabled());
        DialogFragment licence = null;
        for (int t = 0; t < 150 && (licence == null || licence.getDialog().findViewById(R.id.loading_license).getVisibility() != View.GONE); t++) {
            pass(100);
            licence = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("dialog");
        }
        File stored = new File(BookStorage.getBookDirectory(app()), "lonestar_licenseagreement.htm");
        assertTrue(stored.length() > 0);
        WebView body = licence.getDialog().findViewById(R.id.license_body);
        assertEquals("file://" + stored.getPath(), shadowOf(body).getLastLoadedUrl());
        licence.getDialog().findViewById(R.id.btn_accept).performClick();
        pass(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(500);
        assertEquals(HomeActivity.class.getName(), nextStarted());

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2000);
        assertNull(later.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void signInStoresOneUserThatTheAccountLinkScreenUnlinks() {
        assertEquals(0, CommonData.getInstance(app()).getUserId());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.signInButton).performClick();
        for (int t = 0; t < 50 && !login.isFinishing(); t++) pass(100);

        assertTrue(login.isFinishing());
        assertTrue(AppPreferences.isAccountLinked());
        assertEquals(1001, CommonData.getInstance(app()).getUserId());
        assertEquals("1001", AppPreferences.getSkyscapeCustomerId());

        Activity link = Robolectric.buildActivity(SkyscapeAccountLinkActivity.class).setup().get();
        assertEquals("1001", shadowOf(link).getResultIntent().getStringExtra("user_id"));
        assertFalse(AppPreferences.isSignedIn());
        assertEquals("anonymous", AppPreferences.getCustomerId());
    }

    @Test
    public void ratePromptSetByTheTopicScreenShowsOnceOnHome() {
        AppPreferences.setShowRatingPrompt(true);
        openHome();
        assertEquals(1, rateDialogs());
        assertFalse(AppPreferences.shouldShowRatingPrompt());

        Robolectric.buildActivity(HomeActivity.class).setup();
        pass(1000);
        assertEquals(1, rateDialogs());
    }

    private static long rateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateAppDialog).count();
    }
}
