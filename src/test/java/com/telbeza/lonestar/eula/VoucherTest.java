/*
 * Covers the licence rules around vouchers and serial numbers: a voucher code refused after
 * sign-in, expiry checks at launch and on refreshLicenseState, and the splash screens a voucher
 * brings. Most tests seed the purchase record through voucher() or Screens.write, along with the
 * activation flags in AppPreferences. They then open the home screen and check the dialog shown
 * and the flags left behind. The last test takes one home activity to the background and back
 * through its controller to check when the coupon page reappears.
 */
package com.telbeza.lonestar.eula;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.VoucherSplashActivity;
import com.telbeza.lonestar.fragments.SplashDialogFragment;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Vouchers, their expiry and their splash screens. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /**
     * Path of the purchase record relative to the app's files directory, as the refused-voucher
     * test checks it with getFilesDir.
     */
    private static final String PURCHASE = "books/purchaseInformation.json";

    /**
     * Writes a voucher purchase record with RequestType "2", the fixed voucher code GIFT1 and
     * coupon SAVE10. Only the status and the expiry timestamp vary: voucher("ACTIVE", a past
     * timestamp) gives an active voucher that has already run out.
     */
    private static void voucher(String status, String expires) {
        Screens.write(PURCHASE, "{\"ErrorCode\":0,\"RequestType\":\"2\",\"Data\":{\"VoucherCode\":\"GIFT1\",\"VoucherStatus\":\""
                + status + "\",\"FullContentExpirationDate\":\"" + expires + "\",\"CouponCode\":\"SAVE10\",\"DiscountPercentage\":\"10\"}}");
    }

    /** The app's starts to the front are counted in a static field: each test starts afresh. */
    @Before
    public void freshStart() throws Exception {
        // The counter is reached by reflection, and setInt takes null as its receiver because the
        // field is static.
        Field startCount = BaseActivity.class.getDeclaredField("startCount");
        startCount.setAccessible(true);
        startCount.setInt(null, 0);
    }

    @Test
    public void aRefusedVoucherShowsTheLicenceServersMessage() {
        HomeActivity home = openHome();
        // startAccountLink starts the login request, and the test builds LoginActivity from that
        // intent itself so that it can type into it.
        home.startAccountLink(true);
        Intent request = Screens.nextStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.signInButton).performClick();
        // Allows up to 50 steps of 100 ms for the login to finish before its result is read.
        for (int t = 0; t < 50 && !login.isFinishing(); t++) pass(100);
        // The login's result is handed back to the home screen, as the system would deliver it.
        shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        AlertDialog group = Screens.dialog(AlertDialog.class, "", 2000);
        ((EditText) group.findViewById(R.id.group_name)).setText("WRONG42");
        group.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wrong group name ends in the licence server's refusal, which is given a longer
        // allowance than the local dialogs.
        Screens.dialog(AlertDialog.class, "The voucher code is not valid.", 10000);
        assertFalse(AppPreferences.isVoucherActivated());
        // A refused code leaves no purchase record behind, so a later launch finds nothing to
        // check.
        assertFalse("only a success is kept", new File(app().getFilesDir(), PURCHASE).exists());
    }

    @Test
    public void anExpiredVoucherClearsTheActivationWithTheExpiryMessage() {
        // The status is ACTIVE but the expiry is past, so the expiry alone must clear both the
        // activation and the stored product id when the home screen opens.
        voucher("ACTIVE", "2020-01-01T00:00:00Z");
        AppPreferences.setVoucherActivated(true);
        AppPreferences.setProductId("com.telbeza.pcgastro.ed2024");
        openHome();
        Screens.dialog(AlertDialog.class, "Your voucher has expired.", 2000);
        assertFalse(AppPreferences.isVoucherActivated());
        assertNull(AppPreferences.getProductId());
    }

    @Test
    public void expiryRules() {
        voucher("ACTIVE", "2099-01-01T00:00:00.000Z");
        AppPreferences.setVoucherActivated(true);
        HomeActivity home = openHome();
        assertTrue("a voucher that runs until 2099 stays", AppPreferences.isVoucherActivated());

        // Same far-future expiry, but the status is INACTIVE: the status by itself is enough to
        // expire the voucher.
        voucher("INACTIVE", "2099-01-01T00:00:00.000Z");
        // refreshLicenseState re-reads the record on the open home screen, so no relaunch is
        // needed between cases.
        home.refreshLicenseState();
        // Dismissed so that it does not stay open while the serial case is checked.
        Screens.dialog(AlertDialog.class, "Your voucher has expired.", 1000).dismiss();
        assertFalse("one the licence server made inactive goes", AppPreferences.isVoucherActivated());

        // A serial-number record has RequestType "1", and its expiry is read from SNExpireDate in
        // the first Data element, here a past date.
        Screens.write(PURCHASE, "{\"ErrorCode\":0,\"RequestType\":\"1\",\"Data\":[{\"SNExpireDate\":\"2020-01-01T00:00:00Z\"}]}");
        AppPreferences.setSerialActivated(true);
        home.refreshLicenseState();
        Screens.dialog(AlertDialog.class, "Your serial number has expired.", 1000);
        assertFalse(AppPreferences.isSerialActivated());
    }

    @Test
    public void aSplashJsonWithAnImageShowsTheVoucherSplash() throws Exception {
        voucher("ACTIVE", "2099-01-01T00:00:00.000Z");
        // The splash config sits in a folder named after the voucher code GIFT1 written above. Its
        // sp1 entry names the image and a two-second duration.
        Screens.write("books/GIFT1/splash.json", "{\"sp1\":{\"duration\":2,\"splash_1X\":\"gift.png\"}}");
        // Screens.write returns the file it created, which is then overwritten with a real 40×30
        // PNG so that the splash has an image it can decode.
        try (FileOutputStream out = new FileOutputStream(Screens.write("books/GIFT1/gift.png", ""))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openHome();
        VoucherSplashActivity splash = waitFor(VoucherSplashActivity.class, 2000);
        // A width of 40 shows that the displayed bitmap came from this file and not from a bundled
        // image.
        assertEquals(40, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable()).getBitmap().getWidth());
        pass(2500);
        assertTrue("it closes after the config's two seconds", splash.isFinishing());
    }

    @Test
    public void aSplashPageWithAnAutoHideDurationClosesItself() {
        // The page's HTML and an auto-hide time of 3 seconds go in as fragment arguments under the
        // keys the fragment reads.
        Bundle args = new Bundle();
        args.putString("SplashData", "<p>Compliments of your library</p>");
        args.putInt("web_view_auto_hide_duration", 3);
        SplashDialogFragment page = new SplashDialogFragment();
        page.setArguments(args);
        page.show(openHome().getSupportFragmentManager(), "splashDialog");
        // At 2.5 seconds the page must still be showing. After a further second, past the 3-second
        // limit, it must have removed itself.
        pass(2500);
        assertTrue(page.getDialog().isShowing());
        pass(1000);
        assertFalse("it closes after three seconds", page.isAdded());
    }

    @Test
    public void withoutAConfigTheCouponPageShowsUntilDontShow() {
        voucher("ACTIVE", "2099-01-01T00:00:00.000Z");
        // Screens.home returns the controller so that the same activity can be paused, stopped and
        // resumed below.
        ActivityController<HomeActivity> home = Screens.home();
        pass(300);
        DialogFragment coupon = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("splashDialog");
        WebView page = coupon.getDialog().findViewById(R.id.web_view);
        // With no splash.json, the coupon page's HTML names the coupon code taken from the
        // purchase record.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Please use coupon code \"SAVE10\""));
        coupon.getDialog().findViewById(R.id.dont_show_button).performClick();
        pass(300);
        assertTrue(AppPreferences.isSplashDisabled());

        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // Takes the same activity to the background and back, a return to the front rather than a
        // new launch, and the disabled flag keeps the page away.
        home.pause().stop().restart().resume();
        pass(500);
        assertNull("back to the front: nothing", home.get().getSupportFragmentManager().findFragmentByTag("splashDialog"));

        // Once the flag is cleared, the next return to the front shows the coupon page again.
        AppPreferences.setSplashDisabled(false);
        home.pause().stop().restart().resume();
        pass(500);
        assertNotNull("until the next launch resets it", home.get().getSupportFragmentManager().findFragmentByTag("splashDialog"));
    }
}
