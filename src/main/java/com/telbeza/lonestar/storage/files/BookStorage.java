/*
 * Builds the app-private paths for book content and per-book notes, all rooted at the books folder
 * that getBookDirectory makes whenever it is called. Every other getter and creator forwards to
 * getBookDirectory or to getNotesDirectory, so changing either of those moves all paths built
 * here.
 */
package com.telbeza.lonestar.storage.files;

import android.content.Context;

import java.io.File;

/**
 * Books live in <files>/books (created on first use); each book unpacks to
 * <files>/books/<product key>.<edition>/. Text and audio notes share <files>/books/<uuid>/Notes.
 */
public class BookStorage {

    /**
     * The mkdirs result is ignored: an existing folder returns false, and the path is returned
     * either way, so callers get the same string on every call.
     */
    public static String getBookDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "books");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getStoragePath(Context context) {
        return getBookDirectory(context);
    }

    public static String getStorageDirectory(Context context) {
        // Same folder with a trailing separator, so callers can append a file name directly.
        return getBookDirectory(context) + File.separator;
    }

    public static String getContentDirectory(Context context, String productId, Boolean purchased) {
        return getBookDirectory(context);
    }

    public static String getNotesDirectory(Context context, String productUUID) {
        // For example, UUID "u1" gives "<files>/books/u1/Notes"; nothing here creates that folder.
        return getBookDirectory(context) + File.separator + productUUID + File.separator + "Notes";
    }

    public static String getBookFolder(Context context, String productUUID) {
        return getNotesDirectory(context, productUUID);
    }

    public static void createNotesDirectory(Context context, String productUUID) {
        // mkdirs also creates the missing "<uuid>" parent folder.
        new File(getNotesDirectory(context, productUUID)).mkdirs();
    }

    public static void createBookFolder(Context context, String productUUID) {
        createNotesDirectory(context, productUUID);
    }
}
