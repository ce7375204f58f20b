package com.netease.unisdk.ngvideo.helper;

import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Unpacks the zip into destDir, keeping its folders. An entry that would land outside destDir
     * fails the whole unpack; false on any error (what was written stays).
     */
    public static boolean unzip(String zipPath, String destDir) {
        File root = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            String rootPath = root.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8 * 1024];
            boolean any = false;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                any = true;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                copy(zip, out, buffer);
            }
            if (!any) {
                throw new IOException("no entries");
            }
            return true;
        } catch (IOException e) {
            NgLog.e(TAG, "unzip " + zipPath + " failed : " + e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, File out, byte[] buffer) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            for (int len; (len = in.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
        }
    }
}
