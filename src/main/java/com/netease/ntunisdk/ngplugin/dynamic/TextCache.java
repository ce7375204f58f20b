package com.netease.ntunisdk.ngplugin.dynamic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The dynamic texts in use: resource entry name to text, fetched from a handler's URLs. Each URL
 * answers a JSON object of names and texts; the merged map replaces textHashMap as a whole.
 */
public class TextCache {
    private static final TextCache INSTANCE = new TextCache();

    public volatile Map<String, String> textHashMap;
    private volatile String urlKey;

    public static TextCache getInstance() {
        return INSTANCE;
    }

    public boolean isEnable(String urlKey) {
        Map<String, String> texts = textHashMap;
        return urlKey != null && urlKey.equals(this.urlKey) && texts != null && !texts.isEmpty();
    }

    /**
     * Fetches the handler's texts off the main thread with the language and server flag as query
     * parameters, then reports on the main thread. A failed fetch keeps the texts in use.
     */
    public void load(final PluginHandler handler, final String language, final String serverFlag, final PluginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> texts = new HashMap<>();
                try {
                    for (String url : handler.getUrls()) {
                        if (TextUtils.isEmpty(url)) continue;
                        JSONObject json = new JSONObject(fetch(url, language, serverFlag));
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            texts.put(key, json.getString(key));
                        }
                    }
                    textHashMap = texts;
                    urlKey = handler.getUrlKey();
                } catch (Exception e) {
                    PluginLogger.detail("TextCache load failed: " + e);
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }, "plugin-dynamic-text-thread").start();
    }

    private static String fetch(String url, String language, String serverFlag) throws Exception {
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        sb.append("lang=").append(URLEncoder.encode(language == null ? "" : language, "UTF-8"));
        sb.append("&flag=").append(URLEncoder.encode(serverFlag == null ? "" : serverFlag, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
