package com.telbeza.lonestar.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * Connection checks on the application context. The static isOnline also serves calls made
 * through an instance.
 */
public class ConnectivityUtils {

    public ConnectivityUtils(Context context) {
    }

    /** False on a metered connection, where the user is asked before data is used. */
    public static boolean isNetworkAllowed() {
        Context context = StandaloneApplication.getAppContext();
        return !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).isActiveNetworkMetered();
    }

    public static boolean isInternetAvailable() {
        return NetworkUtils.isNetworkAvailable(StandaloneApplication.getAppContext());
    }

    public static boolean isAvailable() { return isInternetAvailable(); }

    public static boolean isConnected() { return isInternetAvailable(); }

    public static boolean isOnline() { return isInternetAvailable(); }
}
