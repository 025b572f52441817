/*
 * On each start it sets a backup-in-progress flag and hands all the work to a new thread. That
 * thread streams the zip straight into the PUT body, reads the status, clears the flag, shows the
 * toast and stops this start.
 */
package com.telbeza.lonestar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the user's notes as one zip: the forms folder <files>/Notes (latest_common.json) and the
 * book's notes folder (text and audio notes), each entry named relative to the files folder. The
 * zip is PUT to backup_url + the "user_id" extra on a worker thread; a toast tells the result.
 */
public class BackupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The user id is read on the calling thread and captured for the worker; a missing extra
        // leaves null, which is then appended to the URL.
        final String userId = intent.getStringExtra("user_id");
        // Set before the worker starts, and cleared after its try block, which catches
        // IOException, so a failed upload does not leave the flag set.
        AppPreferences.setBackupInProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.backup_url) + userId).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    File filesDir = getFilesDir();
                    // Closing the zip at the end of this block writes the zip directory and closes
                    // the request body, which has to happen before the response code is read.
                    try (ZipOutputStream zip = new ZipOutputStream(connection.getOutputStream())) {
                        addToZip(zip, filesDir, new File(filesDir, "Notes"));
                        addToZip(zip, filesDir, new File(BookStorage.getNotesDirectory(getApplicationContext(), getString(R.string.productUUID))));
                    }
                    // Only status 200 counts as success; any other answer, a 204 included, shows
                    // the failure toast.
                    success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AppPreferences.setBackupInProgress(false);
                CommonData.getInstance(getApplicationContext()).showToast(getApplicationContext(), getString(success ? R.string.backup_success_msg : R.string.backup_fail_msg));
                // Using startId stops the service only if no later start came in meanwhile.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted if the process is killed, so an interrupted backup is not
        // retried.
        return START_NOT_STICKY;
    }

    private static void addToZip(ZipOutputStream zip, File base, File file) throws IOException {
        // listFiles gives null for a plain file or a missing path, so a missing Notes folder adds
        // no entries, and a plain file is written as one entry.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addToZip(zip, base, child);
            }
        } else if (file.isFile()) {
            // Example: files folder /f and file /f/Notes/latest_common.json give the entry name
            // "Notes/latest_common.json", which RestoreService writes back under the same path.
            zip.putNextEntry(new ZipEntry(base.toURI().relativize(file.toURI()).getPath()));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, zip);
            }
            zip.closeEntry();
        }
    }

    /**
     * Leaves both streams open, so the caller can move to the next zip entry. The caller owns both
     * streams and closes them.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
