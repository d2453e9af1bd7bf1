package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.Logger;
import app.async.TaskExecutorFactory;
import app.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Downloads a URL into dir/fileName on a background thread. The bytes go to a ".tmp" file first,
 * which is renamed only when complete, so a broken download never leaves a partial file under the
 * final name. Every listener call runs on the main thread.
 */
public class FileDownloader {
    public static final String TAG = FileDownloader.class.getSimpleName();

    public static final int CONNECT_TIMEOUT = 15 * 1000;
    public static final int READ_TIMEOUT = 30 * 1000;
    /** Progress is reported at most once per this many bytes, and at the end. */
    public static final long PROGRESS_STEP = 64 * 1024;

    public static ExecutorService executor = TaskExecutorFactory.newBuilder().name("download").build();

    /** 下载回调；每个方法默认什么都不做，调用方只覆盖需要的 */
    public abstract static class DownloadListener {
        public void onStart(String url) {
        }

        public void onSuccess(File file) {
        }

        /** total is -1 when the server does not tell the length. */
        public void onProgress(long current, long total) {
        }

        public void onFailure(String err) {
        }
    }

    public static void startDownload(Context context, String url, String dir, String fileName, DownloadListener listener) {
        new FileDownloader().download(context, url, dir, fileName, listener);
    }

    public void download(Context context, final String url, final String dir, final String fileName, final DownloadListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(url);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, dir, fileName, handler, listener);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    Logger.warn(TAG, "download %s failed: %s", url, e.getMessage());
                    final String err = e.getMessage() == null ? e.toString() : e.getMessage();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(err);
                        }
                    });
                }
            }
        });
    }

    private File fetch(String url, String dir, String fileName, Handler handler, final DownloadListener listener) throws Exception {
        File parent = new File(dir);
        if (!FileUtils.ensureDirectory(parent)) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(parent, fileName);
        File temp = new File(parent, fileName + ".tmp");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            final long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long current = 0;
            long reported = 0;
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    current += len;
                    if (current - reported >= PROGRESS_STEP) {
                        reported = current;
                        postProgress(handler, listener, current, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && current != total) {
                temp.delete();
                throw new IOException("incomplete download: " + current + "/" + total);
            }
            postProgress(handler, listener, current, total);
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target.getPath());
            }
            return target;
        } finally {
            conn.disconnect();
        }
    }

    private static void postProgress(Handler handler, final DownloadListener listener, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current, total);
            }
        });
    }
}
