package com.netease.mpay.widget.net;

import com.netease.mpay.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HttpRequests one after another on a background thread and reports each outcome to the
 * request's callback, on that thread.
 */
public class HttpMethods {
    public interface HttpCallback {
        /** True once the caller holds its final result; no onFinish follows then. */
        boolean hasResult();

        void onResponse(int statusCode, String body);

        /** After a response that gave the caller no result yet. */
        void onFinish();

        /** The server could not be reached or the reply could not be read. */
        void onError();
    }

    /** A match UrlPatterns may find for a request. */
    public static class MatchResult {
    }

    public static class MethodCodes {
        /** 0 for GET, 1 for POST, -1 for any other method. */
        public int toCode(String method) {
            if ("GET".equalsIgnoreCase(method)) {
                return 0;
            }
            return "POST".equalsIgnoreCase(method) ? 1 : -1;
        }
    }

    public static final MethodCodes methodCodes = new MethodCodes();

    private static final HttpMethods instance = new HttpMethods();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static HttpMethods getInstance() {
        return instance;
    }

    public void execute(final HttpRequest request) throws HttpException {
        final HttpRequest.PreparedRequest prepared;
        final URL url;
        try {
            prepared = request.prepare();
            url = new URL(prepared.url);
        } catch (IOException e) {
            throw new HttpException(e);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                send(request, prepared, url);
            }
        });
    }

    private void send(HttpRequest request, HttpRequest.PreparedRequest prepared, URL url) {
        HttpCallback callback = request.listenerConfig != null ? request.listenerConfig.listener : null;
        HttpURLConnection connection = null;
        int status;
        String body;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
            if (request.headers != null) {
                for (Object o : request.headers.entrySet()) {
                    Map.Entry header = (Map.Entry) o;
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            if (prepared.postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(prepared.postData);
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            Logger2.logError(e);
            if (callback != null) {
                callback.onError();
            }
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (callback != null) {
            callback.onResponse(status, body);
            if (!callback.hasResult()) {
                callback.onFinish();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
