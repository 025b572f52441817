/*
 * Runs browsing jobs end to end. Most tests reach the split screen through Browse.fromHome, which
 * opens home on wifi, waits for the sample book to download and unpack, and taps a home index row;
 * the rotation test uses openContents. Checks read the list extra that was sent, the list rows,
 * the viewer's loaded url, the static SplitscreenActivity.topicListVisible flag and the next
 * started activity.
 */
package com.telbeza.lonestar.browse;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.browse.Browse.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing jobs on the downloaded sample book, each started from the home screen's index list. */
@RunWith(RobolectricTestRunner.class)
public class SplitscreenTest {

    @Test
    public void indexRowOpensSplitscreenOnThatListWithItsFirstTopic() {
        // Row 0 of the home index list is Contents.
        SplitscreenActivity split = fromHome(0);
        HierarchicalList sent = split.getIntent().getParcelableExtra("HIERARCHICAL_LIST");
        assertEquals("Contents", sent.getDisplayName());
        assertEquals(Arrays.asList("Getting Started", "Procedures and Conditions"), rows(split));
        assertEquals("content/HTML/topics/overview.html", shown(split));
    }

    @Test
    public void tappedTopicOpensInViewerAndListSearchWaitsOneSecond() throws Exception {
        SplitscreenActivity split = fromHome(0);
        // Getting Started expands to show its children; tapping Dyspepsia loads its page and hides
        // the list pane, which the viewer's navigation button brings back.
        tap(split, "Getting Started");
        tap(split, "Dyspepsia");
        assertEquals("content/HTML/topics/dyspepsia.html", shown(split));
        assertFalse(SplitscreenActivity.topicListVisible);
        navButton(split, 1).performClick();
        assertTrue(SplitscreenActivity.topicListVisible);

        split.findViewById(R.id.hierarchical_list_action_search).performClick();
        EditText box = split.findViewById(R.id.search_box);
        // 300 ms after typing, the rows are still the unfiltered expanded list; the filter takes
        // effect only after about a second, leaving the one group that matches endo.
        box.setText("endo");
        pass(300);
        assertEquals(Arrays.asList("Getting Started", "Overview", "Dyspepsia", "Symptom Diary", "Procedures and Conditions"), rows(split));
        // The second passes in real time before until starts polling the rows.
        Thread.sleep(1000);
        until(() -> rows(split).size() == 1);
        assertEquals(Arrays.asList("Procedures and Conditions"), rows(split));
        // Tapping the matching group expands only its matching child.
        tap(split, "Procedures and Conditions");
        assertEquals(Arrays.asList("Procedures and Conditions", "Endoscopy"), rows(split));
    }

    /** A rotation brings back the one list, which opens topics in the new screen's viewer. */
    @Test
    public void recreatedSplitscreenKeepsOneListThatStillOpensTopics() throws Exception {
        openContents();
        // Recreating the activity brings back the list fragment; a single back-stack entry shows
        // it was not added a second time.
        SplitscreenActivity split = controller.recreate().get();
        pass(1000);
        assertEquals(1, split.getSupportFragmentManager().getBackStackEntryCount());
        tap(split, "Getting Started");
        tap(split, "Dyspepsia");
        assertEquals("content/HTML/topics/dyspepsia.html", shown(split));
    }

    @Test
    public void lockedTopicOpensPurchaseScreen() {
        SplitscreenActivity split = fromHome(0);
        tap(split, "Procedures and Conditions");
        tap(split, "Liver Disease");
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to true here, so false proves the app set it to false.
        assertFalse(next.getBooleanExtra("show_carousel", true));
        // The viewer stays on the page it had before the locked tap.
        assertEquals("content/HTML/topics/overview.html", shown(split));
    }
}
