package com.telbeza.lonestar.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the voucher host's JSON answer, broadcast inside the app under ACTION, and hands it to
 * onVoucherResponse on the main thread.
 */
public class VoucherReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.telbeza.lonestar.action.VOUCHER_RESPONSE";
    public static final String EXTRA_RESPONSE = "voucher_response";

    /**
     * Broadcasts the answer to the registered receivers; callable from any thread.
     */
    public static void send(Context context, String response) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION).putExtra(EXTRA_RESPONSE, response));
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onVoucherResponse(intent.getStringExtra(EXTRA_RESPONSE));
    }

    public void onVoucherResponse(String response) {
    }
}
