package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.utils.AppPreferences;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen links the signed-in user to the analytics identity (AnalyticsManager). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Static state outlives a Robolectric test: each test starts as a new process does, with no analytics yet. */
    @Before
    public void newProcess() throws Exception {
        for (String name : new String[] {"mixpanel", "instance"}) {
            Field field = AnalyticsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instances = MixpanelAPI.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(app(), app().getString(R.string.mixpanel_live_token));
    }

    @Test
    public void signedInUserIsAliasedOnceThenIdentified() throws Exception {
        AppPreferences.setUserId("1001");
        AppPreferences.setEmail("reader@example.com");
        AppPreferences.setSignedIn(true);
        openHome();
        assertTrue("the user linked to the device's id", AppPreferences.isMixpanelAliased());
        assertEquals("1001", mixpanel().getDistinctId());
        openHome(); // the next start identifies the user
        assertEquals("1001", mixpanel().getDistinctId());
    }
}
