package com.telbeza.lonestar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.receivers.BackupAvailableReceiver;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the backup host on a worker thread whether the "user_id" extra has a backup
 * (GET backup_url + id + "/exists" answering {"exists":true|false}) and broadcasts the answer as
 * "is_backup_available" to BackupAvailableReceiver. Any failure reads as no backup.
 */
public class CheckBackupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String userId = intent.getStringExtra("user_id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean available = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.backup_url) + userId + "/exists").openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                        available = new JSONObject(body).optBoolean("exists");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(BackupAvailableReceiver.ACTION).setPackage(getPackageName()).putExtra("is_backup_available", available));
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
