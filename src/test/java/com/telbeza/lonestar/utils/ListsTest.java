/*
 * Fills history and favourites through DeviceUtils before the home screen opens, then reads what
 * the history popup and the favourites list show. Titles are added with repeats and one favourite
 * is removed. The expected lists hold each topic once, newest first, without the removed one.
 */
package com.telbeza.lonestar.utils;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.storage.files.BookStorage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History and favourites, kept in the preferences, as the home screen lists them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Title and url both come from the title, so separately built items for one title carry the
     * same fields.
     */
    private static HistoryItem topic(String title) {
        HistoryItem item = new HistoryItem();
        item.setTitle(title);
        item.setUrl("content/" + title + ".html");
        return item;
    }

    @Test
    public void historyAndFavouritesListNewestFirstOncePerTopic() {
        // A directory under the book storage is created before home opens, holding no pages.
        new File(BookStorage.getBookDirectory(app()), "PCGASTRO.sample2024").mkdirs();
        // Ulcer is added again after Gastritis. A list kept newest first with one entry per topic
        // reads Ulcer, Gastritis.
        for (String title : new String[] {"Ulcer", "Gastritis", "Ulcer"}) {
            DeviceUtils.addHistory(topic(title));
        }
        for (String title : new String[] {"Ulcer", "Gastritis", "Hepatitis", "Ulcer"}) {
            DeviceUtils.addFavourite(topic(title));
        }
        // Removal is given a freshly built item, not the stored one. Favourites are then expected
        // as Ulcer, Hepatitis.
        DeviceUtils.removeFavourite(topic("Gastritis"));

        HomeActivity home = openHome();
        home.findViewById(R.id.history_button).performClick();
        pass(300);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListAdapter history = ((ListView) popup.getContentView().findViewById(R.id.history_list)).getAdapter();
        assertEquals(2, history.getCount());
        // The adapter's items are compared by equals against plain title strings.
        assertEquals(List.of("Ulcer", "Gastritis"), List.of(history.getItem(0), history.getItem(1)));
        popup.dismiss();

        home.findViewById(R.id.notes_button).performClick();
        pass(500);
        RecyclerView favourites = home.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Reads the laid-out child rows in order, taking each row's text1 view.
        for (int i = 0; i < favourites.getChildCount(); i++) {
            rows.add(((TextView) favourites.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(List.of("Ulcer", "Hepatitis"), rows);
    }
}
