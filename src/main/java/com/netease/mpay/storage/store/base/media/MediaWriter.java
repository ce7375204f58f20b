package com.netease.mpay.storage.store.base.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Saves a picture to the shared pictures of the device, in a folder of Pictures. */
public class MediaWriter {
    private final Context context;
    private final MediaPayload payload;
    private final String folder;
    private final String displayName;

    public MediaWriter(Context context, MediaPayload payload, String folder, String displayName) {
        this.context = context;
        this.payload = payload;
        this.folder = folder;
        this.displayName = displayName;
    }

    /** Returns the new picture's uri, or null when it could not be saved. */
    public Uri write() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, payload.type.mimeType);
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + folder);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, displayName).getPath());
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            if (out == null) {
                return null;
            }
            out.write(payload.getBytes());
            return uri;
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
        }
    }
}
