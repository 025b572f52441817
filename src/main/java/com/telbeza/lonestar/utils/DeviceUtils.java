/*
 * Reads device and network facts, tracks a process-wide download flag, and keeps the history and
 * favourites lists. Both lists follow one path: the JSON text comes from AppPreferences, without()
 * parses it and drops entries with a given title, then the list is re-serialized and written back.
 * This keeps at most one entry per title, newest first. The remaining helpers tint menu icons and
 * start ACTION_VIEW activities for URLs and local media.
 */
package com.telbeza.lonestar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.storage.files.BookStorage;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public class DeviceUtils {

    /**
     * One Gson instance handles both the history and the favourites JSON.
     */
    private static final Gson gson = new Gson();

    /** Set by the download controller while a book download or extraction runs. */
    private static volatile boolean downloadInProgress;

    public static String getSecureAndroidId(Context context) {
        // Returns the system's Settings.Secure.ANDROID_ID string; the device id and device code
        // getters return this same value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return getSecureAndroidId(context);
    }

    public static String getDeviceCode(Context context) {
        return getSecureAndroidId(context);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without Wi-Fi, hence the null check before
        // isConnected.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static boolean isDownloadInProgress() {
        // The field is volatile, so a flag set on a download thread is seen by readers on other
        // threads.
        return downloadInProgress;
    }

    public static void setDownloadInProgress(boolean inProgress) {
        downloadInProgress = inProgress;
    }

    /** True when a book folder "<product key>.<edition>" is unpacked in the book directory. */
    public static boolean isContentAvailable(Context context) {
        // Example: with product key "pcg", a folder "pcg.sample" matches, while a folder "pcg" or
        // "pcgx.1" does not.
        String prefix = context.getString(R.string.product_key_name) + ".";
        // getBookDirectory creates the folder first; listFiles can still return null if the folder
        // cannot be read, and that case counts as no content.
        File[] files = new File(BookStorage.getBookDirectory(context)).listFiles();
        if (files != null)
            for (File file : files)
                if (file.isDirectory() && file.getName().startsWith(prefix)) return true;
        return false;
    }

    // History and favourites: newest first, one entry per topic title

    private static ArrayList<HistoryItem> without(String json, String title) {
        // Wrapped in a new ArrayList because the Arrays.asList view cannot shrink; Objects.equals
        // lets a null title match entries whose title is null.
        ArrayList<HistoryItem> items = new ArrayList<>(Arrays.asList(gson.fromJson(json, HistoryItem[].class)));
        for (Iterator<HistoryItem> it = items.iterator(); it.hasNext(); )
            if (Objects.equals(title, it.next().getTitle())) it.remove();
        return items;
    }

    public static HistoryItem[] getHistoryItems() {
        return gson.fromJson(AppPreferences.getHistory(), HistoryItem[].class);
    }

    public static void addHistory(HistoryItem item) {
        // Removing the old copy before inserting at index 0 moves a revisited topic to the front:
        // [B, A] plus A becomes [A, B]. The list has no size cap.
        ArrayList<HistoryItem> items = without(AppPreferences.getHistory(), item.getTitle());
        items.add(0, item);
        AppPreferences.setHistory(gson.toJson(items));
    }

    public static HistoryItem[] getFavouriteItems() {
        return gson.fromJson(AppPreferences.getFavourites(), HistoryItem[].class);
    }

    public static boolean isFavourite(String title) {
        // True when dropping the title shortened the list, that is when at least one favourite has
        // that title; the stored JSON is parsed twice.
        return without(AppPreferences.getFavourites(), title).size() < getFavouriteItems().length;
    }

    public static void addFavourite(HistoryItem item) {
        ArrayList<HistoryItem> items = without(AppPreferences.getFavourites(), item.getTitle());
        items.add(0, item);
        AppPreferences.setFavourites(gson.toJson(items));
    }

    public static void removeFavourite(HistoryItem item) {
        // Removal matches on title only, so any stored favourite with the same title is removed.
        AppPreferences.setFavourites(gson.toJson(without(AppPreferences.getFavourites(), item.getTitle())));
    }

    public static void tintMenuIcon(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate() gives this item its own drawable state, so the tint does not carry over to
            // other places that share the same icon resource.
            icon = icon.mutate();
            icon.setTint(ContextCompat.getColor(context, colorRes));
            item.setIcon(icon);
        }
    }

    public static void openExternalUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The MIME type guessed from the file name, for example "video/mp4", or the wildcard type. */
    public static String getMediaType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "*/*";
    }

    public static void openMedia(String path, Activity activity, String mediaType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), mediaType);
        // startActivity throws ActivityNotFoundException when no installed app handles the URI and
        // type.
        activity.startActivity(intent);
    }
}
