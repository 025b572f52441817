/*
 * Checks which events and profile properties AnalyticsManager sends to MixpanelAPI, read back
 * through the instance's tracked events, people properties, super properties and aliases. Before
 * each test, reflection clears AnalyticsManager's two static fields and MixpanelAPI's instance
 * map. The first getInstance call then builds a fresh instance for the live token. last and count
 * scan every tracked event in order. The main test calls newProcess again partway through, so its
 * later checks see only what was sent after that reset.
 */
package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static com.telbeza.lonestar.AppTestSupport.openHomeWithBook;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import androidx.recyclerview.widget.RecyclerView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.utils.AppPreferences;
import java.lang.reflect.Field;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' analytics calls (AnalyticsManager), as they arrive in the Mixpanel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Static state outlives a Robolectric test: each test starts as a new process does, with no analytics yet. */
    @Before
    public void newProcess() throws Exception {
        // Both statics are found by name. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, and every test fails in setup.
        for (String name : new String[] {"mixpanel", "instance"}) {
            Field field = AnalyticsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Emptying the library's instance map keeps the next getInstance call from handing back an
        // earlier test's instance and its recorded events.
        Field instances = MixpanelAPI.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    private static MixpanelAPI mixpanel() {
        // Depends on getInstance returning the shared instance for this token, the one the
        // screens' events are recorded in.
        return MixpanelAPI.getInstance(app(), app().getString(R.string.mixpanel_live_token));
    }

    /** The properties of the last event of that name. */
    private static JSONObject last(String name) {
        // found is overwritten on each match, so the latest event of that name wins. With no match
        // an AssertionError is thrown, so a bare call doubles as a check that the event was sent.
        JSONObject found = null;
        for (MixpanelAPI.Event event : mixpanel().getTrackedEvents()) {
            if (event.name.equals(name)) found = event.properties;
        }
        if (found == null) throw new AssertionError("no event " + name);
        return found;
    }

    private static int count(String name) {
        int n = 0;
        // Counts matches over the whole tracked list of the current instance.
        for (MixpanelAPI.Event event : mixpanel().getTrackedEvents()) n += event.name.equals(name) ? 1 : 0;
        return n;
    }

    @Test
    public void homePurchaseScreenAndTopicReportToMixpanel() throws Exception {
        HomeActivity home = openHomeWithBook();
        // This same JSONObject is asserted again after Clicked Purchase without being fetched
        // anew.
        JSONObject profile = mixpanel().getPeople().getProperties();
        // Called only for its AssertionError if the launch event is missing.
        last("Launched Application");
        assertEquals("anonymous", profile.getString("customerID"));
        assertEquals("[\"PCGASTRO\"]", profile.getJSONArray("productKey").toString());
        assertEquals("free", profile.getString("userType"));
        assertEquals("PCGASTRO", mixpanel().getSuperProperties().getString("productKey"));

        home.findViewById(R.id.purchase_button).performClick();
        assertEquals("Home", last("Opened Purchase Screen").getString("Source"));
        PurchaseActivity purchase = waitFor(PurchaseActivity.class, 3000);
        // Gives the purchase screen time to load before its button is tapped.
        pass(2000);
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        pass(500);
        last("Clicked Purchase");
        assertEquals("purchase_attempted", profile.getString("userType"));
        // Finishing the purchase screen returns to home before a topic is opened from the index
        // list.
        purchase.finish();
        pass(500);

        ((RecyclerView) home.findViewById(R.id.index_list)).getChildAt(0).performClick();
        // The process restarts while the split screen shows: the restored screen reports before any home screen
        // has initialised analytics in the new process.
        newProcess();
        SplitscreenActivity split = waitFor(SplitscreenActivity.class, 3000);
        pass(2000);
        ExpandableListView contents = split.findViewById(R.id.topic_list);
        contents.expandGroup(0);
        pass(300);
        contents.performItemClick(null, 2, 0); // Getting Started > Dyspepsia
        pass(1000);
        JSONObject viewed = last("Viewed Topic");
        assertEquals("Dyspepsia", viewed.getString("Topic Name"));
        assertEquals("Unlocked Topic", viewed.getString("Topic Type"));
        // Both sides come from the instance created after the reset. The profile counter must
        // therefore equal the topic views tracked since then.
        assertEquals(count("Viewed Topic"), mixpanel().getPeople().getProperties().getInt("viewedUnlockedTopics"));
    }

    @Test
    public void aFinishedDownloadReportsThePurchasedProductIds() throws Exception {
        // Stores a purchase and a response with ResponseCode 0 for the current user before home
        // opens. Startup then finds a completed purchase and reports its product id.
        TopicRepository records = new TopicRepository(app());
        records.savePurchase(AppPreferences.getUserId(), null, "com.telbeza.pcgastro.ed2024");
        records.savePurchaseResponse(AppPreferences.getUserId(), "{\"ResponseCode\":\"0\"}");
        openHomeWithBook();
        assertEquals("[\"com.telbeza.pcgastro.ed2024\"]",
                mixpanel().getPeople().getProperties().getJSONArray("purchasedProducts").toString());
    }

    @Test
    public void signedInUserIsAliasedOnceThenIdentified() throws Exception {
        // A signed-in user is set before the first start, so that start takes the aliasing path.
        AppPreferences.setUserId("1001");
        AppPreferences.setEmail("reader@example.com");
        AppPreferences.setSignedIn(true);
        openHome();
        MixpanelAPI mixpanel = mixpanel();
        // The alias map links the user id to the id it was aliased from. A value other than 1001
        // shows the link came from a separate device id.
        String deviceId = mixpanel.getAliases().get("1001");
        assertTrue("the user linked to the device's id", deviceId != null && !deviceId.equals("1001"));
        assertTrue(AppPreferences.isMixpanelAliased());
        openHome(); // the next start identifies the user; linking again would link 1001 to itself
        // The entry is unchanged, so the second start did not alias again.
        assertEquals(deviceId, mixpanel.getAliases().get("1001"));
        // After the second start, both the event distinct id and the people profile carry the user
        // id.
        assertEquals("1001", mixpanel.getDistinctId());
        assertEquals("1001", mixpanel.getPeople().getDistinctId());
        assertEquals("reader@example.com", mixpanel.getPeople().getProperties().getString("$email"));
    }
}
