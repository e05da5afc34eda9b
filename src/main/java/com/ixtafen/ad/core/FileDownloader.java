/*
 * Fetches each URL into a new temporary file on one background thread, handling requests one at a
 * time in the order they were submitted. The callback then gets the request and a DONE or FAILED
 * code on that same thread. stop shuts the executor down and interrupts a running download, and
 * the executor rejects any later download call.
 */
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
    public static final int DONE = 2;
    public static final int FAILED = -1;

    public static class DownloadRequest {
        public final String url;
        public final String filePath;

        DownloadRequest(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }
    }

    public static class DownloadResult {
        /** DONE or FAILED. */
        public final int code;

        DownloadResult(int code) {
            this.code = code;
        }
    }

    public interface DownloadCallback {
        void onResult(DownloadRequest request, DownloadResult result);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void download(String url, DownloadCallback callback) {
        executor.execute(() -> {
            int code = FAILED;
            // path stays null if the temp file could not be created, so the callback can get a
            // request whose filePath is null.
            String path = null;
            try {
                File file = File.createTempFile("download", null);
                path = file.getAbsolutePath();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200, redirects included, leaves the code FAILED without
                // reading the body.
                if (connection.getResponseCode() == 200) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    }
                    code = DONE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on success and on failure alike, because exceptions are caught above.
            callback.onResult(new DownloadRequest(url, path), new DownloadResult(code));
        });
    }

    public void stop() {
        executor.shutdownNow();
    }
}
