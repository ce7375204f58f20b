package com.netease.mpay.storage.store.base.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;

/** Finds the shared picture saved under a key (display names "N&lt;millis&gt;.&lt;key&gt;"). */
public class MediaResolver {
    public interface MediaValidator {
        boolean isValid(String displayName);

        /** Above 0 when the first name is the better pick. */
        int compare(String displayName, String displayName2);
    }

    public static class MediaRecord {
        public final Uri uri;
        public final String name;

        MediaRecord(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }
    }

    private final ContentResolver resolver;

    public MediaResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The best valid picture whose name ends with the key, or null. */
    public MediaRecord find(String key, MediaValidator validator) {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        MediaRecord best = null;
        try {
            cursor = resolver.query(table, columns, MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?",
                    new String[]{"%." + key}, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name == null || !name.endsWith("." + key) || !validator.isValid(name)) {
                    continue;
                }
                if (best == null || validator.compare(name, best.name) > 0) {
                    best = new MediaRecord(ContentUris.withAppendedId(table, cursor.getLong(0)), name);
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return best;
    }
}
