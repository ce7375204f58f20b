/*
 * Static file helpers that delete, test, find, read and write files, and copy app assets or raw
 * resources to disk; the calls share no state. Several of them turn failures into false, null or
 * partial output instead of throwing.
 */
package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

  /**
   * Deletes depth-first, so children go before their directory. It stops at the first failure and
   * leaves earlier deletions done; a plain file is just deleted.
   */
  public static boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }

    return dir.delete();
  }

  /**
   * An empty path is ignored, and the result of delete is discarded.
   */
  public static void deleteFile(String path) {
    if (TextUtils.isEmpty(path))
      return;
    File file = new File(path);
    file.delete();
  }

  public static boolean exists(String path) {
    if (TextUtils.isEmpty(path))
      return false;
    File file = new File(path);
    return file.exists();
  }

  /**
   * An empty path counts as empty, and so does a missing file, since its length reads as 0.
   */
  public static boolean isEmptyFile(String path) {
    if (TextUtils.isEmpty(path))
      return true;
    return new File(path).length() > 0 ? false : true;
  }

  public static boolean isDirectory(String path) {
    return new File(path).isDirectory();
  }

  /**
   * Returns the first file whose name ends with suffix, in whatever order listFiles gives. It
   * returns null when nothing matches or dir cannot be listed.
   */
  public static String getFileBySuffix(String dir, final String suffix) {
    if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(suffix))
      return null;

    File file = new File(dir);
    File[] files = file.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
      }
    });

    if (null != files && files.length > 0) {
      return files[0].toString();
    }

    return null;
  }

  /**
   * Looks up the raw resource id by name through ResIdReader and appends '\n' after every line,
   * the last one included. A read error gives null.
   */
  public static String readTextFromRawResource(Context context, String name) {
    int rawResId = ResIdReader.getRawId(context, name);

    InputStream is = context.getResources().openRawResource(rawResId);
    InputStreamReader inputStreamReader = new InputStreamReader(is);
    BufferedReader buffReader = new BufferedReader(inputStreamReader);
    StringBuilder builder = new StringBuilder();
    String line = null;
    try {
      while ((line = buffReader.readLine()) != null) {
        builder.append(line);
        builder.append('\n');
      }
    } catch (Exception e) {
      return null;
    } finally {
      try {
        buffReader.close();
      } catch (Exception e) {
      }
    }
    return builder.toString();
  }

  public static boolean copyFileFromAssetsToData(Context context, String fileName, String outPath) {
    InputStream is = null;
    FileOutputStream fos = null;
    try {
      is = context.getAssets().open(fileName);
      fos = new FileOutputStream(outPath);
      // Copies in 4 KiB chunks until read returns -1, which marks end of stream.
      final int bufferLen = 4 * 1024;
      byte[] buffer = new byte[bufferLen];
      int nLen = 0;
      while ((nLen = is.read(buffer)) != -1) {
        fos.write(buffer, 0, nLen);
      }
      fos.close();
      is.close();
      return true;
    } catch (Exception e) {
      e.printStackTrace();

      return false;
    } finally {
      // The streams are closed again here so the error paths also release them; errors from a
      // second close are ignored.
      try {
        if (fos != null) fos.close();
      } catch (Exception e) {
      }
      try {
        if (is != null) is.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Any error is swallowed, so the result holds whatever was read before it, possibly "".
   */
  public static String readFile(File file) {
    StringBuilder stringBuilder = new StringBuilder();
    String line;
    try {
      InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      while ((line = bufferedReader.readLine()) != null) {
        stringBuilder.append(line);
        stringBuilder.append("\n");
      }
      bufferedReader.close();
      inputStreamReader.close();
    } catch (Exception e) {
    }

    return stringBuilder.toString();
  }

  /**
   * Replaces the file's contents using the platform default charset, and returns false on any
   * write error.
   */
  public static boolean writeFile(File file,String content) {
    try {
      FileWriter writer = new FileWriter(file);
      writer.write(content);
      writer.flush();
      writer.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
