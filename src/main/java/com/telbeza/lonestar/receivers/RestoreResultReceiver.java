/*
 * Passes RestoreService's result broadcast on to the subclass's onRestoreResult; register and
 * unregister bind it to a context.
 */
package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Receives RestoreService's result; the boolean extra "is_restore_success" says whether the notes
 * were put back.
 */
public abstract class RestoreResultReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.telbeza.lonestar.action.RESTORE_RESULT";

    public void register(Context context) {
        // Not exported, so only broadcasts from inside this app reach it; RestoreService also
        // sends its intent with setPackage.
        ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        // Must be called on the same context that register used.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onRestoreResult(intent);
    }

    protected abstract void onRestoreResult(Intent intent);
}
