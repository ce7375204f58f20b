package com.netease.mpay.storage.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AppNameUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Pictures from the web kept as files of the game, by URL. */
public class BitmapStore {
    private final File dir;

    public BitmapStore(Context ctx, String name) {
        dir = new File(ctx.getCacheDir(), "netease_mpay_images_" + name);
    }

    /**
     * The picture of url scaled down to about width x height: from the file kept for it, or, with
     * fromNetwork, downloaded (and kept when keep is set). Null when neither gives one.
     */
    public Bitmap getBitmap(String url, int width, int height, boolean keep, boolean fromNetwork) {
        File file = new File(dir, AppNameUtil.sha256(url));
        try {
            byte[] data = null;
            if (file.isFile()) {
                data = read(new FileInputStream(file));
            } else if (fromNetwork) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (conn.getResponseCode() / 100 == 2) {
                        data = read(conn.getInputStream());
                    }
                } finally {
                    conn.disconnect();
                }
                if (data != null && keep && (dir.isDirectory() || dir.mkdirs())) {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                }
            }
            return data == null ? null : decode(data, width, height);
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
