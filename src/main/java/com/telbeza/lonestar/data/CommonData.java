/*
 * Holds one shared instance that reads app-wide values: the latest common JSON from the app's
 * files directory, the numeric user id, and whether any of three purchase flags is set. Each
 * getInstance call replaces the static context, so later file reads use the context passed by the
 * most recent caller.
 */
package com.telbeza.lonestar.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.AppPreferences;

import org.json.JSONObject;

public class CommonData {

    private static CommonData instance;
    private static Context context;

    public static synchronized CommonData getInstance(Context context) {
        CommonData.context = context;
        if (instance == null) {
            instance = new CommonData();
        }
        return instance;
    }

    /**
     * Returns null when the file can't be read or its text isn't a valid JSON object, because
     * every exception here is caught and dropped.
     */
    public JSONObject getLatestCommon() {
        try {
            String fullPath = context.getFilesDir() + "/" + "Notes" + "/latest_common.json";
            return new JSONObject(FileUtils.readFileToString(context, fullPath));
        } catch (Exception ignored) { }
        return null;
    }

    public int getUserId() {
        String userId = AppPreferences.getUserId();
         // The id "anonymous" maps to 0. Any other value must parse as an int, or
         // NumberFormatException is thrown to the caller.
         return !userId.equals("anonymous") ? Integer.parseInt(userId): 0;
    }

    public Boolean hasAnyEntitlement() {
        Boolean subscriptionStatus = AppPreferences.getSubscriptionStatus();
        Boolean ebooksStatus = AppPreferences.getEbooksStatus();
        Boolean showssStatus = AppPreferences.getShowssStatus();
        return (subscriptionStatus || ebooksStatus || showssStatus);
    }

    public Boolean isPurchased() {
        return hasAnyEntitlement();
    }

    public void showToast(final Context context, final String message) {
        // Posts to the main looper, so this can be called from a background thread; the toast
        // appears once the main thread runs the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
