/*
 * Robolectric tests of topic notes: text notes from the notes icon, audio notes from the
 * voice-notes icon or a section link, the notes list on the home screen, and a topic's HTML form
 * whose values are saved and shown again. Each topic test starts with openTopic, which sets the
 * shared split field; the dialog, saveForm and answerMicrophone helpers read that field, so they
 * must run after it. The tests check results through files in the notes directory, toasts, latest
 * dialogs and the JavaScript the topic's web view last evaluated. Page-finished and link events
 * are fed to the web view client by hand.
 */
package com.telbeza.lonestar.notes;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.fragments.*;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.DeviceUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Text and audio notes from a topic, the notes list, and the interactive form. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Null until openTopic runs. Each test reassigns it, and the helpers that take no activity
     * argument use it.
     */
    private SplitscreenActivity split;

    /** Home with the sample book, then the index, whose first entry opens the topic "Dyspepsia". */
    private View openTopic() {
        // Home is opened with the sample book, and the index button leads to the split-screen
        // activity.
        HomeActivity home = openHomeWithBook();
        home.findViewById(R.id.index_button).performClick();
        split = waitFor(SplitscreenActivity.class, 3000);
        // The topic fragment can be added after the activity exists. This polls at most 50 times
        // with pass(100) between checks and stops at the first non-null result.
        for (int t = 0; t < 50 && topic(split) == null; t++) pass(100);
        assertNotNull("topic opened", topic(split));
        // Firing page-finished here runs the page's after-load code before a test looks at the
        // evaluated script.
        pageLoaded(split);
        return split.getWindow().getDecorView();
    }

    /**
     * Returns the first TopicFragment the manager holds, or null. The polling loop in openTopic
     * relies on the null.
     */
    private static TopicFragment topic(FragmentActivity a) {
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicFragment) return (TopicFragment) f;
        }
        return null;
    }

    /** The web view tells its client the page finished, as the host's WebView does. */
    private static WebView pageLoaded(FragmentActivity a) {
        WebView web = topic(a).requireView().findViewById(R.id.web_view);
        // The Robolectric web view never finishes a load itself, so onPageFinished is called with
        // the last loaded URL. Calling it again after a note changes re-runs that code, and
        // getLastEvaluatedJavascript then shows the updated highlighting.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        pass(300);
        return web;
    }

    private static View dialog(FragmentActivity a) {
        // Looks up the fragment tagged "dialog" again on each call, so it finds the new dialog
        // after every tap. If no fragment has that tag, requireView is called on null and throws.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).requireView();
    }

    private static File notes() {
        // Notes live in a directory keyed by the productUUID string resource. Every note file in
        // these tests is built under it.
        return new File(BookStorage.getNotesDirectory(app(), app().getString(R.string.productUUID)));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        pass(300);
    }

    /**
     * Reads the message view of the most recently shown dialog, which is how the editor's
     * confirmation and warning texts are checked.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The button argument is a DialogInterface constant such as BUTTON_POSITIVE. The latest dialog
     * must be an AlertDialog or the cast fails.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        pass(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void textNoteIsSavedHighlightedEditedAndDeleted() throws Exception {
        View screen = openTopic();
        click(screen, R.id.notesMenuIcon);
        // The editor takes its title from the open topic.
        assertEquals("Dyspepsia", text(dialog(split), R.id.noteTitle));
        ((EditText) dialog(split).findViewById(R.id.noteInput)).setText("Check ferritin");
        click(dialog(split), R.id.saveButton);
        // A text note is stored as the topic title plus ".txt", so "Dyspepsia" becomes
        // Dyspepsia.txt.
        File note = new File(notes(), "Dyspepsia.txt");
        assertEquals("Check ferritin", read(note));
        assertEquals("Note saved.", ShadowToast.getTextOfLatestToast());
        // After a save, reloading the page makes the evaluated script mark the title text and link
        // it to "notes:Dyspepsia".
        String script = shadowOf(pageLoaded(split)).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("var text='Dyspepsia'") && script.contains("'notes:Dyspepsia'"));

        // Opening the editor again loads the saved text, and saving again overwrites the file
        // instead of appending.
        click(screen, R.id.notesMenuIcon);
        EditText input = dialog(split).findViewById(R.id.noteInput);
        assertEquals("Check ferritin", input.getText().toString());
        input.setText("Check ferritin and B12");
        click(dialog(split), R.id.saveButton);
        assertEquals("Check ferritin and B12", read(note));

        click(screen, R.id.notesMenuIcon);
        // Delete asks for confirmation first. Only the positive answer removes the file.
        click(dialog(split), R.id.deleteButton);
        assertEquals("Delete this note?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(note.exists());
    }

    @Test
    public void editorAsksBeforeSavingOrDeletingNothingAndBeforeDroppingText() {
        View screen = openTopic();
        click(screen, R.id.notesMenuIcon);
        click(dialog(split), R.id.saveButton);
        assertEquals("No Note to save. Please add some text.", alert());
        click(dialog(split), R.id.deleteButton);
        assertEquals("No Note to delete. Please Create a Note.", alert());
        ((EditText) dialog(split).findViewById(R.id.noteInput)).setText("Draft");
        click(dialog(split), R.id.closeButton);
        assertEquals("Save changes to this note?", alert());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(split.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(new File(notes(), "Dyspepsia.txt").exists());
    }

    @Test
    public void audioNoteIsRecordedToItsFileThenPlayedAndDeleted() throws Exception {
        View screen = openTopic();
        // Granted before tapping, so Record starts at once without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(screen, R.id.voiceNotesMenuIcon);
        AudioNotesFragment dialog = (AudioNotesFragment) split.getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.requireView();
        assertEquals("No audio note yet.", text(view, R.id.audioNoteStatus));
        click(view, R.id.recordButton);
        // The MediaRecorder is held in the fragment's private "recorder" field, which is read by
        // reflection to reach its shadow.
        Field field = AudioNotesFragment.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(dialog));
        File audio = new File(notes(), "Dyspepsia.m4a");
        // The recording goes to the topic title plus ".m4a" in the notes directory.
        assertEquals(audio.getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals("Recording…", text(view, R.id.audioNoteStatus));
        // The host's microphone writes no file: the note is put there as a recording leaves it.
        Files.write(audio.toPath(), new byte[] {0, 0, 0, 24});
        // A second tap on Record stops recording, and the status then reports the saved note.
        click(view, R.id.recordButton);
        assertEquals("Audio note saved.", text(view, R.id.audioNoteStatus));

        // The player shadow needs media info for this path: a 1000 ms duration and no preparation
        // delay. Passing 1500 ms therefore runs past the end, and the status returns from Playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(view, R.id.playButton);
        assertEquals("Playing…", text(view, R.id.audioNoteStatus));
        pass(1500);
        assertEquals("Audio note saved.", text(view, R.id.audioNoteStatus));
        // Delete removes the .m4a file and reports it in the status line.
        click(view, R.id.deleteButton);
        assertFalse(audio.exists());
        assertEquals("Audio note deleted.", text(view, R.id.audioNoteStatus));
    }

    @Test
    public void sectionAudioNoteIsHighlightedAndOpensFromItsLinkAndRecordingNeedsTheMicrophone() throws Exception {
        openTopic();
        // A section's audio note sits in a folder named after the topic, with the file named after
        // the section. Here that is Dyspepsia/Red flags.m4a.
        File section = new File(notes(), "Dyspepsia/Red flags.m4a");
        section.getParentFile().mkdirs();
        Files.write(section.toPath(), new byte[] {0, 0, 0, 24});
        WebView web = pageLoaded(split);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Because that file exists, the page-finished script marks the section heading and links
        // it to "voice_notes:Red flags".
        assertTrue(script, script.contains("var text='Red flags'") && script.contains("'voice_notes:Red flags'"));
        // Following that link opens the audio dialog for the section, with the existing note
        // already reported as saved.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "voice_notes:Red flags");
        pass(300);
        AudioNotesFragment dialog = (AudioNotesFragment) split.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Red flags", text(dialog.requireView(), R.id.audioNoteTitle));
        assertEquals("Audio note saved.", text(dialog.requireView(), R.id.audioNoteStatus));

        // Denied first, so Record stays blocked with a message. A second tap that is allowed then
        // starts recording.
        answerMicrophone(dialog, false);
        assertEquals("Recording needs the microphone permission.", text(dialog.requireView(), R.id.audioNoteStatus));
        answerMicrophone(dialog, true);
        assertEquals("Recording…", text(dialog.requireView(), R.id.audioNoteStatus));
    }

    /** Taps Record, then answers the microphone prompt as the system does, through the activity. */
    private void answerMicrophone(AudioNotesFragment dialog, boolean allow) {
        click(dialog.requireView(), R.id.recordButton);
        // The request is taken from the activity's shadow. Its first permission must be
        // RECORD_AUDIO.
        ShadowActivity.PermissionsRequest asked = shadowOf(split).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The grant is set before the result arrives, so a permission check made while handling
        // the result already sees it.
        if (allow) shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result goes to the split activity with the original request code, as a system reply
        // would.
        answerPermissions(split, asked.requestCode, asked.requestedPermissions,
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        pass(300);
    }

    @Test
    public void notesListShowsFavouritesNotesAndAudioNotesAndOpensTopic() throws Exception {
        // Setup puts one favourite, one text note and one audio note in place before the list
        // opens, so each tab has exactly one row.
        HomeActivity home = openHomeWithBook();
        HistoryItem favourite = new HistoryItem();
        favourite.setTitle("Overview");
        favourite.setTargetId("T001");
        DeviceUtils.addFavourite(favourite);
        notes().mkdirs();
        Files.write(new File(notes(), "Dyspepsia.txt").toPath(), "Check ferritin".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(notes(), "Endoscopy.m4a").toPath(), new byte[] {0, 0, 0, 24});

        click(home.getWindow().getDecorView(), R.id.notes_button);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        // The list opens on favourites. Switching tabs reloads the same RecyclerView, and rows
        // show names without extensions.
        assertEquals("Overview", rows(list));
        tabs.setSelectedItemId(R.id.navigation_audio_notes);
        assertEquals("Endoscopy", rows(list));
        tabs.setSelectedItemId(R.id.navigation_notes);
        assertEquals("Dyspepsia", rows(list));

        // Tapping the text note row opens its topic page and shows the note editor over it.
        list.getChildAt(0).performClick();
        pass(500);
        WebView web = pageLoaded(home);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("content/HTML/topics/dyspepsia.html"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoteEditorFragment);
    }

    /**
     * Returns the rows' text1 values joined with commas, for example "Overview" for a single
     * favourite.
     */
    private static String rows(RecyclerView list) {
        pass(300);
        // Without a measure and layout the RecyclerView creates no child views. The 480 by 800
        // size gives these tests' rows room to be laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(list.getChildAt(i), android.R.id.text1));
        }
        return names.toString();
    }

    @Test
    public void formValuesAreSavedAndReloaded() throws Exception {
        openTopic();
        String form = "<html><body><h1>Dyspepsia</h1><textarea id=\"note1\"></textarea><a href=\"savenotes\">Save</a></body></html>";
        // The sample topic's HTML is overwritten with a form that holds one textarea, note1, and a
        // savenotes link.
        Files.write(new File(app().getFilesDir(), "books/PCGASTRO.sample2024/content/HTML/topics/dyspepsia.html").toPath(),
                form.getBytes(StandardCharsets.UTF_8));
        // Each save sends the page source with a value filled in, as the page would after the user
        // typed.
        saveForm(form.replace("id=\"note1\">", "id=\"note1\" value=\"PPI for 4 weeks\">"));
        assertEquals("Note saved!", ShadowToast.getTextOfLatestToast());
        saveForm(form.replace("id=\"note1\">", "id=\"note1\" value=\"PPI for 8 weeks\">"));
        // After two saves, latest_common.json holds one subTopics entry with the second value, so
        // a later save replaces the earlier one for the same topic.
        JSONArray saved = new JSONObject(read(new File(app().getFilesDir(), "Notes/latest_common.json"))).getJSONArray("subTopics");
        assertEquals(1, saved.length());
        assertEquals("PPI for 8 weeks", saved.getJSONObject(0).getString("note1"));

        // Opened again from the index, the topic shows the saved values in its form.
        ((ExpandableListView) split.findViewById(R.id.topic_list)).performItemClick(null, 2, 2);
        pass(500);
        String shown = shadowOf((WebView) topic(split).requireView().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(shown, shown.endsWith("/output/tempHTML.html"));
        // The loaded URL is a file URL, and dropping "file:" gives a path that can be read.
        assertTrue(read(new File(shown.replace("file:", ""))).contains("PPI for 8 weeks"));
    }

    /** The form's Save link, then the page's script handing back its filled-in source as a "source://" url. */
    private void saveForm(String filled) throws Exception {
        WebView web = topic(split).requireView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "savenotes");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "source://" + URLEncoder.encode(filled, "UTF-8").replace("+", "%20"));
        pass(300);
    }
}
