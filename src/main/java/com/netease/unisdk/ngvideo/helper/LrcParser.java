/*
 * Parses an LRC lyric file line by line into an LrcInfo holding title, artist, album and timed
 * text entries. When no ".srt" file exists beside it yet, it also writes an SRT subtitle file in
 * the same pass. Each cue ends at the next line's time, so one cue stays pending in static fields
 * until the next timed line arrives; writeLastSrt flushes the last one. closeSrtWriter resets that
 * state after each file, which is why two parses must not run at once.
 */
package com.netease.unisdk.ngvideo.helper;

import com.netease.unisdk.ngvideo.data.info.LrcInfo;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LrcParser {
  private static final String TAG = "LrcParser";

  /**
   * Non-null only while an SRT file is being written for the current parse.
   */
  private static FileWriter sSrtFileWriter = null;
  /**
   * One more than the number of timed lines seen; the pending cue is numbered sLineNum - 1.
   */
  private static int sLineNum = 1;
  private static String sStartTimeStr;
  private static String sSrtText;

  public static LrcInfo parseLrcFile(File lrcFile) {
    NgLog.i(TAG, "parseLrcFile >> " + lrcFile.getAbsolutePath());
    BufferedReader reader = null;
    try {
      LrcInfo info = new LrcInfo();

      // srtFilePath is set even when the SRT already exists; in that case no writer is opened and
      // only the LrcInfo is filled.
      String srtPath = lrcFile.getAbsolutePath() + ".srt";
      info.srtFilePath = srtPath;
      if (!FileUtils.exists(srtPath)) {
        sSrtFileWriter = new FileWriter(srtPath, true);
      }


      InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(lrcFile));
      reader = new BufferedReader(inputStreamReader);
      String line;
      while ((line = reader.readLine()) != null) {
        parserLine(line, info);
      }
      reader.close();
      inputStreamReader.close();

      if (null != sSrtFileWriter) {
        writeLastSrt();
      }

      return info;
    } catch (Exception e) {
      NgLog.e(TAG, "parseLrcFile error : " + e.getMessage());
      if (null != reader) {
        try {
          reader.close();
        } catch (IOException ignored) {
        }
      }
      closeSrtWriter();
      return null;
    }
  }

  /**
   * The last cue has no following timestamp, so its end is derived from its start seconds: seconds
   * with a leading 0 get +2, others +5. For example "00:01:07,230" has seconds "07", which gives
   * 9, so the end is "00:01:09,000". The static state is then reset for the next file.
   */
  private static void writeLastSrt() {
    // No timed line was seen, so there is no pending cue to write.
    if (null == sStartTimeStr) {
      closeSrtWriter();
      return;
    }
    String endTimeStr;
    // Expects "00:mm:ss,fff" and reads the two digits after the last colon as seconds.
    int mCounter = sStartTimeStr.lastIndexOf(":");
    String prefix = sStartTimeStr.substring(0, mCounter + 1);
    String secStr = sStartTimeStr.substring(mCounter + 1, mCounter + 3);
    // Seconds under 10 plus 2 reach at most 11, so no minute carry is needed: "09" becomes "11".
    if (secStr.startsWith("0")) {
      int mSec = Integer.valueOf(secStr.substring(1)) + 2;
      if(mSec > 9) {
        endTimeStr = String.valueOf(mSec);
      }else{
        endTimeStr = "0" + String.valueOf(mSec);
      }
    } else {
      int mSec = Integer.valueOf(secStr) + 5;
      // Carries into the minutes: "00:02:57,500" gives 62 seconds, so the end becomes
      // "00:03:02,000".
      if (mSec > 59) {
        int mMin = Integer.valueOf(sStartTimeStr.substring(sStartTimeStr.indexOf(":") + 1, mCounter)) + 1;
        prefix = "00:" + (mMin > 9 ? "" : "0") + mMin + ":";
        mSec -= 60;
      }
      endTimeStr = (mSec > 9 ? "" : "0") + mSec;
    }
    endTimeStr = prefix + endTimeStr + ",000";
    writeSrtFile(sLineNum - 1, sStartTimeStr + " --> " + endTimeStr, sSrtText);
    closeSrtWriter();
  }

  private static void closeSrtWriter() {
    if (null != sSrtFileWriter) {
      try {
        sSrtFileWriter.close();
      } catch (IOException e) {
      }
    }
    sSrtFileWriter = null;
    sStartTimeStr = null;
    sSrtText = null;
    sLineNum = 1;
  }

  private static void parserLine(String str, LrcInfo info) {
    int lastIndex = str.length();
    // Metadata tags keep the text from after the four-character tag up to two characters before
    // the end; a line too short for that gives "".
    if (str.startsWith("[ti:")) {
      info.title = safeSubstring(str, 4, lastIndex - 2);
    } else if (str.startsWith("[ar:")) {
      info.artist = safeSubstring(str, 4, lastIndex - 2);
    } else if (str.startsWith("[al:")) {
      info.album = safeSubstring(str, 4, lastIndex - 2);
    } else {

      // A line without ']' gives -1 here, so timeStr comes out as "" and the line is skipped as
      // untimed.
      int startIndex = str.lastIndexOf("]");
      String timeStr = safeSubstring(str, 1, startIndex);
      long time = str2Long(timeStr);
      // Lines whose time cannot be parsed are skipped in both the LrcInfo and the SRT file.
      if (time < 0)
        return;

      String text = safeSubstring(str, startIndex + 1, lastIndex);
      LrcInfo.LrcText lrcText = new LrcInfo.LrcText(time, text);
      info.mTextList.add(lrcText);

      if (null != sSrtFileWriter) {
        // Turns "mm:ss.xx" into SRT form: "01:07.23" becomes "00:01:07,230", "01:07" "00:01:07,000".
        String time2 = "00:" + (timeStr.contains(".") ? timeStr.replace(".", ",") + "0" : timeStr + ",000");
        // The first timed line only becomes pending; later lines write the pending cue with this
        // line's time as its end.
        if (sLineNum == 1) {
          sStartTimeStr = time2;
          sSrtText = text;
        } else {
          writeSrtFile(sLineNum - 1, sStartTimeStr + " --> " + time2, sSrtText);
          sStartTimeStr = time2;
          sSrtText = text;
        }

        ++sLineNum;
      }
    } // else
  }

  /**
   * Writes one SRT block: the cue number, the "start --> end" line, the text, then a blank line.
   */
  private static void  writeSrtFile(int num, String startTime, String text) {
    try {
      sSrtFileWriter.write(num + "\n");
      sSrtFileWriter.write(startTime + "\n");
      sSrtFileWriter.write(text + "\n\n");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Out-of-range indices give "" instead of throwing.
   */
  private static String safeSubstring(String str, int start, int last) {
    String subStr;
    try {
      subStr = str.substring(start, last);
    } catch (Exception e) {
      subStr = "";
    }
    return subStr;
  }

  /**
   * Reads "mm:ss.xx" with xx in hundredths of a second: "01:07.23" gives 60000 + 7000 + 230 =
   * 67230 ms. A malformed string gives -1.
   */
  private static long str2Long(String timeStr) {
    long time;
    int min, sec, mill;
    try {
      String[] minSplit = timeStr.split("\\:");
      min = Integer.parseInt(minSplit[0]);
      if (minSplit[1].contains(".")) {
        String[] secSplit = minSplit[1].split("\\.");
        sec = Integer.parseInt(secSplit[0]);
        mill = Integer.parseInt(secSplit[1]);
      } else {
        sec = Integer.parseInt(minSplit[1]);
        mill = 0;
      }
    } catch (Exception e) {
      return -1;
    }
    time = min * 60 * 1000 + sec * 1000 + mill * 10;

    return time;
  }
}
