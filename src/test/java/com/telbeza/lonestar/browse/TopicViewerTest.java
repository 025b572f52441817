/*
 * Tests the topic viewer and the index picker on the downloaded sample book, each starting from
 * Browse.fromHome(0). No page script runs, so the tests act as the web engine themselves: tapLink
 * hands a page's href to the viewer's WebViewClient, pageFinished calls onPageFinished, and
 * handBackSource returns the page's source through a source: url. Results are read from
 * preferences, DeviceUtils history and favourites, toasts, popup windows, the text-to-speech
 * shadow, files the viewer writes, and view intents whose content opened fetches.
 */
package com.telbeza.lonestar.browse;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.AppTestSupport.waitFor;
import static com.telbeza.lonestar.browse.Browse.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.AutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.DeviceUtils;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The topic viewer and the index picker on the downloaded sample book, started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TopicViewerTest {

    @Test
    public void pageSearchFindsAndRemembersQuery() {
        SplitscreenActivity split = fromHome(0);
        click(split, R.id.searchMenuIcon);
        assertEquals(View.VISIBLE, Browse.<View>page(split, R.id.search_layout).getVisibility());
        Browse.<AutoCompleteTextView>page(split, R.id.txt_search_query).setText("sample");
        // Searching for sample hides the search bar, shows the viewer again and stores the query
        // in the search history.
        click(split, R.id.btn_search);
        assertEquals(View.VISIBLE, viewer(split).getVisibility());
        assertEquals(View.GONE, Browse.<View>page(split, R.id.search_layout).getVisibility());
        assertTrue(AppPreferences.getSearchHistory().contains("sample"));
    }

    @Test
    public void viewedTopicGoesToHistoryAndFavouriteToggles() {
        SplitscreenActivity split = fromHome(0);
        // History is written when a page finishes, so the finish is played first; item 0 is the
        // newest entry.
        pageFinished(split);
        assertEquals("Overview", DeviceUtils.getHistoryItems()[0].getTitle());

        // The first use adds Overview as a favourite, the second removes it, leaving none.
        favouriteMenu(split);
        assertTrue(DeviceUtils.isFavourite("Overview"));
        favouriteMenu(split);
        assertEquals(0, DeviceUtils.getFavouriteItems().length);
    }

    /** Taps the star, then the popup's first item (add or remove the favourite). */
    private static void favouriteMenu(SplitscreenActivity split) {
        split.findViewById(R.id.action_favourites).performClick();
        pass(200);
        View content = shadowOf(split.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content may be the ListView itself or a group whose first child is the list,
        // so both shapes are handled.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        items.performItemClick(null, 0, 0);
        pass(200);
    }

    @Test
    public void selectIndexReturnsChosenIndexAndListShowsIt() {
        SplitscreenActivity split = fromHome(0);
        split.findViewById(R.id.action_index_selection).performClick();
        // peek reads the request without taking it off the queue; its intent is needed later to
        // deliver the result.
        Intent started = shadowOf(split).peekNextStartedActivityForResult().intent;
        SelectIndexActivity select = waitFor(SelectIndexActivity.class, 2000);
        RecyclerView indices = select.findViewById(R.id.index_recycler_view);
        pass(200);
        // Child 1 of the picker is Main Index, and the result carries its name.
        indices.getChildAt(1).performClick();
        assertEquals("Main Index", shadowOf(select).getResultIntent().getStringExtra("selected_index"));
        // The result is handed back by hand; the split screen then loads the five-row Main Index
        // flat list and stores position 1.
        shadowOf(split).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        until(() -> rows(split).size() == 5);
        assertEquals(1, AppPreferences.getSelectedIndexPosition());
        assertEquals(Arrays.asList("Alarm features", "Colonoscopy", "Dyspepsia", "Liver Disease", "Overview"), rows(split));
    }

    @Test
    public void sampleBookLinksOpenTopicOutsidePagePopupPronunciationAndMedia() throws Exception {
        SplitscreenActivity split = fromHome(0);
        // An https link is kept by the client and opened outside the app through a view intent.
        assertTrue(tapLink(split, "https:"));
        assertTrue(opened("text/html").contains("More medical references from the publisher."));
        // A relative link to a book topic is not kept, so tapLink loads it in the viewer.
        assertFalse(tapLink(split, "../topics/"));
        pageFinished(split);
        assertEquals("content/HTML/topics/dyspepsia.html", shown(split));
        assertEquals("Dyspepsia", DeviceUtils.getHistoryItems()[0].getTitle());

        tap(split, "Getting Started");
        tap(split, "Dyspepsia");
        // A popup link shows a PopupWindow whose own web view loads the linked popup page from the
        // book.
        tapLink(split, "popup:");
        PopupWindow popup = shadowOf(split.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String shownInPopup = shadowOf((WebView) popup.getContentView().findViewById(R.id.webview_popup)).getLastLoadedUrl();
        assertTrue(shownInPopup, shownInPopup.endsWith("PCGASTRO.sample2024/content/HTML/popups/ppi.html"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US); // the device speaks US English
        tapLink(split, "pronounce:");
        // The word is shown as a toast at once, but spoken only after the engine reports SUCCESS
        // to its init listener.
        assertEquals("functional dyspepsia", ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
        assertEquals("functional dyspepsia", speech.getLastSpokenText());
        // An artinart link opens an image through a view intent; the served bytes are checked for
        // the PNG file signature.
        tapLink(split, "artinart:");
        assertTrue(opened("image/png").startsWith("\u0089PNG"));
    }

    /** The view intent the viewer started last, and what its host serves at its address. */
    private static String opened(String type) throws Exception {
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        URLConnection served = new URL(view.getDataString()).openConnection();
        // The type comes from the intent when it carries one, otherwise from what the connection
        // reports.
        assertEquals(type, view.getType() != null ? view.getType() : served.getContentType());
        try (InputStream in = served.getInputStream()) {
            // ISO-8859-1 maps each byte to exactly one char, so binary content such as an image
            // can be checked with startsWith.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void diaryFormSavesItsNotesShowsThemWhenOpenedAgainAndPrintsThem() throws Exception {
        SplitscreenActivity split = fromHome(0);
        tap(split, "Getting Started");
        tap(split, "Symptom Diary");
        // The form is read before saving so that a copy with a typed value can be handed back.
        String form = read(shadowOf(viewer(split)).getLastLoadedUrl());
        assertTrue(tapLink(split, "savenotes"));
        // Save asks the page's script for its source by loading a javascript: url; no script runs
        // here, so the test returns the source itself.
        assertTrue(shadowOf(viewer(split)).getLastLoadedUrl().startsWith("javascript:"));
        // the typed text is in the textarea's value
        String typed = form.replace("id=\"note1\"", "id=\"note1\" value=\"Heartburn after meals\"");
        handBackSource(split, typed);
        assertEquals("Note saved!", ShadowToast.getTextOfLatestToast());

        tap(split, "Symptom Diary");
        // Opening the diary again loads a temporary page written to the output folder, with the
        // saved note inside the textarea.
        String shown = shadowOf(viewer(split)).getLastLoadedUrl();
        assertTrue(shown, shown.endsWith("PCGASTRO.sample2024/content/HTML/output/tempHTML.html"));
        assertTrue(read(shown).contains(">Heartburn after meals</textarea>"));

        // print: the notes go into the book's print page (the topic's hidden id), which is loaded to print
        assertTrue(tapLink(split, "generatetopdf"));
        handBackSource(split, typed);
        // Printing writes the notes into the print page, and the wait lets that finish before the
        // loaded url is read.
        pass(2500);
        String printed = shadowOf(viewer(split)).getLastLoadedUrl();
        assertTrue(printed, printed.endsWith("/Notes/newFile.html"));
        String page = read(printed);
        // Jsoup parses the printed page so that note1's text can be checked apart from the markup
        // around it.
        assertEquals(page, "Heartburn after meals", Jsoup.parse(page).getElementById("note1").text());
    }

    /** The page's script hands its source back to the viewer, as the save and print links ask it to. */
    private static void handBackSource(SplitscreenActivity split, String html) throws Exception {
        shadowOf(viewer(split)).getWebViewClient().shouldOverrideUrlLoading(viewer(split),
                "source://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }

    private static String read(String fileUrl) throws Exception {
        // The file url is turned into a URI and then a path, so percent-escapes in it are decoded
        // before the file is read.
        return new String(Files.readAllBytes(Paths.get(URI.create(fileUrl))));
    }
}
