/*
 * Lists, counts and stores recorded .mp4 videos in the configured save folder, checking both the
 * external and the internal copy of that folder from StorageHelper. loadData builds a VideoInfo
 * for each video. canSave compares the combined count against
 * NgVideoSettings.maxLocalSavedVideoCount. saveVideo moves a recorded file into a save folder that
 * sits beside the file's own folder.
 */
package com.netease.unisdk.ngvideo.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.info.VideoInfo;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoDataManager {

    private static final String TAG = "VideoDataManager";
    
    public static List<VideoInfo> loadData(Context context, int defaultImgId) {
        ArrayList<VideoInfo> videoInfoList = new ArrayList<>();

        // External entries come first in the returned list, then internal ones.
        parseDir(StorageHelper.getExternalDir(context, NgVideoSettings.videoSavedPath), videoInfoList, defaultImgId);
        parseDir(StorageHelper.getInternalDir(context, NgVideoSettings.videoSavedPath), videoInfoList, defaultImgId);

        return videoInfoList;
    }

    private static void parseDir(File dir, ArrayList<VideoInfo> videoInfoList, int defaultImgId) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // A missing or unreadable folder gives null from listFiles and is skipped like an empty
        // one.
        if (files == null || files.length == 0) {
            return;
        }
        String path;
        for (File file : files) {
            path = file.getAbsolutePath();
            if (path.endsWith(".mp4")) {
                videoInfoList.add(new VideoInfo(path, defaultImgId));
            }
        }
    }

    public static boolean canSave(Context context) {
        int videoCount = getVideoCount(StorageHelper.getExternalDir(context, NgVideoSettings.videoSavedPath))
                + getVideoCount(StorageHelper.getInternalDir(context, NgVideoSettings.videoSavedPath));
        NgLog.i(TAG, "local video count = " + videoCount);
        // Saving is allowed only while the total is strictly below the limit; with a limit of 5
        // and 5 files it returns false.
        return videoCount < NgVideoSettings.maxLocalSavedVideoCount;
    }

    private static int getVideoCount(File dir) {
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".mp4");
            }
        });
        return files == null ? 0 : files.length;
    }

    public static String saveVideo(String srcPath) {
        NgLog.i(TAG, "srcPath = " + srcPath);
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }

        // srcPath must contain at least two separators, or substring throws. Example:
        // "/a/b/rec/1.mp4" gives parentDir "/a/b/rec", destDir "/a/b" and id "/1.mp4", with its
        // leading separator, so the target is "/a/b/<videoSavedPath>/1.mp4".
        String parentDir = srcPath.substring(0, srcPath.lastIndexOf(File.separator));
        String destDir = parentDir.substring(0, parentDir.lastIndexOf(File.separator));
        String id = srcPath.substring(srcPath.lastIndexOf(File.separator), srcPath.length());
        NgLog.i(TAG, "id = " + id);

        destDir = destDir + File.separator + NgVideoSettings.videoSavedPath;
        File file = StorageHelper.createDir(new File(destDir));
        if (file == null) {
            return null;
        }

        NgLog.i(TAG, "destPath = " + destDir);
        String videoFilePath = destDir + id;
        file = new File(videoFilePath);
        // A file already at the target counts as saved, and its path is returned without moving
        // the source.
        if (file.exists()) {
            return videoFilePath;
        }

        // A failed move makes the method return null.
        boolean result = StorageHelper.moveFile(srcPath, destDir);
        if (result) {
            return videoFilePath;
        }
        return null;
    }
}
