/*
 * Reports free bytes for downloads. A positive availableSpaceLeft on the model takes precedence;
 * otherwise the result is the data partition's available blocks times block size, e.g. 1,000,000
 * blocks of 4096 bytes give 4,096,000,000.
 */
package com.dev.downloader.utils;

import android.os.Environment;
import android.os.StatFs;

import com.dev.downloader.model.BaseModel;

import java.io.File;

public class StorageUtil {
    public static long getAvailableInternalMemorySize(final BaseModel model) {
        if (model.availableSpaceLeft > 0) {
            return model.availableSpaceLeft;
        }
        final File path = Environment.getDataDirectory();
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSizeLong();
        final long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }
}
