// Stand-in for PRDownloader: one download into dirPath/fileName on a background thread (via a .temp file).
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger ids = new AtomicInteger();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final DownloadRequestBuilder builder;
    private final int downloadId = ids.incrementAndGet();

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public int start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Error error = download();
            main.post(() -> {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            });
        });
        return downloadId;
    }

    private Error download() {
        File dir = new File(builder.dirPath);
        dir.mkdirs();
        File temp = new File(dir, builder.fileName + ".temp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(builder.url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Error(code);
            }
            // Opening the temp file truncates it, so each start downloads from byte zero, where
            // PRDownloader can resume a partial download.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            File target = new File(dir, builder.fileName);
            if (!temp.renameTo(target)) {
                return new Error(code);
            }
            return null;
        } catch (IOException e) {
            temp.delete();
            return new Error(0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
