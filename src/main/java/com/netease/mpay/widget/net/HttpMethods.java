package com.netease.mpay.widget.net;

import android.content.Context;

import com.netease.mpay.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    private final HttpDnsConnection connection = new HttpDnsConnection();

    public static HttpMethods getInstance() {
        return instance;
    }

    /** Starts HTTP DNS for the game; every request then goes through the one HttpDnsConnection. */
    public void init(Context context, String gameId) {
        connection.context = context.getApplicationContext();
        connection.init(gameId);
    }

    /** Fetches the request on the calling thread. */
    public HttpClientBase.Response fetch(HttpRequest request) throws IOException {
        return connection.fetch(request);
    }

    public void execute(final HttpRequest request) throws HttpException {
        try {
            new URL(request.prepare().url);
        } catch (IOException e) {
            throw new HttpException(e);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(HttpRequest request) {
        HttpCallback callback = request.listenerConfig != null ? request.listenerConfig.listener : null;
        int status;
        String body;
        try {
            HttpClientBase.Response response = connection.fetch(request);
            status = response.statusCode;
            body = response.inputStream == null ? "" : readAll(response.inputStream);
        } catch (IOException e) {
            Logger2.logError(e);
            if (callback != null) {
                callback.onError();
            }
            return;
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
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
