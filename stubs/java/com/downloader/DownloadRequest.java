// Stand-in for PRDownloader's com.downloader.request.DownloadRequest (the library cannot be had here).
// Downloads url into dirPath/fileName over HttpURLConnection on a thread of its own; a resume goes on from the
// bytes already written (HTTP Range). Every callback is posted to the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest implements Runnable {
    private static final AtomicInteger lastId = new AtomicInteger();
    private final String url, dirPath, fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    volatile Status status = Status.UNKNOWN;
    // The thread now downloading; a paused, cancelled or superseded thread stops at its next write.
    private Thread worker;
    private long downloaded;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids here come from a counter, so the same url, folder and file name get a new id on each
        // start; the library derives the id from those three values.
        int id = lastId.incrementAndGet();
        PRDownloader.requests.put(id, this);
        begin();
        return id;
    }

    synchronized void begin() {
        status = Status.RUNNING;
        worker = new Thread(this);
        worker.start();
        post(() -> { if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume(); });
    }

    synchronized void pause() {
        if (status != Status.RUNNING) return;
        status = Status.PAUSED;
        worker = null;
        post(() -> { if (onPauseListener != null) onPauseListener.onPause(); });
    }

    synchronized void cancel() {
        if (status != Status.RUNNING && status != Status.PAUSED) return;
        status = Status.CANCELLED;
        worker = null;
        new File(dirPath, fileName).delete();
        post(() -> { if (onCancelListener != null) onCancelListener.onCancel(); });
    }

    @Override
    public void run() {
        Thread me = Thread.currentThread();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long done = downloaded;
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            if (code != HttpURLConnection.HTTP_PARTIAL) done = 0;
            long total = done + connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dirPath, fileName), done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    synchronized (this) {
                        if (worker != me) return;
                        out.write(buffer, 0, n);
                        downloaded = done += n;
                    }
                    Progress progress = new Progress(done, total);
                    post(() -> { if (onProgressListener != null) onProgressListener.onProgress(progress); });
                }
            }
            synchronized (this) {
                if (worker != me) return;
                status = Status.COMPLETED;
            }
            post(() -> onDownloadListener.onDownloadComplete());
        } catch (Exception e) {
            synchronized (this) {
                if (worker != me) return;
                status = Status.FAILED;
            }
            post(() -> onDownloadListener.onError(new Error(e)));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
