package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP requests one after another on a background thread and hands each reply to its
 * callback on that thread.
 */
public final class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final int TIMEOUT_MS = 10000;
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "unisdk-http-queue");
        t.setDaemon(true);
        return t;
    });

    private HTTPQueue() {
    }

    public static final class QueueItem {
        public final String method;
        public final String url;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final HTTPCallback callback;

        public QueueItem(String method, String url, String body, HTTPCallback callback) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.callback = callback;
        }
    }

    public static void addItem(final QueueItem item) {
        QUEUE.execute(() -> {
            for (int round = 0; round < 2; round++) {
                String[] reply = send(item.method, item.url, item.headers, item.body);
                if (item.callback == null || !item.callback.processResult(reply[0], reply[1])) {
                    return;
                }
            }
        });
    }

    /** Fetches url with GET and hands the body (null on failure) to the callback. */
    public static void wget(final String url, final WgetDoneCallback callback) {
        QUEUE.execute(() -> {
            String[] reply = send("GET", url, null, null);
            callback.ProcessResult(reply[1] == null ? reply[0] : null);
        });
    }

    /** {body, error}: error is null for HTTP 2xx. */
    static String[] send(String method, String url, Map<String, String> headers, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String res = in == null ? null : read(in);
            return new String[]{res, code / 100 == 2 ? null : "HTTP " + code};
        } catch (IOException | RuntimeException e) {
            UniSdkUtils.e(TAG, method + " " + url + ": " + e);
            return new String[]{null, String.valueOf(e)};
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = is.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }
}
