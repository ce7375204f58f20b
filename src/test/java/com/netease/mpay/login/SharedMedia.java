package com.netease.mpay.login;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's shared media (MediaStore), which Robolectric lacks: pictures saved by name, found by
 * a display-name LIKE pattern, opened, deleted. `call SharedMedia.install` puts it on the device.
 */
public class SharedMedia extends ContentProvider {
    private final Map<Long, String[]> pictures = new TreeMap<>();
    private File folder;
    private long next;

    public static void install() {
        Robolectric.setupContentProvider(SharedMedia.class, MediaStore.AUTHORITY);
    }

    /** The app reinstalled (`call SharedMedia.reinstall`): its settings and files go, the shared media stays. */
    public static void reinstall(Context context) {
        File[] prefs = new File(context.getDataDir(), "shared_prefs").listFiles();
        for (int i = 0; prefs != null && i < prefs.length; i++) {
            context.getSharedPreferences(prefs[i].getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        deleteAll(context.getFilesDir());
        deleteAll(context.getExternalFilesDir(null));
    }

    private static void deleteAll(File file) {
        File[] children = file == null ? null : file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
            children[i].delete();
        }
    }

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ++next;
        pictures.put(id, new String[] {values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), new File(folder, id + ".jpg").getPath()});
        return ContentUris.withAppendedId(uri, id);
    }

    /** Columns _id and _display_name; a selection "_display_name LIKE ?" with % wildcards in its argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String pattern = selectionArgs == null ? ".*" : ("\\Q" + selectionArgs[0] + "\\E").replace("%", "\\E.*\\Q");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, String[]> picture : pictures.entrySet()) {
            if (picture.getValue()[0].matches(pattern)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.MediaColumns._ID.equals(projection[i]) ? picture.getKey() : picture.getValue()[0];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] picture = pictures.get(ContentUris.parseId(uri));
        if (picture == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(picture[1]), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return pictures.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
