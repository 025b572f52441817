/*
 * Sets a restore-in-progress flag, then a worker thread downloads the zip, writes each file entry
 * under the files folder, clears the flag and broadcasts whether the whole download was unpacked.
 */
package com.telbeza.lonestar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.receivers.RestoreResultReceiver;
import com.telbeza.lonestar.utils.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the "user_id" extra's backup zip (GET backup_url + id) on a worker thread, unpacks it
 * into the files folder (BackupService names the entries relative to it, so the notes land back
 * in their folders) and broadcasts "is_restore_success" to RestoreResultReceiver.
 */
public class RestoreService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String userId = intent.getStringExtra("user_id");
        // Set before the worker starts, and cleared on every path after the try block, since
        // IOException is caught.
        AppPreferences.setRestoreInProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.backup_url) + userId).openConnection();
                    // Any status other than 200 writes nothing and leaves success false.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                            // Each getNextEntry moves the stream to the start of the next entry,
                            // so copy stops reading at the end of the current file.
                            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                                // Entries that would land outside the files folder are skipped.
                                if (entry.isDirectory() || entry.getName().contains("..")) continue;
                                // Example: entry "Notes/latest_common.json" becomes
                                // <files>/Notes/latest_common.json and replaces any file already
                                // there.
                                File file = new File(getFilesDir(), entry.getName());
                                // Creates any missing folders on the path, so FileOutputStream can
                                // create the file.
                                file.getParentFile().mkdirs();
                                try (OutputStream out = new FileOutputStream(file)) {
                                    BackupService.copy(zip, out);
                                }
                            }
                        }
                        // Reached only after every entry is read; if an error comes midway, the
                        // files already written stay and the broadcast reports failure.
                        success = true;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AppPreferences.setRestoreInProgress(false);
                // setPackage keeps the broadcast inside this app, where RestoreResultReceiver's
                // not-exported registration receives it.
                sendBroadcast(new Intent(RestoreResultReceiver.ACTION).setPackage(getPackageName()).putExtra("is_restore_success", success));
                // Stops only this start, so a restore started later keeps the service alive.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
