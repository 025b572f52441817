/*
 * Drives the home screen's drawer entries for About, Report an Issue and Send Feedback, and checks
 * what each one shows or starts. Each test opens a home screen with openHome and picks a drawer
 * item through Screens.drawer. It then reads the dialog or activity that results, and takes the
 * intents that screen starts one at a time from Screens.nextStarted. The two contact tests tell
 * the sending modes apart: with a picked screenshot the message is a multi-item send carrying the
 * image, and without one it is a plain send with no stream extra.
 */
package com.telbeza.lonestar.eula;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.ContactSupportActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About and contact support from the home screen's drawer (share and rate: home/SettingsDrawerTest). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void aboutShowsTheVersionAndCloses() {
        HomeActivity home = openHome();
        Screens.drawer(home, R.id.action_about);
        // The About dialog is taken as the latest dialog shown, so no other dialog may open
        // between the drawer click and this line.
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.txt_view_license).performClick();
        // The licence link starts a web page whose address travels in the web_view_url extra, and
        // it must equal the app's license_url string.
        assertEquals(home.getString(R.string.license_url), Screens.nextStarted().getStringExtra("web_view_url"));
        about.findViewById(R.id.btn_close).performClick();
        // The clock is run on after the close click so that the dialog's dismissal has happened
        // before isShowing is checked.
        pass(300);
        assertFalse(about.isShowing());
    }

    @Test
    public void reportingAnIssueSendsTheMessageAndAPickedScreenshotByEmail() {
        Screens.drawer(openHome(), R.id.action_report_issue);
        // The drawer item opens ContactSupportActivity, which waitFor looks for with a one-second
        // allowance.
        ContactSupportActivity contact = waitFor(ContactSupportActivity.class, 1000);
        assertEquals("Report an Issue", contact.getSupportActionBar().getTitle().toString());
        ((EditText) contact.findViewById(R.id.email_body_text)).setText("The index is empty.");
        contact.findViewById(R.id.upload_screenshots).performClick();
        Intent pick = Screens.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri shot = Uri.parse("content://media/external/images/media/7");
        // The picker's answer is delivered by hand as a successful result carrying one content
        // URI, and that should add exactly one cell to the screenshot grid.
        shadowOf(contact).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shot));
        assertEquals(1, ((GridView) contact.findViewById(R.id.screenshots_grid)).getAdapter().getCount());

        shadowOf(contact).clickMenuItem(R.id.action_send_email);
        // The send is wrapped in a chooser, so the email intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = Screens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With an attachment the email uses ACTION_SEND_MULTIPLE. Its subject joins the screen's
        // header and the app title with " - ", and the body is the text typed above.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertArrayEquals(new String[] {"support@publisher.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report an Issue - Primary Care Gastroenterology", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The index is empty.", email.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(shot, attached.get(0));
    }

    @Test
    public void feedbackHasItsHeaderAndWithoutScreenshotsSendsOneMessage() {
        HomeActivity home = openHome();
        Screens.drawer(home, R.id.action_send_feedback);
        ContactSupportActivity contact = waitFor(ContactSupportActivity.class, 1000);
        assertEquals("Send Feedback", contact.getSupportActionBar().getTitle().toString());
        shadowOf(contact).clickMenuItem(R.id.action_send_email);
        Intent email = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no screenshot picked, the same send button builds a plain ACTION_SEND, and the
        // stream extra is left out rather than sent empty.
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertFalse(email.hasExtra(Intent.EXTRA_STREAM));

        // The FAQ button on the contact screen opens the same faq_url page as the drawer's FAQ
        // item.
        contact.findViewById(R.id.faq_button).performClick();
        assertEquals(home.getString(R.string.faq_url), Screens.nextStarted().getStringExtra("web_view_url"));
    }
}
