/*
 * Exercises backup and restore of notes end to end. BackupService uploads a zip of the notes to
 * the backup host, CheckBackupService runs after sign-in and offers a restore, and RestoreService
 * writes the notes back. The host is reached at BACKUPS plus the user id: by PUT to seed a backup,
 * and by GET through backupOf to read one. Robolectric only records a started service, so
 * runStartedService takes the queued intent, checks its class, builds and starts that service,
 * then lets time pass. Signed-in state is set in AppPreferences through signedIn, and messages are
 * read from the latest dialog or toast.
 */
package com.telbeza.lonestar.notes;

import static com.telbeza.lonestar.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.service.*;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Backup of the notes to the backup host, the check at sign-in, and the restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static final String BACKUPS = "https://backup.service.example/api/backup/";

    private static File textNote() {
        // The note lives in the notes directory of the book named by the app's productUUID string.
        return new File(BookStorage.getNotesDirectory(app(), app().getString(R.string.productUUID)), "Dyspepsia.txt");
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first because the notes directory need not exist yet in a
        // fresh test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The user as LoginActivity stores a signed-in user. */
    private static void signedIn(String userId) {
        AppPreferences.setUserId(userId);
        AppPreferences.setEmail("reader@example.com");
        AppPreferences.setUserToken("token");
        AppPreferences.setSignedIn(true);
    }

    private static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.settings_drawer_layout)).getMenu().performIdentifierAction(item, 0);
        pass(300);
    }

    /** Runs the service the app asked for, as the host does, and lets its work finish. */
    private static Intent runStartedService(Class<? extends Service> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Starts the service with flags 0 and start id 1, then allows three seconds for its
        // background work.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        pass(3000);
        return intent;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(300);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** What the backup host holds for the user: the zip's entries as "name=text". */
    private static List<String> backupOf(String userId) throws Exception {
        List<String> entries = new ArrayList<>();
        // ZipInputStream reads only up to the end of the current entry, so readAllBytes returns
        // one entry's text. For example, "Notes/latest_common.json" holding {"subTopics":[]}
        // becomes that name, then "=", then the text.
        try (ZipInputStream zip = new ZipInputStream(new URL(BACKUPS + userId).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName() + "=" + new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void backupFromTheDrawerUploadsTheNotes() throws Exception {
        signedIn("7001");
        HomeActivity home = openHome();
        write(new File(app().getFilesDir(), "Notes/latest_common.json"), "{\"subTopics\":[]}");
        write(textNote(), "Check ferritin");
        drawer(home, R.id.action_backup);
        Intent started = runStartedService(BackupService.class);
        assertEquals("7001", started.getStringExtra("user_id"));
        assertEquals("Your notes have been backed up.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isBackupInProgress());
        List<String> held = backupOf("7001");
        // containsAll allows the backup to hold further entries, and held.toString() as the
        // message lists them all on failure. The common file sits under Notes/, while the text
        // note sits under its book's folder below books/.
        assertTrue(held.toString(), held.containsAll(List.of("Notes/latest_common.json={\"subTopics\":[]}",
                "books/6b1f2c3e-pcgastro/Notes/Dyspepsia.txt=Check ferritin")));
    }

    @Test
    public void signInFindsTheBackupAndOffersRestore() throws Exception {
        // The backup host holds notes of user 1002 (second@example.com) from another device.
        HttpURLConnection put = (HttpURLConnection) new URL(BACKUPS + "1002").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // Closing the zip stream finishes the upload body before the response code is read.
        try (ZipOutputStream zip = new ZipOutputStream(put.getOutputStream())) {
            zip.putNextEntry(new ZipEntry("books/6b1f2c3e-pcgastro/Notes/Endoscopy.txt"));
            zip.write("Biopsy".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());

        HomeActivity home = openHome();
        drawer(home, R.id.action_signinout);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("second@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret2");
        login.findViewById(R.id.signInButton).performClick();
        // Allows up to 50 steps of 100 ms for the login to finish, then hands its result to the
        // home screen as the system would.
        for (int t = 0; t < 50 && !login.isFinishing(); t++) pass(100);
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        pass(300);

        // Sign-in makes the home screen queue the check with the user id the login returned, which
        // must match the user whose backup was seeded.
        Intent check = runStartedService(CheckBackupService.class);
        assertEquals("1002", check.getStringExtra("user_id"));
        assertEquals("A backup of your notes is available. Restore it now?", dialogMessage());
    }

    @Test
    public void restorePutsDeletedNotesBack() throws Exception {
        signedIn("7003");
        HomeActivity home = openHome();
        write(textNote(), "Check ferritin");
        drawer(home, R.id.action_backup);
        runStartedService(BackupService.class);
        // The local note is deleted after the upload, so only a restore can bring it back.
        assertTrue(textNote().delete());

        // The check that signing in starts (see signInFindsTheBackupAndOffersRestore) finds the backup.
        Robolectric.buildService(CheckBackupService.class, new Intent().putExtra("user_id", "7003")).create().startCommand(0, 1);
        pass(2000);
        // Accepts the restore offer. showedToast looks at every toast shown so far, so the earlier
        // checking message is still found.
        yes();
        assertTrue(ShadowToast.showedToast("Checking for a backup…"));
        assertTrue(ShadowToast.showedToast("Restoring your notes…"));
        // Accepting the offer queues RestoreService, which is run here and must write the
        // backed-up text back to the same file.
        runStartedService(RestoreService.class);
        assertEquals("Check ferritin", new String(Files.readAllBytes(textNote().toPath()), StandardCharsets.UTF_8));
        assertEquals("Your notes have been restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anonymousUserIsAskedToSignInFirst() {
        HomeActivity home = openHome();
        drawer(home, R.id.action_backup);
        assertEquals("Please sign in to back up your notes.", dialogMessage());
        assertNull(shadowOf(app()).getNextStartedService());
        yes();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void busyOrMissingBackupIsReported() {
        signedIn("7005");
        HomeActivity home = openHome();
        // With both flags set, the restore message is the one shown. Clearing only the restore
        // flag then gives the backup message, and neither case starts a service.
        AppPreferences.setRestoreInProgress(true);
        AppPreferences.setBackupInProgress(true);
        drawer(home, R.id.action_backup);
        assertEquals("A restore is already in progress.", dialogMessage());
        AppPreferences.setRestoreInProgress(false);
        drawer(home, R.id.action_backup);
        assertEquals("A backup is already in progress.", dialogMessage());
        assertNull(shadowOf(app()).getNextStartedService());

        // User 7005 has never backed up: the check offers nothing, and a restore fails.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent user = new Intent().putExtra("user_id", "7005");
        Robolectric.buildService(CheckBackupService.class, user).create().startCommand(0, 1);
        // The restore for the same user, who has no backup, fails with a toast and clears the
        // restore-in-progress flag.
        Robolectric.buildService(RestoreService.class, user).create().startCommand(0, 1);
        pass(3000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("Your notes could not be restored.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isRestoreInProgress());
    }
}
