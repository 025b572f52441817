/*
 * Lets code react to timestamp requests broadcast within the app. register subscribes this
 * instance to ACTION through LocalBroadcastManager, and each matching broadcast reaches onReceive,
 * which calls onTimestampRequested for a subclass to override. Call unregister on the same
 * instance when done.
 */
package com.telbeza.lonestar.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Calls onTimestampRequested when the app broadcasts ACTION (a sync wants the time recorded).
 */
public class TimestampReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.telbeza.lonestar.action.TIMESTAMP_REQUESTED";

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onTimestampRequested();
    }

    /**
     * Empty by default; the intent and its extras are not passed on.
     */
    public void onTimestampRequested() {
    }
}
