/*
 * Picks storage directories and builds file paths for recorded videos and background music,
 * preferring external storage and falling back to internal storage. getFileDir and getBgmSaveDir
 * both go through checkDirUsable, which creates the directory and requires more free space than
 * NgVideoSettings.minStorage. The per-user directories sit under a subfolder named after
 * NgVideoSettings.uid. Plain file helpers for moving, copying, deleting and age-based cleanup
 * round out the class.
 */
package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageHelper {

    private static final String TAG = "StorageHelper";

    public static final String MP4_SUFFIX = ".mp4";
    public static final String JPG_SUFFIX = ".jpg";

    /**
     * Returns null when neither storage root yields a usable directory. The name uses the current
     * millisecond, so two calls in the same millisecond give the same path.
     */
    public static String getOutputMediaFilePath(Context context) {
        File dir = getFileDir(context, NgVideoSettings.videoCachePath, NgVideoSettings.minStorage);

        if (dir == null)
            return null;
        return dir.getAbsolutePath() + File.separator + NgVideoSettings.videoFileNamePrefix + System.currentTimeMillis() + MP4_SUFFIX;
    }

    /**
     * Only the root is returned; nothing is created and free space is not checked.
     */
    public static String getVideoRootPath(Context context) {
        String root;
        if (isSDCardAvailable()) {
            root = getExternalFileDir(context).getAbsolutePath();
        } else {
            root = context.getFilesDir().getAbsolutePath();
        }
        return root;
    }

    /**
     * For example, width 720 gives "<prefix>_720_<millis>_<zone suffix>_ad.mp4" inside the video
     * cache directory.
     */
    public static String getZoneOutputMediaFilePath(Context context, int width) {
        File dir = getFileDir(context, NgVideoSettings.videoCachePath,
                NgVideoSettings.minStorage);
        if (dir == null)
            return null;
        return dir.getAbsolutePath() + File.separator
                + NgVideoSettings.videoFileNamePrefix + "_"
                + width + "_"
                + System.currentTimeMillis() + "_"
                + NgVideoSettings.zoneVideoFileNameSuffix + "_ad" + MP4_SUFFIX;
    }

    /**
     * Matches the zone suffix anywhere in the string, including directory names, not only at the
     * end.
     */
    public static boolean isZoneVideoFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return filePath.contains(NgVideoSettings.zoneVideoFileNameSuffix);
        }
    }

    /**
     * Unlike getFileDir, this places the music directory directly under the storage root, without
     * the uid subfolder.
     */
    public static String getBgmSaveDir(Context context) {
        File useDir;
        if (isSDCardAvailable()) {
            useDir = checkDirUsable(getExternalFileDir(context), NgVideoSettings.bgmSavedPath, NgVideoSettings.minStorage);
            if (useDir == null) {
                useDir = checkDirUsable(context.getFilesDir(), NgVideoSettings.bgmSavedPath, NgVideoSettings.minStorage);
            }
        } else {
            useDir = checkDirUsable(context.getFilesDir(), NgVideoSettings.bgmSavedPath, NgVideoSettings.minStorage);
        }

        return useDir == null ? null : useDir.getAbsolutePath();
    }

    /**
     * Builds the path only and does not create it. Returns null when external storage is not
     * mounted.
     */
    public static File getExternalDir(Context context, String dirName) {
        if (!isSDCardAvailable()) {
            return null;
        }

        File baseDir = new File(getExternalFileDir(context), NgVideoSettings.uid);
        return new File(baseDir, dirName);
    }

    public static File getInternalDir(Context context, String dirName) {
        File baseDir = new File(context.getFilesDir(), NgVideoSettings.uid);
        return new File(baseDir, dirName);
    }

    /**
     * Tries external/<uid>/<dirName> first and falls back to internal/<uid>/<dirName> if that
     * fails the creation or space check.
     */
    private static File getFileDir(Context context, String dirName, long minStorage) {
        File dir;

        if (isSDCardAvailable()) {
            // 优先使用SD卡
            File dir1 = new File(getExternalFileDir(context), NgVideoSettings.uid);
            dir = checkDirUsable(dir1, dirName, minStorage);
            if (dir == null) {
                File dir2 = new File(context.getFilesDir(), NgVideoSettings.uid);
                dir = checkDirUsable(dir2, dirName, minStorage);
            }
        } else {
            File dir2 = new File(context.getFilesDir(), NgVideoSettings.uid);
            dir = checkDirUsable(dir2, dirName, minStorage);
        }

        return dir;
    }

    /**
     * Null when the base is null, the directory cannot be created, or its free space is too small.
     */
    private static File checkDirUsable(File baseDir, String dirName, long minStorage) {
        if (baseDir == null)
            return null;

        File dir = new File(baseDir, dirName);
        File retDir = createDir(dir);
        if (retDir == null) {
            NgLog.w(TAG, "can't create dir <%s>", dir.getAbsolutePath());
            return null;
        }

        if (!hasUsableSpace(dir, minStorage)) {
            NgLog.w(TAG, "<%s> has't enough space", dir.getAbsolutePath());
            return null;
        }

        return dir;
    }

    /**
     * An existing path is returned without further checks. Otherwise mkdirs must report success.
     */
    public static File createDir(File dir) {
        if (dir == null)
            return null;

        if (dir.exists())
            return dir;

        try {
            boolean mkRes = dir.mkdirs();
            if (mkRes) {
                return dir;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean hasUsableSpace(File dir, long minSize) {
        long usableSize = getUsableSpace(dir);
        NgLog.i(TAG, " %s :usable size = " + usableSize, dir.getAbsolutePath());
        // The comparison is strict, so free space exactly equal to minSize is rejected.
        return usableSize > minSize;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or unmounted states report false.
     */
    public static boolean isSDCardAvailable() {
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState != null
                && externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * 获取可用空间
     *
     * @param path
     * @return 剩余空间（字节）
     */
    private static long getUsableSpace(File path) {
        if (path == null)
            return -1;
        return path.getUsableSpace();
    }

    /**
     * When getExternalFilesDir returns null, the same location is built by hand under the external
     * storage root. That path is not created here.
     */
    public static File getExternalFileDir(Context context) {
        File externalDir = context.getExternalFilesDir("");
        if (externalDir != null) {
            return externalDir;
        }

        String filePath = "/Android/data/" + context.getPackageName() + "/files/";
        return new File(Environment.getExternalStorageDirectory().getPath() + filePath);
    }


    /**
     * Keeps the file name and returns renameTo's result, so a move that renameTo cannot perform
     * gives false without a copy.
     */
    public static boolean moveFile(String srcPath, String dstDir) {
        try {
            File file = new File(srcPath);
            File dstFileDir = new File(dstDir);
            return file.renameTo(new File(dstFileDir, file.getName()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1 KB chunks. Any exception returns false, and the finally block closes whichever
     * streams were opened.
     */
    public static boolean copyFile(String srcFile, String destFile) {
        FileInputStream src = null;
        FileOutputStream dest = null;
        try {
            src = new FileInputStream(srcFile);
            dest = new FileOutputStream(destFile);
            int bytes;
            byte[] buffer = new byte[1024];
            while ((bytes = src.read(buffer)) > 0)
                dest.write(buffer, 0, bytes);
            src.close();
            dest.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (src != null)
                    src.close();
            } catch (Exception ignored) {
            }
            try {
                if (dest != null)
                    dest.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only regular files directly in dir are checked, and subdirectories are skipped. Age is in
     * milliseconds, so expireSeconds 86400 deletes files last modified more than 86,400,000 ms
     * ago.
     */
    public static void deleteFileByTime(File dir, long  expireSeconds) {
        if (dir == null || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File f : files) {
            if (!f.isDirectory() && System.currentTimeMillis() - f.lastModified() > 1000 * expireSeconds) {
                NgLog.i(TAG, "delete file :%s", f.getAbsolutePath());
                f.delete();
            }
        }
    }
}
