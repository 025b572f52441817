/*
 * Checks the browse screens' rules on the sample book that installBook copies from the project's
 * stubs, opening the split screen straight on a chosen index file rather than through the home
 * screen. Each test builds the screen with Browse.open or openContents, drives it by tapping rows,
 * toolbar icons or the viewer's web client, then checks rows, the viewer's last url, preferences,
 * dialogs and the next started activity. Preferences such as the free topic count, voucher days
 * and font size are set before the screen opens so that it starts from known values.
 */
package com.telbeza.lonestar.browse;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.browse.Browse.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AlertDialog;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationVoucher;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the browse jobs rest on, on the sample book unpacked by the test. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Test
    public void flatListRowsOpenTopicsAtTheirAnchorAndMarkLockedRows() throws Exception {
        installBook();
        SplitscreenActivity split = open("Main Index", "Main Index.json", "flat");
        assertEquals(Arrays.asList("Alarm features", "Colonoscopy", "Dyspepsia", "Liver Disease", "Overview"), rows(split));
        // The viewer opened a first topic on its own, and the anchor is kept in the url.
        assertEquals("content/HTML/topics/dyspepsia.html#red-flags", shown(split));
        // For a flat list, getView returns the row's TextView itself; in the order above, index 3
        // is Liver Disease and index 4 is Overview.
        TextView liver = (TextView) list(split).getAdapter().getView(3, null, list(split));
        TextView overview = (TextView) list(split).getAdapter().getView(4, null, list(split));
        // Compound drawable index 2 is the right-hand one: a locked row shows a marker there, an
        // unlocked row has none.
        assertNotNull(liver.getCompoundDrawables()[2]);
        assertNull(overview.getCompoundDrawables()[2]);
        tap(split, "Colonoscopy");
        assertEquals("content/HTML/topics/endoscopy.html#colonoscopy", shown(split));
    }

    @Test
    public void firstTopicOpenedSkipsLockedRowsAndSubLists() throws Exception {
        // A custom flat list whose first row is locked and whose second row targets another list
        // file instead of a topic id, so the only row that can open first is the third, Overview.
        Files.write(new File(installBook(), "start.json").toPath(), ("[{\"Name\":\"Liver Disease\",\"TargetId\":\"T004\",\"Locked\":\"true\"},"
                + "{\"Name\":\"Endoscopy\",\"TargetId\":\"procedures.json\"},{\"Name\":\"Overview\",\"TargetId\":\"T001\"}]").getBytes());
        SplitscreenActivity split = open("Start", "start.json", "flat");
        assertEquals("content/HTML/topics/overview.html", shown(split));
    }

    @Test
    public void subListOpensOnItsOwnAndBackReturnsToTheIndex() throws Exception {
        SplitscreenActivity split = openContents();
        // Tapping a row whose target is a list file replaces the rows with that list's rows, which
        // only appear after time passes, hence the wait.
        tap(split, "Procedures and Conditions");
        tap(split, "Endoscopy");
        until(() -> rows(split).contains("Upper Endoscopy"));
        assertEquals(Arrays.asList("Upper Endoscopy", "Colonoscopy"), rows(split));
        // Back returns to the parent index and leaves the activity running.
        split.onBackPressed();
        until(() -> rows(split).contains("Getting Started"));
        assertEquals(Arrays.asList("Getting Started", "Procedures and Conditions"), rows(split));
        assertFalse(split.isFinishing());
    }

    @Test
    public void listSearchOnEnterShowsNoResultsAtOnce() throws Exception {
        SplitscreenActivity split = openContents();
        split.findViewById(R.id.hierarchical_list_action_search).performClick();
        EditText box = split.findViewById(R.id.search_box);
        box.setText("zzz");
        // Enter searches at once, with no delay: after 300 ms a query that matches nothing has
        // already swapped the list for the no-results view.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pass(300);
        assertEquals(View.VISIBLE, split.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.GONE, list(split).getVisibility());
    }

    @Test
    public void lockedTopicOffersAnAccountOnceThreeLockedTopicsWereTried() throws Exception {
        installBook();
        // With two free topics already used, the first locked tap raises the count to 3 and opens
        // the purchase screen; after that, a locked tap shows an account prompt quoting the 5
        // voucher days.
        AppPreferences.setFreeTopicCount(2);
        AppPreferences.setVoucherDays(5);
        SplitscreenActivity split = open("Contents", "toc.json", "hierarchical");
        tap(split, "Procedures and Conditions");
        tap(split, "Liver Disease");
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Coming back from the purchase screen is played by pausing and resuming the split screen,
        // and the count is read after that.
        controller.pause().resume();
        assertEquals(3, AppPreferences.getFreeTopicCount());

        tap(split, "Liver Disease");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Create an account to access FULL content for 5 days.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The prompt's positive button leads to voucher registration.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(200);
        assertEquals(RegistrationVoucher.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontSizeStepsByTwoAndStopsShrinkingBelowTen() throws Exception {
        installBook();
        // Starting at 10, the first minus gives 8 and the second is refused because the size is
        // already below ten; plus then goes back to 10, which is also stored.
        AppPreferences.setFontSize(10);
        SplitscreenActivity split = open("Contents", "toc.json", "hierarchical");
        click(split, R.id.fontMinusMenuIcon);
        click(split, R.id.fontMinusMenuIcon);
        assertEquals(8, viewer(split).getSettings().getDefaultFontSize());
        click(split, R.id.fontPlusMenuIcon);
        assertEquals(10, viewer(split).getSettings().getDefaultFontSize());
        assertEquals(10, AppPreferences.getFontSize());
    }

    @Test
    public void emptyPageSearchShowsAlertAndKeepsSearchOpen() throws Exception {
        SplitscreenActivity split = openContents();
        // Opening page search and searching with an empty query shows the empty_Search_text alert
        // and leaves the search bar open.
        click(split, R.id.searchMenuIcon);
        click(split, R.id.btn_search);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(split.getString(R.string.empty_Search_text),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, Browse.<View>page(split, R.id.search_layout).getVisibility());
    }

    @Test
    public void pageLinksOpenBookPagesInPlaceAndOtherPagesOutside() throws Exception {
        File book = installBook();
        SplitscreenActivity split = open("Contents", "toc.json", "hierarchical");
        // The client is called directly: false lets the viewer load a book page in place, true
        // means the client took the link itself.
        WebViewClient client = shadowOf(viewer(split)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(viewer(split), "file://" + book + "/content/HTML/topics/dyspepsia.html#red-flags"));
        // A link to a locked page of the book is kept by the client, which starts the purchase
        // screen instead.
        assertTrue(client.shouldOverrideUrlLoading(viewer(split), "file://" + book + "/content/HTML/topics/cirrhosis.html"));
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // An outside https link is kept and opened through a view intent whose data is that url,
        // once time has passed.
        assertTrue(client.shouldOverrideUrlLoading(viewer(split), "https://news.example/gi"));
        pass(200);
        assertEquals("https://news.example/gi", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsBothPanesAndToolbarButtonsHideAndShowTheList() throws Exception {
        SplitscreenActivity split = openContents();
        assertEquals(View.VISIBLE, split.findViewById(R.id.topiclist_fragment).getVisibility());
        assertEquals("content/HTML/topics/overview.html", shown(split));
        // The list pane's navigation button hides the list and the divider; the viewer pane's
        // button shows the list again.
        navButton(split, 0).performClick();
        assertEquals(View.GONE, split.findViewById(R.id.topiclist_fragment).getVisibility());
        assertEquals(View.GONE, split.findViewById(R.id.dividebar).getVisibility());
        navButton(split, 1).performClick();
        assertEquals(View.VISIBLE, split.findViewById(R.id.topiclist_fragment).getVisibility());
    }
}
