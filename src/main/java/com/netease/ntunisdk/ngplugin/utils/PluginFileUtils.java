package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A skin package is a zip holding the skin APK (one per host package, named after it, or a single
 * one) and files beside it such as plugin_font.ttf. It is unpacked into the app's skin folder.
 */
public class PluginFileUtils {
    private static final String SKIN_DIR = "ngplugin_skin";

    public static String spliceSkinPath(Context context) {
        File dir = new File(context.getFilesDir(), SKIN_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String spliceSkinPath(Context context, String fileName) {
        return new File(spliceSkinPath(context), fileName).getAbsolutePath();
    }

    /** Unpacks an asset skin package; returns the skin APK's path, or null. */
    public static String unzipCopyFromAssets(Context context, String assetName, String destDir, String packageName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return unzip(in, destDir, packageName);
        } catch (IOException e) {
            PluginLogger.detail("unzipCopyFromAssets failed: " + e);
            return null;
        }
    }

    /** Unpacks a skin package file; returns the skin APK's path, or null. */
    public static String unzip(String zipPath, String destDir, String packageName) {
        try (InputStream in = new FileInputStream(zipPath)) {
            return unzip(in, destDir, packageName);
        } catch (IOException e) {
            PluginLogger.detail("unzip failed: " + e);
            return null;
        }
    }

    private static String unzip(InputStream in, String destDir, String packageName) throws IOException {
        String apk = null;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                String name = new File(entry.getName()).getName();
                File out = new File(destDir, name);
                out.delete();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) os.write(buffer, 0, n);
                }
                if (name.endsWith(".apk") && (apk == null || name.equals(packageName + ".apk"))) {
                    apk = out.getAbsolutePath();
                }
            }
        }
        return apk;
    }
}
