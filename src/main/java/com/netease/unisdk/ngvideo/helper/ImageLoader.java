package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from URLs off the UI thread, keeping the decoded ones in memory (an eighth of the
 * app's heap).
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static LruCache<String, Bitmap> sCache;

    public interface ImageLoadListener {
        /** On the UI thread; null when the image could not be had. */
        void loaded(Bitmap bitmap);
    }

    public static synchronized void init(Context context) {
        if (sCache == null) {
            int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
            sCache = new LruCache<String, Bitmap>(size) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public static void loadImage(final String url, final ImageLoadListener listener) {
        final Bitmap cached = TextUtils.isEmpty(url) || sCache == null ? null : sCache.get(url);
        if (cached != null || TextUtils.isEmpty(url)) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.loaded(cached);
                }
            });
            return;
        }
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null && sCache != null) {
                    sCache.put(url, bitmap);
                }
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.loaded(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            NgLog.e(TAG, "load " + url + " failed : " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
