/*
 * Opens the store listing for a given package through PlayStoreLauncher, and checks and requests
 * the write-storage permission. Each open method fixes one package name; the permission pair is
 * meant to be used in order, checking before requesting.
 */
package com.telbeza.lonestar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Store pages of the sister apps, and the storage permission the book download asks for.
 */
public class StoreUtils {

    private static void openStorePage(Activity activity, String packageName) {
        // The page is the Play Store details URL for the package id; ACTION_VIEW lets the store
        // app or a browser handle it.
        PlayStoreLauncher.open(activity, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openBuzzStorePage(Activity activity) { openStorePage(activity, "com.telbeza.buzz"); }

    public static void openFlashDriveStorePage(Activity activity) { openStorePage(activity, "com.telbeza.flashdrive"); }

    public static void openSmlStorePage(Activity activity) { openStorePage(activity, "com.telbeza.android.ui"); }

    public static void openStrackStorePage(Activity activity) { openStorePage(activity, "com.telbeza.strack"); }

    public static boolean shouldRequestStoragePermission(Activity activity) {
        // True means the permission is not granted yet, so the caller should go on to
        // requestStoragePermission.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** Request code 1 is the one BaseActivity.onRequestPermissionsResult handles. */
    public static void requestStoragePermission(Activity activity) {
        // The answer arrives asynchronously in the activity's onRequestPermissionsResult, not as a
        // return value here.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
