/*
 * Checks the home screen once the sample book is downloaded: the cover and index header, a later
 * launch from the stored book, the history popup, the menu and notes buttons, and the purchase
 * button. openHomeWithBook opens the home screen with the book in place. Small helpers read the
 * fragment in fragment_container, a text view's text, the cover bitmap and the next started
 * activity. Tests drain the started-activity queue before a click, so the intent read afterwards
 * is the one that click produced.
 */
package com.telbeza.lonestar.home;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.fragments.HomeFragment;
import com.telbeza.lonestar.fragments.NotesListFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.utils.DeviceUtils;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home screen's jobs that need the downloaded sample book. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Bitmap cover(HomeActivity home) {
        return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.cover_image)).getDrawable()).getBitmap();
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The header (edition, authors, version) is the index popup's, which the app fills but never shows. */
    @Test
    public void coverAndHeaderCarryTheDownloadedBook() throws Exception {
        HomeActivity home = openHomeWithBook();

        assertEquals(0xFF2E7D32, cover(home).getPixel(10, 10)); // the book's cover.png, not the bundled home_logo
        // The popup view is a field of HomeFragment, read by reflection from the fragment now in
        // the container because the popup is never shown.
        Field popup = HomeFragment.class.getDeclaredField("indexPopupView");
        popup.setAccessible(true);
        View header = (View) popup.get(current(home));
        assertEquals("2024 Edition", text(header, R.id.edition_text));
        assertEquals("Authors: Editor", text(header, R.id.author_text));
        assertEquals("PC Gastro Version 1.0", text(header, R.id.version_text));
    }

    /** A later launch: the book is on disk and a new home screen shows it as the first did. */
    @Test
    public void laterLaunchShowsTheStoredBookAndItsIndexOpensTheSplitScreen() {
        // Counts the index rows from the first launch, which downloads the book, for comparison
        // with the second launch.
        int rows = ((RecyclerView) openHomeWithBook().findViewById(R.id.index_list)).getChildCount();
        while (nextStarted() != null) { }
        // openHome without the book step, so the cover and index must come from what the first
        // launch stored.
        HomeActivity home = openHome();
        pass(1000);
        assertEquals(0xFF2E7D32, cover(home).getPixel(10, 10));
        RecyclerView list = home.findViewById(R.id.index_list);
        // A non-zero row count keeps the next comparison from passing with two empty lists.
        assertTrue(rows > 0);
        assertEquals(rows, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.txt_item);
        String name = first.getText().toString();
        while (nextStarted() != null) { }

        list.getChildAt(0).performClick();
        pass(200);

        // peekNextStartedActivityForResult reads the request without removing it from the queue,
        // and its HIERARCHICAL_LIST extra must be the row that was clicked.
        Intent next = shadowOf(home).peekNextStartedActivityForResult().intent;
        HierarchicalList chosen = next.getParcelableExtra("HIERARCHICAL_LIST");
        assertEquals(name, chosen.getDisplayName());
        SplitscreenActivity split = waitFor(SplitscreenActivity.class, 1000);
        pass(1000);
        assertEquals(2, ((ExpandableListView) split.findViewById(R.id.topic_list)).getCount()); // toc.json's groups
    }

    @Test
    public void historyPopupOpensTheChosenTopic() {
        HomeActivity home = openHomeWithBook();
        // A history entry with a path relative to the book is added directly, without opening the
        // topic first.
        HistoryItem item = new HistoryItem();
        item.setTargetId("T002");
        item.setTitle("Dyspepsia");
        item.setUrl("content/HTML/topics/dyspepsia.html");
        DeviceUtils.addHistory(item);

        home.findViewById(R.id.history_button).performClick();
        pass(200);

        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.history_list);
        assertEquals("Dyspepsia", list.getAdapter().getItem(0));
        // performItemClick with a null view, position 0 and id 0 runs the list's item listener as
        // a tap on the first row would.
        list.performItemClick(null, 0, 0);
        pass(1000);

        assertFalse(popup.isShowing());
        TopicFragment topic = (TopicFragment) current(home);
        assertEquals("Dyspepsia", topic.getArguments().getString("topic_displayName"));
        // The topic URL is the entry's relative path resolved inside the stored book's folder.
        assertTrue(topic.getArguments().getString("topic_url").endsWith("PCGASTRO.sample2024/content/HTML/topics/dyspepsia.html"));
    }

    @Test
    public void menuButtonOpensTheSettingsDrawerAndNotesButtonTheNotes() {
        HomeActivity home = openHomeWithBook();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // The menu button opens the drawer on the END side, and settle runs the slide to the end.
        home.findViewById(R.id.navigation_forward).performClick();
        HomeMenusTest.settle(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        drawer.closeDrawers();
        HomeMenusTest.settle(home);

        home.findViewById(R.id.notes_button).performClick();
        pass(500);
        assertTrue(current(home) instanceof NotesListFragment);
    }

    @Test
    public void purchaseButtonOpensThePurchaseScreen() {
        HomeActivity home = openHomeWithBook();

        home.findViewById(R.id.purchase_button).performClick();
        pass(200);

        // The request is read with its request code, which must be 2. show_carousel must be false,
        // and its default is true so that a missing extra fails.
        IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        assertFalse(next.intent.getBooleanExtra("show_carousel", true));
    }
}
