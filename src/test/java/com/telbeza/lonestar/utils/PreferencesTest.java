/*
 * Robolectric tests of values that one screen saves and a later screen reads back. The first test
 * drives the splash screen's licence dialog through acceptance and its confirmation. It then
 * expects a second splash launch to skip the dialog and go to HomeActivity. The second test checks
 * which file HomeActivity's buttons open as the chosen index and the bought edition change. Both
 * helpers take intents off the shadow application's queue of started activities, which
 * `getNextStartedActivity` empties one by one, so each check sees only what was started after the
 * previous read.
 */
package com.telbeza.lonestar.utils;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHomeWithBook;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.repository.models.HierarchicalList;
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
        // Gives null when nothing was started since the last read, so the `assertEquals` against a
        // class name then fails instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eulaAcceptedInTheLicenceDialogTakesTheNextLaunchStraightHome() {
        AppPreferences.setSplashDisabled(true);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The flag set to true just before is expected to be cleared by the splash screen's setup.
        assertFalse("each launch shows the book's splash again", AppPreferences.isSplashDisabled());
        DialogFragment licence = null;
        // Polls for up to 150 rounds of `pass(100)` until the fragment tagged "dialog" exists and
        // its loading view is gone, so the accept button is clicked only once the licence has
        // loaded.
        for (int t = 0; t < 150 && (licence == null
                || licence.getDialog().findViewById(R.id.loading_license).getVisibility() != View.GONE); t++) {
            pass(100);
            licence = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("dialog");
        }
        licence.getDialog().findViewById(R.id.btn_accept).performClick();
        pass(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(500);
        assertEquals(HomeActivity.class.getName(), nextStarted());

        // A second launch after acceptance: no licence dialog is expected, and HomeActivity is
        // started directly.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2000);
        assertNull(later.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    private static String openedList(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        pass(500);
        Intent next;
        // Skips any other activities the click started and takes the first SplitscreenActivity
        // intent, whose `HierarchicalList` extra names the opened file.
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(SplitscreenActivity.class.getName()));
        return next.<HierarchicalList>getParcelableExtra("HIERARCHICAL_LIST").getFileName();
    }

    @Test
    public void homeKeepsTheDownloadTheChosenIndexAndTheEntitledEdition() {
        HomeActivity home = openHomeWithBook();
        assertEquals("extract completed", 2, AppPreferences.getDownloadEntity().getState());

        // With no index chosen, the cover opens toc.json. After the index button opens Main
        // Index.json, the cover opens that same file, which shows the choice is stored.
        assertEquals("no index chosen yet: the contents", "toc.json", openedList(home, R.id.cover_image));
        assertEquals("Main Index.json", openedList(home, R.id.index_button));
        assertEquals("the index chosen last", "Main Index.json", openedList(home, R.id.cover_image));

        // Records user 1001's purchase of the ed2024 product with response code 0. It then renames
        // the sample book to the ed2024 name. The cover is expected to open the bought edition,
        // set the current edition to ed2024 and report the book as purchased.
        AppPreferences.setUserId("1001");
        home.getRepository().savePurchase("1001", "receipt", "com.telbeza.pcgastro.ed2024");
        home.getRepository().savePurchaseResponse("1001", "{\"ResponseCode\":\"0\"}");
        File books = new File(app().getFilesDir(), "books");
        assertTrue(new File(books, "PCGASTRO.sample2024").renameTo(new File(books, "PCGASTRO.ed2024")));
        assertEquals("the bought edition's book", "Main Index.json", openedList(home, R.id.cover_image));
        assertEquals("ed2024", AppPreferences.getCurrentEdition());
        assertTrue(CommonData.getInstance(app()).isPurchased());
    }
}
