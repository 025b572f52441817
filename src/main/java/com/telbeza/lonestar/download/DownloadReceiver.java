/*
 * Turns DownloadController's step broadcasts into callbacks: a subclass implements each abstract
 * method and registers for the actions, and onReceive picks one callback by action. The platform's
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE is reused as the signal that the book is unpacked, and
 * intents with no action or an unlisted action are ignored.
 */
package com.telbeza.lonestar.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps DownloadController's broadcasts to callbacks. Register it for the actions below and
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE.
 */
public abstract class DownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_TITLEMANIFEST_DOWNLOAD = "com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD";
    public static final String ACTION_PAUSED = "com.telbeza.lonestar.action.PAUSED";
    public static final String ACTION_RESUMED = "com.telbeza.lonestar.action.RESUMED";
    public static final String ACTION_CANCELLED = "com.telbeza.lonestar.action.CANCELLED";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.telbeza.lonestar.action.DOWNLOAD_PROGRESS";
    public static final String ACTION_ZIP_PROGRESS = "com.telbeza.lonestar.action.ZIP_PROGRESS";
    /** int percent of DOWNLOAD_PROGRESS; 0 is sent once when a download starts. */
    public static final String EXTRA_PROGRESS = "progress";
    /** boolean of TITLEMANIFEST_DOWNLOAD: the book zip is downloaded next. */
    public static final String EXTRA_IS_ACTION_ZIP = "is_action_zip";

    public abstract void onTitleManifestDownloaded(boolean isActionZip);

    public abstract void onDownloadStarted();

    public abstract void onDownloadProgress(int progress);

    public abstract void onDownloadPaused();

    public abstract void onDownloadResumed();

    public abstract void onDownloadCancelled();

    public abstract void onUnzipStarted();

    public abstract void onDownloadCompleted();

    /**
     * CANCELLED: the download failed (a lost connection reads as PAUSED).
     */
    public abstract void onDownloadFailed();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Switching on a null String would throw, so intents without an action stop here.
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_TITLEMANIFEST_DOWNLOAD:
                // A missing extra reads as false, as if no zip download follows.
                onTitleManifestDownloaded(intent.getBooleanExtra(EXTRA_IS_ACTION_ZIP, false));
                break;
            case ACTION_DOWNLOAD_PROGRESS:
                int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                // Every 0 percent, including a missing extra, fires onDownloadStarted before the
                // progress callback. The controller sends 0 when a zip download starts from the
                // first byte, and a resumed download can also compute 0, e.g. 1 byte done of 10
                // MB.
                if (progress == 0) {
                    onDownloadStarted();
                }
                onDownloadProgress(progress);
                break;
            case ACTION_PAUSED:
                onDownloadPaused();
                break;
            case ACTION_RESUMED:
                onDownloadResumed();
                break;
            case ACTION_CANCELLED:
                onDownloadFailed();
                break;
            case ACTION_ZIP_PROGRESS:
                // Sent once before unpacking, with no percent.
                onUnzipStarted();
                break;
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // Sent after the book folder is in place and the zip is deleted.
                onDownloadCompleted();
                break;
        }
    }
}
