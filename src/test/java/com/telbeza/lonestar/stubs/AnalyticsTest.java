package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHomeWithBook;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import java.lang.reflect.Field;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' analytics calls, as they arrive in the Mixpanel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Static state outlives a Robolectric test: start each as a new process does, with no analytics yet. */
    @Before
    public void newProcess() throws Exception {
        set(AnalyticsManager.class, "mixpanel", null);
        set(AnalyticsManager.class, "instance", null);
        Field instances = MixpanelAPI.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(app(), app().getString(R.string.mixpanel_live_token));
    }

    private static JSONObject event(String name) {
        for (MixpanelAPI.Event event : mixpanel().getTrackedEvents()) {
            if (event.name.equals(name)) return event.properties;
        }
        throw new AssertionError("no event " + name + " in " + names());
    }

    private static String names() {
        StringBuilder b = new StringBuilder();
        for (MixpanelAPI.Event event : mixpanel().getTrackedEvents()) b.append(event.name).append(event.properties).append("; ");
        return b.toString();
    }

    @Test
    public void homeTopicAndPurchaseScreenReportToMixpanel() throws Exception {
        HomeActivity home = openHomeWithBook();
        System.out.println("EVENTS " + names());
        System.out.println("PEOPLE " + mixpanel().getPeople().getProperties() + " id " + mixpanel().getPeople().getDistinctId());
        System.out.println("SUPER " + mixpanel().getSuperProperties() + " id " + mixpanel().getDistinctId());

        androidx.recyclerview.widget.RecyclerView indices = home.findViewById(R.id.index_list);
        indices.getChildAt(0).performClick();
        SplitscreenActivity split = waitFor(SplitscreenActivity.class, 3000);
        pass(2000);
        ExpandableListView list = split.findViewById(R.id.topic_list);
        System.out.println("LIST " + list.getExpandableListAdapter() + " " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) System.out.println("ITEM " + list.getItemAtPosition(i));
        list.expandGroup(0);
        pass(300);
        list.performItemClick(null, 2, 0);
        pass(1000);
        System.out.println("EVENTS " + names());
        System.out.println("PEOPLE " + mixpanel().getPeople().getProperties());
        split.finish();
        pass(500);

        home.findViewById(R.id.purchase_button).performClick();
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 3000);
        pass(2000);
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        pass(1000);
        System.out.println("EVENTS " + names());
        System.out.println("PEOPLE " + mixpanel().getPeople().getProperties());
    }
}
