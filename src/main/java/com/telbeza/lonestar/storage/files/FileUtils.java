package com.telbeza.lonestar.storage.files;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Paths may carry a "file://" prefix; it is dropped before the file is looked up.
 */
public class FileUtils {

    private static File file(String path) {
        return new File(path.replace("file://", ""));
    }

    public static String readFile(Context context, String path) throws IOException {
        File file = file(path);
        // The buffer is sized from the file's length up front, and readFully fills it, throwing
        // EOFException if the file ends sooner.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }

    public static String readFileAsString(Context context, String path) throws IOException {
        return readFile(context, path);
    }

    public static String readFileToString(Context context, String path) throws IOException {
        return readFile(context, path);
    }

    public static boolean exists(String path) {
        return file(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static void deleteFile(String path) {
        // File.delete reports failure only through its return value, which is not checked, so a
        // missing file passes silently.
        file(path).delete();
    }
}
