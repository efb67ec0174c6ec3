/*
 * Drives one task's download through start, stop and delete on the caller's thread and a
 * DownloadRunnable on the shared executor. Each start raises currentRun and hands that number to
 * its runnable; stop, delete and a later start make older runs fail isCurrent, so only the latest
 * run acts on the task. runLock keeps runs on the file one at a time, and DB_LOCK orders database
 * writes across tasks and is where deleted is set. A run ends in complete, pauseBySelf, a saved
 * pause, or removal of the partial file.
 */
package videodownload.player.free.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import videodownload.player.free.MyApp;
import videodownload.player.free.download.database.DownloadDbManager;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.SQLDownLoadInfo;

/**
 * One download task. It fetches its url over HTTP on the manager's executor into its file path,
 * continuing from the saved size with a Range request, and keeps its progress in the download
 * database.
 * <p>
 * Listeners hear: onTaskStart(info) when started, onTaskStart(info, true) with new progress while
 * running, onTaskPause(info) when stopped through stop, onTaskPause(info, true) when it stopped by
 * itself (a network or file error, or Wi-Fi only without Wi-Fi), and onTaskComplete(info). Progress,
 * self-stops and completion are told from the download thread.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    /**
     * Every task writes through its own DownloadDbManager; this lock keeps their writes apart.
     */
    private static final Object DB_LOCK = new Object();
    /**
     * Minimum gap in milliseconds between progress saves and listener updates in the read loop; on
     * a fast link many 8 KB reads fall inside one gap.
     */
    private static final long NOTIFY_INTERVAL = 500;

    private Context context;
    private SQLDownLoadInfo downloadInfo;
    private ThreadPoolExecutor executor;
    private String userId;
    private boolean wifiOnly;
    private DownloadDbManager dbManager;
    /**
     * ConcurrentHashMap lets listeners be added or removed on the UI thread while the download
     * thread iterates them for progress.
     */
    private Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    private DownloadCountListener countListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile so the download thread sees a stop or delete at its next loop check without taking
     * this object's lock.
     */
    private volatile boolean downloading = false;
    private volatile boolean deleted = false;
    /**
     * Raised by each start and by delete. A queued or running download whose number is no longer
     * current ends at its next step.
     */
    private volatile int currentRun = 0;
    /**
     * Held for a whole run, so a restarted run waits until the one before has closed the file.
     */
    private final Object runLock = new Object();

    /**
     * Told on the main thread, after the completed file has been recorded.
     */
    public interface DownloadCountListener {
        void onTaskSuccess(String taskId);
    }

    /**
     * @param isNew true for a task just added, which is saved to the database at once; false for
     *              one recovered from it
     */
    public Downloader(Context context, SQLDownLoadInfo info, ThreadPoolExecutor executor, String userId, boolean wifiOnly, boolean isNew) {
        this.context = context;
        this.downloadInfo = info;
        this.executor = executor;
        this.userId = userId;
        this.wifiOnly = wifiOnly;
        this.dbManager = new DownloadDbManager(context);
        if (isNew) {
            saveProgress();
        }
    }

    public String getTaskID() {
        return downloadInfo.getTaskID();
    }

    public SQLDownLoadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setDownloadCountListener(DownloadCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Sets the listener kept under key; null removes it.
     */
    public void setListener(String key, DownloadListener listener) {
        if (listener == null) {
            listeners.remove(key);
        } else {
            listeners.put(key, listener);
        }
    }

    /**
     * Queues the download on the executor. Does nothing while the task is already downloading.
     */
    public void start() {
        int run;
        synchronized (this) {
            // deleted blocks any restart after delete; downloading blocks a second run while one
            // is queued or running.
            if (downloading || deleted) {
                return;
            }
            downloading = true;
            // The run number is taken under the same lock as the flag, so two racing starts cannot
            // both get a run.
            run = ++currentRun;
        }
        try {
            executor.execute(new DownloadRunnable(run));
        } catch (RejectedExecutionException e) {
            // A refused task clears the flag so a later start can try again, and no listener hears
            // of a start.
            downloading = false;
            Log.e(TAG, "start: rejected " + getTaskID());
            return;
        }
        // Listeners hear the start on the calling thread after the run is queued; the run itself
        // may already be under way.
        for (DownloadListener listener : listeners.values()) {
            listener.onTaskStart(downloadInfo);
        }
    }

    /**
     * Pauses the task. The running download stops at its next read and saves its progress.
     */
    public void stop() {
        synchronized (this) {
            if (!downloading) {
                return;
            }
            // The run is not told directly: clearing downloading makes isCurrent false, the read
            // loop exits at its next check, and the run then saves its progress.
            downloading = false;
        }
        for (DownloadListener listener : listeners.values()) {
            listener.onTaskPause(downloadInfo);
        }
    }

    /**
     * Stops the task for good and removes its database row and its partial file.
     */
    public void delete() {
        synchronized (this) {
            downloading = false;
            // Raising currentRun as well as clearing downloading ends a queued run before it opens
            // anything.
            currentRun++;
        }
        // deleted is set and the row removed inside DB_LOCK, so a saveProgress already waiting on
        // that lock sees deleted and writes nothing afterwards.
        synchronized (DB_LOCK) {
            deleted = true;
            dbManager.deleteDownLoadInfo(userId, getTaskID());
        }
        // Removed without runLock, so a running download may still be writing; that run sees
        // deleted after closing its file and removes it again.
        deletePartialFile();
    }

    private void deletePartialFile() {
        File file = new File(downloadInfo.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean isCurrent(int run) {
        // A run may act only while the task is downloading, not deleted, and still the latest
        // start: run 3 fails once a stop and a new start have made currentRun 4.
        return downloading && !deleted && run == currentRun;
    }

    private void saveProgress() {
        synchronized (DB_LOCK) {
            if (!deleted) {
                dbManager.saveDownLoadInfo(downloadInfo);
            }
        }
    }

    private void notifyProgress() {
        for (DownloadListener listener : listeners.values()) {
            // The true flag marks progress, which DownloadObserver treats as a row update only.
            listener.onTaskStart(downloadInfo, true);
        }
    }

    /**
     * Ends a run that could not go on and tells the listeners, unless the task was stopped or
     * restarted meanwhile.
     */
    private void pauseBySelf(int run) {
        synchronized (this) {
            // A run already superseded by stop, delete or a new start returns quietly, since stop
            // has told the listeners of its own pause.
            if (!isCurrent(run)) {
                return;
            }
            downloading = false;
        }
        // Saved before the listeners are told, so one that reads the database sees the size
        // reached.
        saveProgress();
        for (DownloadListener listener : listeners.values()) {
            listener.onTaskPause(downloadInfo, true);
        }
    }

    /**
     * Moves the finished file from the download database to the completed videos, then tells the
     * count listener and the task listeners on the main thread.
     */
    private void complete(int run) {
        synchronized (this) {
            if (!isCurrent(run)) {
                return;
            }
            downloading = false;
        }
        // Without a Content-Length the total stays 0 for the whole run, so the bytes written
        // become the recorded size: 0 with 7340032 downloaded gives 7340032.
        if (downloadInfo.getFileSize() <= 0) {
            downloadInfo.setFileSize(downloadInfo.getDownloadSize());
        }
        synchronized (DB_LOCK) {
            // Checked again under DB_LOCK because a delete can land between the isCurrent check
            // above and here; a deleted task is never recorded as completed.
            if (deleted) {
                return;
            }
            // Removing the row and adding the completed entry under one lock keeps another
            // Downloader's database write from falling between them.
            dbManager.deleteDownLoadInfo(userId, getTaskID());
            // Completed entries are keyed by the full path, which the Completed tab opens and checks.
            new CompletedVideos(context).addVideo(context, downloadInfo.getFilePath(),
                    String.valueOf(downloadInfo.getFileSize()), downloadInfo.getDomain(), downloadInfo.getUrl());
        }
        // Posted to the main thread as the count listener's contract says; the task listeners hear
        // completion there too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countListener != null) {
                    countListener.onTaskSuccess(getTaskID());
                }
                for (DownloadListener listener : listeners.values()) {
                    listener.onTaskComplete(downloadInfo);
                }
            }
        });
    }

    private static long contentLength(HttpURLConnection connection) {
        // Returns -1 for a missing, empty or non-numeric header, so callers can tell an unknown
        // length from 0.
        String length = connection.getHeaderField("Content-Length");
        if (TextUtils.isEmpty(length)) {
            return -1;
        }
        try {
            return Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void download(int run) {
        synchronized (runLock) {
            // Checked after the lock is taken, so a run that waited behind an older one and was
            // superseded meanwhile does nothing.
            if (!isCurrent(run)) {
                return;
            }
            // Wi-Fi only holds when the manager asked for it and the user chose it in settings.
            if (wifiOnly && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("onlywifi", false)
                    && !MyApp.getInstance().isOnWifi()) {
                // pauseBySelf clears downloading, so listeners hear onTaskPause(info, true) and no
                // connection is made.
                pauseBySelf(run);
                return;
            }
            File file = new File(downloadInfo.getFilePath());
            HttpURLConnection connection = null;
            InputStream input = null;
            RandomAccessFile output = null;
            boolean finished = false;
            boolean failed = false;
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Resumes from the saved size, or from the file's length if less reached the disk.
                long start = Math.min(downloadInfo.getDownloadSize(), file.exists() ? file.length() : 0);
                connection = (HttpURLConnection) new URL(downloadInfo.getUrl()).openConnection();
                // 15 s to connect and 30 s between bytes; a timeout is an IOException, so the task
                // pauses itself.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (!TextUtils.isEmpty(downloadInfo.getDomain())) {
                    connection.setRequestProperty("Referer", downloadInfo.getDomain());
                }
                if (start > 0) {
                    // Asks for everything from the first missing byte: start 1048576 sends
                    // bytes=1048576-.
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = connection.getResponseCode();
                long total;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    long length = contentLength(connection);
                    // In a 206 reply Content-Length counts only the remaining bytes, so the total
                    // is start plus it: 1048576 and 3145728 give 4194304. Without the header the
                    // earlier total is kept.
                    total = length >= 0 ? start + length : downloadInfo.getFileSize();
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // The server sends the whole file, so the download begins again.
                    start = 0;
                    long length = contentLength(connection);
                    // An unknown length becomes total 0, which later skips the short-read check
                    // and lets complete take the written size.
                    total = length >= 0 ? length : 0;
                } else if (code == 416 && start > 0 && start == downloadInfo.getFileSize()) {
                    // Nothing left to fetch: the file was whole when the task stopped.
                    total = start;
                } else {
                    // Any other status, including 416 when start differs from the known size, ends
                    // the run as a failure and a self-pause.
                    throw new IOException("HTTP " + code);
                }
                // The response can take seconds; a stop or delete during it ends the run here
                // before the file is touched.
                if (!isCurrent(run)) {
                    return;
                }
                output = new RandomAccessFile(file, "rw");
                // setLength(start) cuts off bytes past the resume point, so a 1100000-byte file
                // resumed at 1048576 is truncated and new bytes follow on exactly; after a 200
                // reply start is 0 and the file is emptied.
                output.setLength(start);
                output.seek(start);
                // After a 200 reply this resets progress to 0 before the first save.
                downloadInfo.setDownloadSize(start);
                downloadInfo.setFileSize(total);
                saveProgress();
                notifyProgress();
                // A 416 reply has no body to read; the run goes straight to the completion check
                // with the size equal to the total.
                if (code != 416) {
                    input = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    long lastNotify = System.currentTimeMillis();
                    int read;
                    // isCurrent is tested before every read, so a stop or delete ends the loop
                    // after at most one more 8192-byte read or the 30 s read timeout.
                    while (isCurrent(run) && (read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        downloadInfo.setDownloadSize(downloadInfo.getDownloadSize() + read);
                        long now = System.currentTimeMillis();
                        // Bytes read between throttled saves live only in memory until the next
                        // save or the save after the loop.
                        if (now - lastNotify >= NOTIFY_INTERVAL) {
                            lastNotify = now;
                            saveProgress();
                            notifyProgress();
                        }
                    }
                }
                // A stopped or superseded run skips this and is never marked finished, even if the
                // stream had ended.
                if (isCurrent(run)) {
                    // A stream that ends early counts as a failure: 3000000 of 4194304 bytes
                    // throws, and the task pauses itself keeping its progress for a later Range
                    // resume.
                    if (total > 0 && downloadInfo.getDownloadSize() < total) {
                        throw new IOException("connection closed at " + downloadInfo.getDownloadSize() + " of " + total);
                    }
                    finished = true;
                }
            } catch (IOException e) {
                Log.e(TAG, "download " + getTaskID() + ": " + e);
                failed = true;
            } finally {
                // Streams are closed before the outcome is acted on, so complete, or a restart
                // waiting on runLock, finds the file closed.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close: " + e);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // deleted wins over every other outcome: delete may have removed the file while this
            // run still wrote to it, so it is removed again after closing.
            if (deleted) {
                deletePartialFile();
            } else if (finished) {
                complete(run);
            } else {
                // A stopped or failed run saves its size so the next start resumes from it; only
                // failures are reported as a self-pause, since stop has already told the
                // listeners.
                saveProgress();
                if (failed) {
                    pauseBySelf(run);
                }
            }
        }
    }

    /**
     * Carries the run number given by start, so download checks its own run against currentRun.
     */
    private class DownloadRunnable implements Runnable {
        private final int run;

        DownloadRunnable(int run) {
            this.run = run;
        }

        @Override
        public void run() {
            download(run);
        }
    }
}
