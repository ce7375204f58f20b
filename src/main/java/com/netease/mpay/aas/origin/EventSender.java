package com.netease.mpay.aas.origin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.BaseResponse;
import com.netease.mpay.aas.origin.net.RealnameQueryResponse;
import com.netease.mpay.aas.origin.net.TimingResponse;
import com.netease.mpay.aas.origin.net.UploadResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts events as JSON to the session's main host, one at a time on a worker thread. Results come back on the main thread. A failed
 * connection is reported as code 400 with no message; clear() drops the results of everything
 * sent before it.
 */
public class EventSender {
    private static final EventSender INSTANCE = new EventSender();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "aas-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    public interface Callback {
        void onFinish(GameEvent event, UploadResult result);

        boolean onFailure(GameEvent event, int code, String message, int status);
    }

    /**
     * A Callback that receives the parsed reply.
     */
    public interface SendCallback extends Callback {
        void onSuccess(GameEvent event, BaseResponse response);

        boolean onError(GameEvent event, int code, String message, int status);

        @Override
        default void onFinish(GameEvent event, UploadResult result) {
            onSuccess(event, result == null ? null : result.response);
        }

        @Override
        default boolean onFailure(GameEvent event, int code, String message, int status) {
            return onError(event, code, message, status);
        }
    }

    public static EventSender getInstance() {
        return INSTANCE;
    }

    public void send(final GameEvent event, final Callback callback) {
        final int sentIn = generation;
        final AasSession session = AntiAddiction.getInstance().getConfig();
        final String gameId = AntiAddiction.getInstance().getGameId();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = post(session.getMainHost(), gameId, event);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sentIn != generation || callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onFailure(event, 400, null, -1);
                        } else if (result.optInt("code") != 0) {
                            callback.onFailure(event, result.optInt("code"), result.optString("message", null),
                                    result.optInt("status"));
                        } else {
                            callback.onFinish(event, new UploadResult(parse(event.type, result)));
                        }
                    }
                });
            }
        });
    }

    public void clear() {
        generation++;
    }

    private static BaseResponse parse(EventType type, JSONObject json) {
        if (type == EventType.QUERY || type == EventType.CHECK_QUERY) {
            return new RealnameQueryResponse(json);
        }
        return new TimingResponse(json);
    }

    private static JSONObject post(String host, String gameId, GameEvent event) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = event.toJsonObject();
            body.put("game_id", gameId);
            conn = (HttpURLConnection) new URL(host + "/api/aas/" + event.type.path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream is = in) {
                byte[] chunk = new byte[4096];
                for (int n; (n = is.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            return new JSONObject(buf.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger2.log("aas send failed: " + e, event);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
