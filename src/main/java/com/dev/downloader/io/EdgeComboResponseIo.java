/*
 * Splits one successful response, whose body is the children's data laid end to end, into each
 * child's tmp file. The Content-Length must equal the parent file's size. Each child then takes
 * the next size() bytes in order, with no gaps skipped. The first failure stops the loop and
 * becomes the parent's state.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EdgeComboResponseIo extends AbstractResponseIo {
    private static final String TAG = EdgeComboResponseIo.class.getSimpleName();

    EdgeComboResponseIo(ItemTask itemTask) {
        super(itemTask);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        BufferedSource source = response.body().source();

        boolean success = false;
        // isSuccessful accepts any 2xx status, unlike the 206-only check in ClientMergeResponseIo.
        if (!response.isSuccessful()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }
        String contentLength = response.header("content-length");
        if (TextUtils.isEmpty(contentLength)) {
            LogUtil.e(TAG, "content length error");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }

        long length = ref.downFile.size();
        long contentLengthInt = Long.parseLong(contentLength);
        // Example: a parent of size 30 with children of 10 and 20 bytes needs Content-Length 30;
        // the first 10 bytes go to the first child and the next 20 to the second.
        if (length != contentLengthInt) {
            LogUtil.e(TAG, "content length error, " + length + "vs" + contentLength);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }

        try {
            // Starts false, so a parent with no child tasks reports failure.
            boolean eachSuccess = false;
            for (ItemTask itemTask : ref.multiChildTasks) {
                itemTask.downFile.onDlStart();
                length = itemTask.downFile.size();
                eachSuccess = toEachFile(response, source, length, itemTask);
                if (!eachSuccess) {
                    ref.finishState = itemTask.finishState;
                    break;
                }
                onProgress();
            }
            success = eachSuccess;
            onProgress(true);
            source.close();
        } catch (Exception e) {
            // Errors thrown from a part, such as a tmp file that cannot be opened, end as
            // WriteFileError.
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            response.close();
        }
        return success;
    }

    /** * 处理文件块 */
    private boolean toEachFile(Response response, BufferedSource source, long length, ItemTask task) throws IOException {
        task.bytesRead = 0;

        // Opening without append overwrites the child's tmp file; write consumes exactly length
        // bytes or throws EOFException.
        BufferedSink sink = Okio.buffer(Okio.sink(new File(task.downFile.tmpfilepath)));
        task.retry.reset();
        try {
            sink.write(source, length);
            sink.close();
            task.bytesRead += length;
            task.bytesTransfer += length;

            onProgress();
            return true;
        } catch (FileNotFoundException e) {
            task.finishState = ErrorState.WriteFileError;
        } catch (Exception e) {
            handleException(e, task, response);
        } finally {
            try {
                sink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
