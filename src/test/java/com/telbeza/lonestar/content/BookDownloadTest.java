/*
 * Drives the home screen through its first content download and checks what it leaves behind:
 * status texts, progress bar, unpacked files, cover and index rows. The first test registers a
 * lifecycle watcher before openHome so that every visible status text lands in statusShown, then
 * polls until the index list has rows. The second seeds a verified purchase so the full edition is
 * requested, then searches the shown dialogs for the failure message by walking each dialog's view
 * tree with texts. The third denies storage permission, accepts the dialog that asks for it, and
 * answers the permission request with empty arrays.
 */
package com.telbeza.lonestar.content;

import static com.telbeza.lonestar.AppTestSupport.answerPermissions;
import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.onWifi;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The book's download from the stand-in content host, as the home screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    /**
     * Filled by the TextWatcher that watchStatus attaches, in the order the texts were set while
     * the status view was visible, so index 0 is the first text shown and the last index the final
     * one.
     */
    private final List<String> statusShown = new ArrayList<>();
    /**
     * The books folder under the app's private files directory, where the tests expect zips to
     * land and unpack; every file check below is relative to it.
     */
    private final File books = new File(app().getFilesDir(), "books");

    @Test
    public void freshStartDownloadsTheSampleBookAndShowsItOnHome() {
        onWifi();
        // Must run before openHome, because the watcher is attached in onActivityResumed;
        // registered later, the early percentages would be missed and get(0) would not be the 0%
        // text.
        watchStatus();
        HomeActivity home = openHome();
        RecyclerView indices = home.findViewById(R.id.index_list);
        // Polls up to 100 times with pass(100) between checks and stops once the index list has
        // any child; if it never fills, the assertions below fail rather than the loop hanging.
        for (int t = 0; t < 100 && indices.getChildCount() == 0; t++) {
            pass(100);
        }

        // The whole list is the failure message, so a wrong first entry shows every status text
        // recorded; an empty list makes get(0) throw instead.
        assertEquals(statusShown.toString(), "Downloading content… 0%", statusShown.get(0));
        assertEquals("Downloading content… 100%", statusShown.get(statusShown.size() - 1));
        ProgressBar bar = home.findViewById(R.id.progress_bar);
        assertEquals(100, bar.getProgress());
        // Both the bar and the status text are expected hidden as INVISIBLE, not GONE, once the
        // download completes, while the bar keeps its final value of 100.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.status_text).getVisibility());
        assertFalse("zip removed after unpacking", new File(books, "PCGASTRO.sample2024.zip").exists());
        ImageView cover = home.findViewById(R.id.cover_image);
        // Reads the pixel at (5, 5) of the cover bitmap; the cast assumes the ImageView holds a
        // BitmapDrawable, so any other drawable type fails with ClassCastException rather than an
        // assertion.
        assertEquals("the book's green cover, not the bundled logo", 0xFF2E7D32,
                ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < indices.getChildCount(); i++) {
            rows.add(((TextView) indices.getChildAt(i)).getText().toString());
        }
        assertEquals("[Contents, Main Index, Favorites & Notes]", rows.toString());

        // Builds the book id in the same form as the folder names checked in this test: the fixed
        // prefix, a dot, then the sample name from BaseActivity.title.
        String bookId = "PCGASTRO." + BaseActivity.title.getSample();
        Topic topic = home.getRepository().getTopic(AppPreferences.getProductId(), bookId, "T001", false);
        assertEquals("file://" + new File(books, "PCGASTRO.sample2024/content/HTML/topics/overview.html"), topic.getTopicUrl());
        assertTrue(new File(books, "PCGASTRO.sample2024/content/HTML/topics/overview.html").isFile());
    }

    /** An entitled reader gets the full edition, which the content host lacks (404). */
    @Test
    public void editionMissingOnTheServerShowsDownloadFailed() {
        // A purchase already verified (no receipt left to re-check), as the repository records it.
        TopicRepository records = new TopicRepository(app());
        // Together with the response saved next, this stores the ed2024 product for the current
        // user; the preference setters then make the home screen treat the reader as owning that
        // edition.
        records.savePurchase(AppPreferences.getUserId(), null, "com.telbeza.pcgastro.ed2024");
        records.savePurchaseResponse(AppPreferences.getUserId(), "{\"ResponseCode\":\"0\"}");
        AppPreferences.setProductPurchased(true);
        AppPreferences.setPrimaryEntitlement("ed2024");
        onWifi();
        HomeActivity home = openHome();
        Dialog failed = null;
        // Up to 100 rounds of pass(100); each round scans every dialog shown so far and keeps one
        // still showing whose text contains the failure message, and the loop ends once one is
        // found.
        for (int t = 0; t < 100 && failed == null; t++) {
            pass(100);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The decor view covers the whole dialog window, so the message is found whether
                // it sits in the standard message view or in a custom layout.
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("The download failed. Please try again.")) {
                    failed = dialog;
                }
            }
        }

        assertNotNull("download-failed message shown", failed);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.status_text).getVisibility());
        // Neither the edition folder nor its zip may remain after the failed download.
        assertFalse(new File(books, "PCGASTRO.ed2024").exists());
        assertFalse(new File(books, "PCGASTRO.ed2024.zip").exists());
        RecyclerView indices = home.findViewById(R.id.index_list);
        // Zero index rows: after the failure the home screen lists nothing.
        assertEquals(0, indices.getChildCount());
    }

    /** Without storage permission the start asks first; a request the user cancels (empty answer) changes nothing. */
    @Test
    public void cancelledStorageRequestLeavesTheHomeScreenUp() {
        onWifi();
        // Denying WRITE_EXTERNAL_STORAGE on the application shadow makes the app's permission
        // check fail, so the start must ask before it downloads.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = openHome();
        // Waits up to 50 rounds for the newest dialog to be an AlertDialog; if none appears, the
        // cast below throws.
        for (int t = 0; t < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); t++) {
            pass(100);
        }
        Button accept = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ACCEPT", accept.getText().toString());
        accept.performClick();
        pass(100);
        // The request Robolectric recorded after ACCEPT; its requestCode is passed back unchanged
        // so the activity can match the answer to its own request.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Answers with the recorded requestCode but empty permission and result arrays; the checks
        // then require the activity to stay open and no sample folder to be created.
        answerPermissions(home, asked.requestCode, new String[0], new int[0]);
        pass(500);
        assertFalse(home.isFinishing());
        assertFalse(new File(books, "PCGASTRO.sample2024").exists());
    }

    // Records each status text the home screen shows, from the moment the home screen resumes
    // (before it can receive any download broadcast).
    private void watchStatus() {
        // Registered on the application, so it sees every activity resumed during the test, not
        // only HomeActivity, and activities without a status_text view are skipped; each resume of
        // the same activity adds one more watcher, so a second resume would record every later
        // text twice.
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                final TextView status = activity.findViewById(R.id.status_text);
                if (status == null) {
                    return;
                }
                status.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only texts set while the view is VISIBLE are recorded; changes made
                        // while it is hidden are ignored.
                        if (status.getVisibility() == View.VISIBLE) {
                            statusShown.add(s.toString());
                        }
                    }
                });
            }

            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line; a TextView's
     * own children are not searched, and a view that is neither gives an empty string. Example: a
     * layout holding a title TextView and a message TextView yields "title\nmessage\n", and a
     * Button counts as a TextView.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for a plain View, so the
        // cast inside is reached only for a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
