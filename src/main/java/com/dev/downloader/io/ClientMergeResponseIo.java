/*
 * Splits one 206 multi-range response between the parent task and its children. It first checks
 * the status and that the Content-Range span matches the parent's multiRange. It then writes the
 * parent's bytes, and for each child skips any gap in the stream and writes the child's bytes,
 * into a memory block or the tmp file depending on rammode. Any failure sets the parent's
 * finishState.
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

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClientMergeResponseIo extends AbstractResponseIo {
    private static final String TAG = ClientMergeResponseIo.class.getSimpleName();
    /**
     * Largest block, in bytes, that toEachRam will hold in memory, taken from the file's ramlimit.
     */
    private final long MAX_SIZE;

    ClientMergeResponseIo(ItemTask itemTask) {
        super(itemTask);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        BufferedSource source = response.body().source();

        boolean success = false;
        // Only 206 Partial Content is accepted; any other status fails the group with
        // MultiRangeError.
        if (206 != response.code()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }
        String contentStr = response.header("content-range");
        if (TextUtils.isEmpty(contentStr)) {
            LogUtil.e(TAG, "content range error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }
        // Example: "bytes 0-499/1000" gives "0-499", which must equal multiRange ignoring case;
        // without a "/", the whole header value is used.
        int split = contentStr.indexOf("/");
        String range = contentStr.substring(0, split < 0 ? contentStr.length() : split)
                .replace("bytes", "")
                .trim();
        if (!range.equalsIgnoreCase(ref.multiRange)) {
            LogUtil.e(TAG, "content range error - 2: " + range + " vs " + ref.multiRange);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return success;
        }

        try {
            long first = ref.downFile.first;
            long length = ref.downFile.size();
            // end tracks the absolute file offset the stream has reached; the parent's part is
            // read first, starting at its first.
            long end = first + length;
            boolean eachSuccess = toEach(response, source, length, ref);
            onProgress();
            if (eachSuccess) {
                for (ItemTask itemTask : ref.multiChildTasks) {
                    // Children must be ordered by first and must not overlap. A gap is skipped and
                    // counted in the parent's bytesTransfer. Example: a parent with first 0 and
                    // size 100 gives end 100; a child at 150 skips 50 bytes, and a 30-byte child
                    // then moves end to 180.
                    if (itemTask.downFile.first > end) {
                        long skip = itemTask.downFile.first - end;
                        source.skip(skip);
                        ref.bytesTransfer += skip;
                        end = itemTask.downFile.first;
                    }
                    length = itemTask.downFile.size();
                    itemTask.downFile.onDlStart();
                    eachSuccess = toEach(response, source, length, itemTask);
                    if (!eachSuccess) {
                        // The failing child's state becomes the parent's, and later children are
                        // not read.
                        ref.finishState = itemTask.finishState;
                        break;
                    }
                    end += length;
                    onProgress();
                }
            }
            success = eachSuccess;
            onProgress(true);
            source.close();
        } catch (Exception e) {
            // Exceptions thrown out of a part end as WriteFileError, e.g. a block over ramlimit or
            // a tmp file that cannot be opened; the response is closed either way.
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            response.close();
        }
        return success;
    }

    private boolean toEach(Response response, BufferedSource source, long length, ItemTask task) throws IOException {
        // A positive bytesTotal must equal the expected length; zero or a negative value skips
        // this check.
        if (length != task.bytesTotal && 0 < task.bytesTotal) {
            task.finishState = ErrorState.MultiRangeError;
            return false;
        }

        if (task.downFile.base.rammode) {
            return toEachRam(response, source, length, task);
        } else {
            return toEachFile(response, source, length, task);
        }
    }

    /** * 处理内存块 */
    private boolean toEachRam(Response response, BufferedSource source, long length, ItemTask task) throws IOException {
        // Thrown before the guarded reads, so onResponse maps it to WriteFileError.
        if (length > MAX_SIZE) {
            throw new IOException("max length reached");
        }

        boolean success = false;

        // 申请内存块
        try {
            // A failed allocation such as OutOfMemoryError is caught as an Error and reported as
            // InternalMemoryNotEnough.
            task.bytes = new byte[(int) length];
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            task.finishState = ErrorState.InternalMemoryNotEnough;
            return success;
        }
        byte[] bytes = task.bytes;
        task.bytesRead = 0;

        try {
            task.retry.reset();
            int offset = 0;
            // Fills the block exactly. A read of zero or less before it is full becomes an
            // EOFException, which goes through handleException.
            while (offset < bytes.length) {
                int read = source.read(bytes, offset, bytes.length - offset);
                if (read <= 0) {
                    throw new EOFException("stream ended before length");
                }

                offset += read;
                task.bytesRead += read;
                task.bytesTransfer += read;

                if (bytes.length < offset) {
                    throw new IllegalStateException("read more than length");
                } else {
                    onProgress();
                }
            }
            return true;
        } catch (IOException e) {
            handleException(e, task, response);
        } catch (IllegalStateException e) {
            task.finishState = ErrorState.SizeError;
        }
        return success;
    }

    /** * 处理文件块 */
    private boolean toEachFile(Response response, BufferedSource source, long length, ItemTask task) throws IOException {
        task.bytesRead = 0;

        // Okio.sink(File) opens without append, so an existing tmp file is overwritten; a failure
        // to open propagates to onResponse.
        BufferedSink sink = Okio.buffer(Okio.sink(new File(task.downFile.tmpfilepath)));
        task.retry.reset();
        try {
            // write(source, length) consumes exactly length bytes or throws EOFException, leaving
            // the stream at the start of the next part.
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
