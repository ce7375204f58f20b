/*
 * Chooses where photos are saved and finds the newest one. getPicStoragePath names a new JPEG
 * after the current time in milliseconds under the app's external "ngphotos" folder, unless
 * NgVideoSettings.picStoragePath overrides it. getAllPhotoFiles lists the .jpg files in that
 * path's folder, and getLatestPhotoFile picks the one with the largest numeric name and caches it.
 * A photo-done callback is also kept in static state for other code to fetch.
 */
package com.netease.unisdk.ngvideo.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.NgVideoSettings;

import java.io.File;
import java.io.FileFilter;

public class NgPhotoManager {

    public static final String PHOTO_STORAGE_PATH = "ngphotos";
    private static File sLatestPhotoFile;
    private static OnPhotoDoneCallback sCallback;

    public interface OnPhotoDoneCallback {
        void onPhotoDone(String photoPath);
    }

    public static File getPicStoragePath(Context context) {
        // For example, a call at time 12345 ms yields "ngphotos/12345.jpg".
        File file = new File(context.getExternalFilesDir(PHOTO_STORAGE_PATH), System.currentTimeMillis() + ".jpg");
        if (!TextUtils.isEmpty(NgVideoSettings.picStoragePath)) {
            file = new File(NgVideoSettings.picStoragePath);
        }
        return file;
    }

    public static File[] getAllPhotoFiles(Context context) {
        // Lists the folder of whichever path is returned, so with the override set, the override
        // file's folder is searched.
        return getPicStoragePath(context).getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getPath().endsWith(".jpg");
            }
        });
    }

    public static void setLatestPhotoFile(File latestPhotoFile) {
        sLatestPhotoFile = latestPhotoFile;
    }

    public static void setOnPhotoDoneCallback(OnPhotoDoneCallback callback) {
        sCallback = callback;
    }

    public static OnPhotoDoneCallback getOnPhotoDoneCallback() {
        return sCallback;
    }

    public static File getLatestPhotoFile(Context context) {
        // The result is cached after the first lookup, so later photos are seen only through
        // setLatestPhotoFile.
        if (sLatestPhotoFile == null) {
            File[] files = getAllPhotoFiles(context);
            if (files != null) {
                long latestTime = 0;
                for (File file : files) {
                    try {
                        // "12345.jpg" parses to 12345. A name like "a.jpg" throws and is kept only
                        // while nothing else is chosen; any later numeric name beats it, because
                        // latestTime is still 0.
                        long time = Long.parseLong(
                                file.getName().substring(0, file.getName().lastIndexOf(".jpg")));
                        if (time > latestTime) {
                            latestTime = time;
                            sLatestPhotoFile = file;
                        }
                    } catch (Exception e) {
                        if (sLatestPhotoFile == null) {
                            sLatestPhotoFile = file;
                        }
                    }
                }
            }
        }
        return sLatestPhotoFile;
    }
}
