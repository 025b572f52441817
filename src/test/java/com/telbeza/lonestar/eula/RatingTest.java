/*
 * Checks when the home screen shows the rating prompt and where each of its buttons leads. due()
 * sets the two preferences the prompt reads, pauses and resumes home, and returns the newest
 * RateAppDialog only if the number of shown RateAppDialogs grew; otherwise it returns null.
 * ShadowDialog keeps every dialog ever shown, so prompts() also counts earlier prompts, which is
 * why due compares against a count taken beforehand. Each button check re-arms the prompt with due
 * on the same controller before clicking.
 */
package com.telbeza.lonestar.eula;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.ContactSupportActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.rating.AlreadyRatedDialog;
import com.telbeza.lonestar.rating.RateAppDialog;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt on the home screen, when it is due, and where each of its buttons leads. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Store listing URI expected both from the Rate now fallback and from the already-rated
     * dialog's No button.
     */
    private static final String STORE = "market://details?id=com.telbeza.Lonestar.pcgastro";

    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateAppDialog).count();
    }

    /** Flags the prompt as TopicFragment does, last shown the given days ago, and comes back to home. */
    private static RateAppDialog due(ActivityController<HomeActivity> home, long daysAgo) {
        long before = prompts();
        AppPreferences.setShowRatingPrompt(true);
        // Sets the last-shown time whole days in the past; in these tests a gap of 7 or 8 days
        // brings the prompt and 6 does not.
        AppPreferences.setLastRatingPromptTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        home.pause().resume();
        pass(200);
        // With zero millis, Screens.dialog checks the shown dialogs only once, which is enough
        // because the count already shows a new prompt.
        return prompts() > before ? Screens.dialog(RateAppDialog.class, null, 0) : null;
    }

    private static void assertPromptedJustNow() {
        // Passes only if the last prompt time was recorded within the last minute, so the button
        // must have replaced the days-ago value that due set.
        assertTrue(System.currentTimeMillis() - AppPreferences.getLastRatingPromptTime() < 60_000);
    }

    @Test
    public void theTenthTopicViewedBringsThePromptOnTheWayBackHome() {
        // Nine usages are recorded up front; opening the topic below must then bring the session
        // open count to exactly 10.
        for (int i = 0; i < 9; i++) AppPreferences.incrementAppUsage();
        onWifi();
        ActivityController<HomeActivity> home = Screens.home();
        File topics = new File(app().getFilesDir(), "books/PCGASTRO.sample2024/topics.json");
        // Waits up to 300 rounds for the sample book's topics.json to appear, then passes another
        // second before checking that no prompt has shown yet.
        for (int t = 0; t < 300 && !topics.exists(); t++) pass(100);
        pass(1000);
        assertEquals(0, prompts());

        ((RecyclerView) home.get().findViewById(R.id.index_list)).getChildAt(0).performClick();
        waitFor(SplitscreenActivity.class, 3000);
        for (int t = 0; t < 50 && AppPreferences.getSessionOpenCount() < 10; t++) pass(100);
        assertEquals(10, AppPreferences.getSessionOpenCount());
        // The return from the topic screen is played as stop, restart and resume on the home
        // controller; the prompt must then show and its flag be cleared.
        home.pause().stop().restart().resume();
        pass(300);
        assertTrue(Screens.dialog(RateAppDialog.class, null, 0).isShowing());
        assertFalse(AppPreferences.shouldShowRatingPrompt());
    }

    @Test
    public void eachButtonOfThePromptReachesItsCallback() {
        ActivityController<HomeActivity> home = Screens.home();

        RateAppDialog prompt = due(home, 8);
        // Closing with the X dismisses the prompt and still records it as shown now.
        prompt.findViewById(R.id.imageClose).performClick();
        assertFalse(prompt.isShowing());
        assertPromptedJustNow();

        due(home, 8).findViewById(R.id.btnRateNow).performClick();
        Intent review = null;
        // Polls up to 30 rounds for the review intent; if none arrives, review stays null and
        // getDataString fails.
        for (int t = 0; t < 30 && review == null; t++) {
            pass(100);
            review = Screens.nextStarted();
        }
        assertEquals("no Play Store: the in-app review falls back to the listing", STORE, review.getDataString());
        assertPromptedJustNow();

        due(home, 8).findViewById(R.id.btnShareFeeback).performClick();
        pass(200);
        Intent feedback = Screens.nextStarted();
        assertEquals(ContactSupportActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Send Feedback", feedback.getStringExtra("send_feedback"));

        // In the already-rated dialog, Later only closes it, No opens the store listing, and Yes
        // records the app as rated.
        due(home, 8).findViewById(R.id.btnAlreadyRated).performClick();
        AlreadyRatedDialog rated = Screens.dialog(AlreadyRatedDialog.class, null, 500);
        rated.findViewById(R.id.btnLater).performClick();
        assertFalse(rated.isShowing());

        due(home, 8).findViewById(R.id.btnAlreadyRated).performClick();
        Screens.dialog(AlreadyRatedDialog.class, null, 500).findViewById(R.id.btnNo).performClick();
        assertEquals(STORE, Screens.nextStarted().getDataString());

        due(home, 8).findViewById(R.id.btnAlreadyRated).performClick();
        Screens.dialog(AlreadyRatedDialog.class, null, 500).findViewById(R.id.btnYes).performClick();
        assertTrue(AppPreferences.hasRatedApp());
    }

    @Test
    public void thePromptWaitsAWeekAndStopsOnceRated() {
        ActivityController<HomeActivity> home = Screens.home();
        assertEquals("not flagged: nothing", 0, prompts());
        assertEquals("flagged, last shown six days ago: nothing", null, due(home, 6));

        // With no network, Rate now leads to the connection message that is waited for below.
        Screens.offline();
        due(home, 7).findViewById(R.id.btnRateNow).performClick();
        Screens.dialog(AlertDialog.class, "Please check your internet connection!", 500);

        AppPreferences.setRatedApp(true);
        // Once the app is marked rated, even a 30-day gap brings no prompt.
        assertEquals("rated: never again", null, due(home, 30));
    }
}
