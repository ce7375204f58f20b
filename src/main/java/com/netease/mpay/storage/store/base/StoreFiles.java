package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.except.PermissionException;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

import java.io.File;

public abstract class StoreFiles {
    public static String buildExtFilePath(Context context, String[] packageHashes, String fileKey, boolean legacyPath) {
        StringBuilder path = new StringBuilder(buildExtDir(context, packageHashes, legacyPath));
        path.append(fileKey);
        Logger2.logDebug("access ext filename: " + path.toString());
        return path.toString();
    }

    public static String buildExtDir(Context context, String[] packageHashes, boolean legacyPath) {
        StringBuilder dir = new StringBuilder();
        if (legacyPath) {
            String extDirPath = Environment.getExternalStorageDirectory().getPath();
            dir.append(TextUtils.isEmpty(extDirPath) ? StringConcatHelper.appendPair(new StringBuilder(), File.separator, "sdcard") : extDirPath);
            dir.append(File.separator).append("netease");
        } else {
            dir.append(context.getExternalFilesDir("netease").getPath());
        }
        StringBuildHelper.appendAll(dir, File.separator,
                "mpay", File.separator, "preference");
        dir.append(File.separator);
        if (packageHashes != null) {
            for (String pkgHash : packageHashes) {
                dir.append(pkgHash).append(File.separator);
            }
        }
        return dir.toString();
    }

    public static void ensureExtDir(Context context, String[] packageHashes, boolean legacyPath) throws PermissionException {
        LegacyExtStore.checkPermission(context, legacyPath);
        File dirFile = new File(StoreFiles.buildExtDir(context, packageHashes, legacyPath));
        dirFile.mkdirs();
    }
}
