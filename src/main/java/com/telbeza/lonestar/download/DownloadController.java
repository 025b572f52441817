package com.telbeza.lonestar.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.ConnectivityUtils;
import com.telbeza.lonestar.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the book over HTTP on a worker thread: first the title manifest into
 * &lt;books&gt;/title.json, then, unless it is already unpacked, the zip of the edition the user
 * reads (the entitled edition, else the sample), which it unpacks to &lt;books&gt;/&lt;key&gt;.&lt;edition&gt;/.
 * Each step is broadcast for DownloadReceiver. One download runs per process, whichever screen's
 * controller started it.
 * <p>
 * States, as DownloadEntity keeps them: 1 downloaded, 2 unpacked, 3 unpacking, 4 downloading,
 * 5 interrupted (paused or failed); 0 before anything happened.
 */
public class DownloadController {

    private static final String TAG = "DownloadController";
    public static final String TITLE_URL = "https://cdn.publisher.example/content/title.json";
    private static final String CONTENT_URL = "https://cdn.publisher.example/content/";

    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_EXTRACTING = 3;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_INTERRUPTED = 5;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "book-download");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final AtomicBoolean running = new AtomicBoolean();
    private static volatile int state;

    private final Context context = StandaloneApplication.getAppContext();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Before any download in this process, 2 when a book is unpacked, else 0.
     */
    public int getDownloadState() {
        if (state == 0 && DeviceUtils.isContentAvailable(context)) {
            state = STATE_COMPLETED;
        }
        return state;
    }

    /**
     * True on a metered connection, where the book downloads only once the user agrees.
     */
    public boolean isWifiOnlyMode() {
        return !ConnectivityUtils.isNetworkAllowed();
    }

    /**
     * Does nothing while a download runs.
     */
    public void startDownload() {
        download(false);
    }

    /**
     * Goes on after the bytes already downloaded (a started download does too, when the server
     * answers range requests) and broadcasts RESUMED.
     */
    public void resumeDownload() {
        download(true);
    }

    /**
     * Unpacks the downloaded zips that were not unpacked yet.
     */
    public void extractBook() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final String key = context.getString(R.string.product_key_name);
                File[] zips = new File(BookStorage.getBookDirectory(context)).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(key + ".") && name.endsWith(".zip");
                    }
                });
                try {
                    for (int i = 0; zips != null && i < zips.length; i++) {
                        String name = zips[i].getName();
                        extract(zips[i], name.substring(0, name.length() - 4));
                    }
                } catch (IOException e) {
                    stopped(e);
                } finally {
                    DeviceUtils.setDownloadInProgress(false);
                }
            }
        });
    }

    private void download(final boolean resume) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadBook(resume);
                } catch (IOException | RuntimeException e) {
                    stopped(e);
                } finally {
                    DeviceUtils.setDownloadInProgress(false);
                    running.set(false);
                }
            }
        });
    }

    private void downloadBook(boolean resume) throws IOException {
        File dir = new File(BookStorage.getBookDirectory(context));
        dir.mkdirs();
        File manifest = new File(dir, "title.json");
        try {
            fetch(TITLE_URL, manifest, false);
        } catch (IOException e) {
            // Offline, a manifest downloaded before still serves.
            if (!manifest.exists()) {
                throw e;
            }
            Log.w(TAG, "Keeping the title manifest on disk: " + e);
        }
        String key = context.getString(R.string.product_key_name);
        Title title = new TopicRepository(context).getTitle(key);
        if (title == null) {
            throw new IOException("No title " + key + " in " + TITLE_URL);
        }
        String editionId = CommonData.getInstance(context).hasAnyEntitlement() && AppPreferences.getCurrentEdition() != null
                ? AppPreferences.getCurrentEdition() : title.getSample();
        String bookId = key + "." + editionId;
        boolean unpacked = new File(dir, bookId).isDirectory();
        broadcast(new Intent(DownloadReceiver.ACTION_TITLEMANIFEST_DOWNLOAD)
                .putExtra(DownloadReceiver.EXTRA_IS_ACTION_ZIP, !unpacked));
        if (unpacked) {
            setState(STATE_COMPLETED);
            return;
        }
        File zip = new File(dir, bookId + ".zip");
        if (!zip.exists()) {
            File part = new File(dir, bookId + ".zip.part");
            DeviceUtils.setDownloadInProgress(true);
            setState(STATE_DOWNLOADING);
            if (resume && part.exists()) {
                broadcast(new Intent(DownloadReceiver.ACTION_RESUMED));
            }
            Edition edition = title.getEdition(editionId);
            String url = edition != null && edition.getZipURL() != null ? edition.getZipURL() : CONTENT_URL + bookId + ".zip";
            fetch(url, part, true);
            if (!part.renameTo(zip)) {
                throw new IOException("Cannot rename " + part);
            }
            setState(STATE_DOWNLOADED);
        }
        extract(zip, bookId);
    }

    /**
     * Downloads url into target. With progress, it goes on after target's bytes when the server
     * answers the range request, and broadcasts the percent whenever it changes; without, it
     * replaces target only once the whole file is in.
     */
    private void fetch(String url, File target, boolean progress) throws IOException {
        long offset = progress && target.exists() ? target.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new HttpError("HTTP " + code + " for " + url);
            }
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            long total = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
            int percent = -1;
            if (progress && done == 0) {
                percent = broadcastProgress(0);
            }
            File out = progress ? target : new File(target.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    os.write(buffer, 0, n);
                    done += n;
                    if (progress && total > 0 && (int) (done * 100 / total) != percent) {
                        percent = broadcastProgress((int) (done * 100 / total));
                    }
                }
            }
            if (progress && percent != 100) {
                broadcastProgress(100);
            }
            if (!progress && !out.renameTo(target)) {
                throw new IOException("Cannot rename " + out);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Unpacks into a hidden folder, then moves the book folder into place, so the book shows only
     * once complete. The content server puts the entries under "&lt;bookId&gt;/"; a zip of the
     * folder's content works too. A zip that cannot be unpacked is deleted.
     */
    private void extract(File zip, String bookId) throws IOException {
        DeviceUtils.setDownloadInProgress(true);
        setState(STATE_EXTRACTING);
        broadcast(new Intent(DownloadReceiver.ACTION_ZIP_PROGRESS));
        File dir = zip.getParentFile();
        File unzipped = new File(dir, ".unzip-" + bookId);
        try {
            deleteTree(unzipped);
            unzip(zip, unzipped);
            File root = new File(unzipped, bookId);
            if (!root.isDirectory()) {
                root = unzipped;
            }
            if (!root.renameTo(new File(dir, bookId))) {
                throw new IOException("Cannot move " + root);
            }
        } catch (IOException e) {
            zip.delete();
            throw e;
        } finally {
            deleteTree(unzipped);
        }
        zip.delete();
        setState(STATE_COMPLETED);
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static void unzip(File zip, File target) throws IOException {
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the book: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /**
     * A lost connection while the zip downloads reads as paused (it resumes later); anything else
     * as a failure.
     */
    private void stopped(Exception e) {
        Log.e(TAG, "Download stopped", e);
        boolean paused = state == STATE_DOWNLOADING && !(e instanceof HttpError);
        setState(STATE_INTERRUPTED);
        if (paused) {
            broadcast(new Intent(DownloadReceiver.ACTION_PAUSED));
        } else {
            broadcast(new Intent(DownloadReceiver.ACTION_CANCELLED));
        }
    }

    private int broadcastProgress(int percent) {
        broadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_PROGRESS).putExtra(DownloadReceiver.EXTRA_PROGRESS, percent));
        return percent;
    }

    // Sent from the main thread, as the platform's broadcasts are.
    private void broadcast(final Intent intent) {
        intent.setPackage(context.getPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static void setState(int newState) {
        state = newState;
        DownloadEntity entity = AppPreferences.getDownloadEntity();
        if (entity != null) {
            entity.setState(newState);
            AppPreferences.saveDownloadEntity(entity);
        }
    }

    private static class HttpError extends IOException {
        HttpError(String message) {
            super(message);
        }
    }
}
