/*
 * Holds parsed subtitle data: title, artist and album tags, the source file path, and a list of
 * text lines, each paired with a time.
 */
package com.netease.unisdk.ngvideo.data.info;

import java.util.ArrayList;
import java.util.List;

/**
 * lrc info
 */

public class LrcInfo {

    public String title;
    public String artist;
    public String album;
    public List<LrcText> mTextList = new ArrayList<>();
    public String srtFilePath;

    public void clear() {
        mTextList.clear();
        // mTextList is null after this, so the object must not be read again; LrcManager.hasLrc,
        // for example, calls size on it.
        mTextList = null;
    }

    @Override
    public String toString() {
        return "LrcInfo{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", mTextList=" + mTextList +
                '}';
    }

    public static class LrcText {

        public String text;
        public long time;

        public LrcText(long time, String text) {
            this.text = text;
            this.time = time;
        }

        @Override
        public String toString() {
            return "LrcText{" +
                    "text='" + text + '\'' +
                    ", time=" + time +
                    '}';
        }
    }
}
