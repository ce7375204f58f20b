/*
 * Holds one parsed subtitle set in static state. parseLrc finds a file whose name ends in
 * "subtitle" inside an unzipped folder and parses it into sLrcInfo, which hasLrc, getLrcInfo and
 * getTextListCopy then read. traverseLrcByTime starts a thread that posts the given Runnable to
 * the UI thread about every 100 ms while the traverse flag is true. setTraverseFlag(true) must
 * come first, or the loop ends at once; clear or setTraverseFlag(false) stops it.
 */
package com.netease.unisdk.ngvideo.data;

import com.netease.unisdk.ngvideo.data.info.LrcInfo;
import com.netease.unisdk.ngvideo.helper.LrcParser;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LrcManager {
    private static final int LRC_INTERVAL_TIME = 100;

    /**
     * Volatile so that the polling thread sees a false written from another thread and leaves its
     * loop.
     */
    private static volatile boolean sTraverseFlag;
    private static LrcInfo sLrcInfo;

    public static void parseLrc(String unzipFilePath) {
        File lrcFile = getLrcFile(unzipFilePath);
        if (lrcFile != null) {
            // When no subtitle file is found, the earlier sLrcInfo stays in place.
            sLrcInfo = LrcParser.parseLrcFile(lrcFile);
        }
    }

    public static LrcInfo getLrcInfo() {
        return sLrcInfo;
    }

    public static boolean hasLrc() {
        return sLrcInfo != null && sLrcInfo.mTextList.size() > 0;
    }

    public static void setTraverseFlag(boolean traverseFlag) {
        sTraverseFlag = traverseFlag;
    }

    /**
     * Needs a parsed sLrcInfo, so check hasLrc first. The new list holds the same LrcText objects,
     * so changes to them show through.
     */
    public static List<LrcInfo.LrcText> getTextListCopy() {
        List<LrcInfo.LrcText> list = new ArrayList<>(sLrcInfo.mTextList.size());
        for (LrcInfo.LrcText text : sLrcInfo.mTextList) {
            list.add(text);
        }
        return list;
    }

    public static void clear() {
        sTraverseFlag = false;
        sLrcInfo = null;
    }

    public static File getLrcFile(String unzipFilePath) {
        File[] files = new File(unzipFilePath).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // Tests the end of the name, not an extension, and the first match in listFiles order
            // wins.
            if (file.getName().endsWith("subtitle")) {
                return file;
            }
        }
        return null;
    }

    public static void traverseLrcByTime(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (sTraverseFlag) {
                    TaskExecutor.runTaskOnUiThread(runnable);
                    try {
                        Thread.sleep(LRC_INTERVAL_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps going while the flag stays
                        // true.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
