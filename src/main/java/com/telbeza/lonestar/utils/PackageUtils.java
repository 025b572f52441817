/*
 * Caches the set of installed package names, so that install checks after the first one need no
 * package-manager query.
 */
package com.telbeza.lonestar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers from the list of installed packages taken at the last refresh.
 */
public class PackageUtils {

    /**
     * Null until the first refresh; replaced whole on each refresh, never edited in place.
     */
    private static Set<String> installedPackages;

    public static void refreshInstalledApps(Context context) {
        Set<String> packages = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            packages.add(info.packageName);
        installedPackages = packages;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Loads the set once on first use; apps installed or removed later show up only after
        // refreshInstalledApps is called again.
        if (installedPackages == null)
            refreshInstalledApps(context);
        return installedPackages.contains(packageName);
    }
}
