package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Receives CheckBackupService's answer; the boolean extra "is_backup_available" says whether the
 * backup host holds a backup for the user.
 */
public abstract class BackupAvailableReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.telbeza.lonestar.action.BACKUP_AVAILABLE";

    public void register(Context context) {
        ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
