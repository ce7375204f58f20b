/*
 * Copies a local image or video file into the device's shared media collection and reports the
 * outcome through a listener. save moves the work off the main thread. doSave then runs a fixed
 * order: insertUri creates a MediaStore row, pending on Android 10 and later, and writeDataToUri
 * streams the file into it. Next the pending flag is cleared, checkUri reads back the stored file
 * path, and a media-scan broadcast is sent before the listener gets the result. A failed write
 * deletes the inserted row. getAppName caches the app label used as the default album name.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveImageUtil {
    private static final String TAG = "Saver";

    /**
     * insertUri handles any saveType other than IMAGE as video.
     */
    public interface Type {
        String IMAGE = "image";
        String VIDEO = "video";
    }

    /**
     * Failure calls from doSave and insertUri pass a null result together with an error message.
     */
    public interface OnSaveResultListener {
        void onResult(SaveResult result, String error);
    }

    /**
     * path is the file-system path read from the _data column; uri is the content URI of the new
     * media row.
     */
    public static class SaveResult {
        public String path;
        public Uri uri;
    }

    /**
     * Caches the application label; it stays null until a lookup succeeds.
     */
    private static String appName;

    //操作资源的uri与path
    public static void save(Context context, String type,
                            String filePath, String album,
                            OnSaveResultListener listener) {
        // The background work gets only the application context. Off the main thread, the save
        // runs synchronously on the caller's thread, so doSave and the listener never run on the
        // main thread.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(
                    () -> doSave(appContext, type, filePath, album, listener)).start();
        } else {
            doSave(appContext, type, filePath, album, listener);
        }
    }

    private static void doSave(Context context, String type,
                               String filePath, String album,
                               OnSaveResultListener listener) {
        try {
            NgWebviewLog.d(TAG, "ds", "thread name", Thread.currentThread().getName());
            NgWebviewLog.d(TAG, "ds", "type", type, "path", filePath);
            //初始化
            Uri targetUri = insertUri(context, type, filePath, album, listener);
            // A null uri ends the save here; insertUri reports a failed folder creation to the
            // listener itself.
            if (targetUri == null) {
                return;
            }
            if (writeDataToUri(context, filePath, targetUri)) {
                // On Android 10 and later the row was inserted with IS_PENDING 1, which hides it
                // from other apps; clearing the flag only after the bytes are written keeps a
                // partial file from being seen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    context.getContentResolver().update(targetUri, values, null, null);
                }
                //再次查询并处理
                SaveResult result = checkUri(context, targetUri);
                if (result == null) {
                    if (listener != null) {
                        listener.onResult(null, "failed to check saved uri");
                    }
                    return;
                }
                try {
                    // The scan uses the file path from checkUri; a failure here is only logged and
                    // the save still reports success.
                    context.sendBroadcast(
                            new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                    Uri.fromFile(new File(result.path))));
                } catch (Throwable throwable) {
                    NgWebviewLog.e(TAG, "ds", throwable);
                }
                if (listener != null) {
                    listener.onResult(result, null);
                }
            } else {
                try {
                    // Removes the row inserted by insertUri so no entry is left without its data.
                    context.getContentResolver().delete(targetUri, null, null);
                } catch (Throwable throwable) {
                    NgWebviewLog.e(TAG, "ds", throwable);
                }
                if (listener != null) {
                    listener.onResult(null, "failed to write data to album");
                }
            }
        } catch (Throwable throwable) {
            // Any exception from the steps above, including content resolver errors, ends here. An
            // exception thrown by the listener in this path is caught too, so it does not escape
            // the worker thread.
            NgWebviewLog.e(TAG, "ds", throwable);
            if (listener != null) {
                try {
                    listener.onResult(null, String.valueOf(throwable));
                } catch (Throwable throwable1) {
                    NgWebviewLog.e(TAG, "ds", throwable1);
                }
            }
        }
    }

    /**
     * Builds a display name by inserting the current time before the extension. "photo.jpg" at now
     * 12345 gives "photo_12345.jpg" with MIME type image/jpg, the extension taken as written. A
     * name with no dot, or whose only dot is first like ".nomedia", has no format and defaults to
     * image/png or video/mp4.
     */
    private static Uri insertUri(Context context, String saveType, String inputFilePath, String saveAlbum,
                                 OnSaveResultListener listener) {
        File source = new File(inputFilePath);
        String theName = source.getName();
        String theFormat = null;
        int pointIndex = theName.lastIndexOf(".");
        if (pointIndex > 0) {
            theFormat = theName.substring(pointIndex + 1);
            theName = theName.substring(0, pointIndex);
        }

        long now = System.currentTimeMillis();
        String theName2 = theName + "_" + now + (TextUtils.isEmpty(theFormat) ? "" : ("." + theFormat));
        Uri targetUri;
        String mimeType;
        NgWebviewLog.i(TAG, "iu", "theName", theName2, "theFormat", theFormat);

        ContentValues values = new ContentValues();
        if (Type.IMAGE.equals(saveType)) {
            mimeType = TextUtils.isEmpty(theFormat) ? "image/png" : ("image/" + theFormat);
            targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            mimeType = TextUtils.isEmpty(theFormat) ? "video/mp4" : ("video/" + theFormat);
            targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, theName2);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // The album falls back in order: the given album, then the app label, then "Game".
        if (TextUtils.isEmpty(saveAlbum)) {
            saveAlbum = getAppName(context);
        }
        if (TextUtils.isEmpty(saveAlbum)) {
            saveAlbum = "Game";
        }

        //API 29 使用 MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Type.IMAGE.equals(saveType)) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + saveAlbum);
            } else {
                values.put(MediaStore.Video.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_MOVIES + "/" + saveAlbum);
            }
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File saveAlbumFolder;
            if (Type.IMAGE.equals(saveType)) {
                saveAlbumFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), saveAlbum);
            } else {
                saveAlbumFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MOVIES), saveAlbum);
            }
            if (!saveAlbumFolder.exists()) {
                if (!saveAlbumFolder.mkdirs()) {
                    listener.onResult(null, "failed to mkdir");
                    return null;
                }
            }
            File outputFile = new File(saveAlbumFolder, theName2);
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
        }

        // MediaStore dates are in seconds, so integer division turns 12345 ms into 12.
        long dateSeconds = now / 1000;
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateSeconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateSeconds);

        //写入最终结果，获得Uri对象
        return context.getContentResolver().insert(targetUri, values);
    }

    /**
     * Copies the source file into the content URI in 8 KiB chunks, and try-with-resources closes
     * both streams. A missing source file, a null output stream or any I/O error returns false,
     * which makes doSave delete the row.
     */
    private static boolean writeDataToUri(Context context, String inputFilePath, Uri targetUri) {
        try (InputStream inputStream = new FileInputStream(inputFilePath)) {
            try (OutputStream output = context.getContentResolver().openOutputStream(targetUri)) {
                if (output == null) {
                    return false;
                }
                byte[] buf = new byte[8 * 1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.flush();
                return true;
            }
        } catch (Throwable throwable) {
            NgWebviewLog.i(TAG, "wdtu", throwable);
            return false;
        }
    }

    /**
     * Reads only the first row's _data column; a null cursor or an empty result gives null. A
     * query exception is not caught here and reaches doSave's outer handler.
     */
    private static SaveResult checkUri(Context context, Uri targetUri) {
        //接口没有遵守规则，必须使用_data获取保存在文件系统的位置
        try (Cursor cursor = context.getContentResolver().query(targetUri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    SaveResult ret = new SaveResult();
                    ret.path = cursor.getString(0);
                    ret.uri = targetUri;
                    return ret;
                }
            }
            return null;
        }
    }

    /**
     * Returns free bytes on the data partition as available blocks times block size; for example,
     * 1000 blocks of 4096 bytes give 4096000. The long getters are used from API 18, where they
     * exist.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getBlockSizeLong()
                        :
                        stat.getBlockSize();
        long availableBlocks =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getAvailableBlocksLong()
                        :
                        stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * A failed lookup returns "" and caches nothing, so the next call tries again.
     */
    public static String getAppName(Context context) {
        try {
            if (appName != null) {
                return appName;
            }
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
            return appName;
        } catch (Throwable throwable) {
            NgWebviewLog.e(TAG, "gan", throwable);
            return "";
        }
    }
}
