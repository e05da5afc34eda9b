package com.ixtafen.ad.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads a URL to a temporary file on a background thread and reports how it went. */
public class FileDownloader {
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_DONE = 2;

    public static class DownloadTask {
        public final String url;
        public final File file;

        DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }
    }

    public static class DownloadInfo {
        public final int status;

        DownloadInfo(int status) {
            this.status = status;
        }
    }

    public interface Callback {
        void onResult(DownloadTask task, DownloadInfo info);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void download(String url, Callback callback) {
        executor.execute(() -> {
            DownloadTask task;
            try {
                task = new DownloadTask(url, File.createTempFile("download", null));
            } catch (Exception e) {
                callback.onResult(new DownloadTask(url, null), new DownloadInfo(STATUS_FAILED));
                return;
            }
            int status = STATUS_FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() == 200) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(task.file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    }
                    status = STATUS_DONE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult(task, new DownloadInfo(status));
        });
    }

    public void stop() {
        executor.shutdownNow();
    }
}
