/*
 * Joins the split downloads of an item into that item's temp file and reports the outcome as an
 * ErrorState. process opens ref's temp file for appending. For each split it copies the split file
 * across, deletes it and resets that split's download state. An IOException yields WriteFileError,
 * and both streams are closed quietly afterwards.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.IOException;

public class MergeSplitsIo {

    private static final String TAG = "MergeSplitsIo";
    private final ItemTask ref;

    public MergeSplitsIo(ItemTask ref) {
        this.ref = ref;
    }

    public ErrorState process() {
        ErrorState result = ErrorState.UnknownError;

        if (null == ref || null == ref.tasks)
            return result;

        BufferedSink out = null;
        BufferedSource source = null;
        try {
            out = Okio.buffer(Okio.appendingSink(new File(ref.downFile.tmpfilepath)));
            int i = 1;
            // Index 0 is not copied here; splits from index 1 on are appended in array order, so
            // ref.tasks must be ordered by position in the file.
            while (i != ref.tasks.length) {
                SplitItemTask task = ref.tasks[i];
                File ptf = new File(task.downFile.filepath);
                source = Okio.buffer(Okio.source(ptf));
                out.writeAll(source);
                source.close();
                ptf.delete();
                task.downFile.resetDlState();
                ++i;
            }
            out.close();
            result = ErrorState.Success;
        } catch (IOException e) {
            LogUtil.e(TAG, e + "");
            result = ErrorState.WriteFileError;
        } finally {
            closeQuietly(source);
            closeQuietly(out);
        }
        return result;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            LogUtil.e(TAG, e + "");
        }
    }

}
