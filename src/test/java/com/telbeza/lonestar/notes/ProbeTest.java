package com.telbeza.lonestar.notes;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        HomeActivity home = openHomeWithBook();
        home.findViewById(R.id.index_button).performClick();
        pass(500);
        SplitscreenActivity split = waitFor(SplitscreenActivity.class, 3000);
        for (int i = 0; i < 10; i++) { pass(500); ExpandableListView l = split.findViewById(R.id.topic_list); System.out.println("PROBE t=" + i + " count=" + l.getCount() + " frags=" + split.getSupportFragmentManager().getFragments()); }
        ExpandableListView list = split.findViewById(R.id.topic_list);
        System.out.println("PROBE list=" + list + " count=" + (list == null ? -1 : list.getCount()));
        for (int i = 0; list != null && i < list.getCount(); i++) System.out.println("PROBE item " + list.getItemAtPosition(i));
    }
}
