/*
 * Downloads one response body into a byte array kept on ref instead of a file. The size is capped
 * by the RAM limit from the task's base settings. onResponse takes the single-array path when the
 * total size is known and the chunk-list path when it is not, and closes the response after either
 * path. Both paths update ref's bytesRead and bytesTransfer and report progress through the
 * inherited onProgress.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * write response data to internal memory
 *
 * @see MultiRangeResponseIo
 */
public class InternalMemoryResponseIo extends AbstractResponseIo {

    private static final String TAG = "InternalMemoryResponseIo";

    /**
     * Byte ceiling for one item, read once at construction; crossing it fails the item with
     * SingleFileTooLargeForInternalMemory.
     */
    private final long MAX_SIZE;

    InternalMemoryResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        // A known size is rejected before any body byte is read; an unknown size (zero or less)
        // passes here and is checked while streaming.
        if (ref.bytesTotal > MAX_SIZE) {
            ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
            return false;
        }

        try {

            // 0L < ref.bytesTotal
            // which means length known
            return 0L < ref.bytesTotal
                    ? processWithLength(response, ref.bytesTotal)
                    : processWithoutLength(response);

        } finally {
            // close the response in any case
            response.close();
        }
    }

    private boolean processWithLength(Response response, long length) throws IOException {
        byte[] bytes;

        try {

            // The existing array is reused when its length already matches, so a retry of the same
            // item allocates nothing new.
            if (null == ref.bytes || length != ref.bytes.length)
                ref.bytes = new byte[(int) length];

        } catch (Error error) {
            // A failed allocation surfaces as an Error such as OutOfMemoryError, which is mapped
            // to InternalMemoryNotEnough instead of ending the download abruptly.
            LogUtil.e(TAG, "" + error);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }

        bytes = ref.bytes;
        // Progress restarts from zero because every attempt refills the array from index 0.
        ref.bytesRead = 0L;
        onStart(response);
        InputStream is = response.body().byteStream();
        ref.retry.reset();

        /*
         * main loop
         */

        int index = 0;

        try {

            while (index < bytes.length) {

                // The loop stops once length bytes are in, and a stream that ends first throws.
                int bur = is.read(bytes, index, bytes.length - index);

                if (bur > 0) {
                    index += bur;
                    ref.bytesRead += bur;
                    ref.bytesTransfer += bur;
                    bytesCalculate += bur;
                    if (bytes.length < index)
                        throw new IllegalStateException("read more than length");
                    onProgress();
                } else
                    throw new EOFException("stream ended before length");
            }

            /*
             * [1] end main loop
             * [2] update ui
             */

            onProgress(true);

            return true;

        } catch (IOException e) {
            // Read failures, including the early-end EOFException, go to the shared handler, and
            // the method then returns false.
            handleException(e, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {

            onEnd();

            is.close();
        }

        return false;
    }

    private boolean processWithoutLength(Response response) throws IOException {
        // Chunks are kept in arrival order and merged only after the stream ends, since the final
        // size is not known in advance.
        List<ByteUnit> units = new LinkedList<>();
        InputStream is = response.body().byteStream();
        ref.retry.reset();
        ref.bytesRead = 0L;
        final int BUF_SIZE = 8192;

        /*
         * main loop
         */

        byte[] bs = new byte[BUF_SIZE];

        try {

            while (true) {

                int bur = is.read(bs);

                if (bur > 0) {

                    // The unit keeps a reference to bs, which is why a fresh buffer is allocated
                    // below instead of reusing this one.
                    units.add(new ByteUnit(bs, bur));
                    ref.bytesRead += bur;
                    ref.bytesTransfer += bur;

                    // The limit is checked after each chunk, so at most one chunk beyond MAX_SIZE
                    // is held before the collected units are dropped.
                    if (ref.bytesRead > MAX_SIZE) {
                        ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
                        units.clear();
                        return false;
                    }

                    onProgress();

                    bs = new byte[BUF_SIZE];

                } else
                    break;

            }

            /*
             * [1] merge units to whole byte array
             * [2] update progress
             * [3] termination
             */

            int total = 0;

            // Example: chunks of 8192, 8192 and 3616 bytes give bytesRead 20000, so the array is
            // sized to 20000 and the units are copied at offsets 0, 8192 and 16384.
            if (null == ref.bytes || ref.bytesRead != ref.bytes.length)
                ref.bytes = new byte[(int) ref.bytesRead];

            for (ByteUnit unit : units) {
                System.arraycopy(unit.bs, 0, ref.bytes, total, unit.len);
                total += unit.len;
                unit.clear();
            }

            units.clear();

            onProgress(true);

            return true;

        } catch (IOException e) {
            handleException(e, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {

            is.close();

        }

        return false;
    }

    /**
     * One read chunk and its valid length; len fits in a short because a chunk holds at most 8192
     * bytes.
     */
    private final static class ByteUnit {

        byte[] bs;
        short len;

        ByteUnit(byte[] b, int l) {
            bs = b;
            len = (short) l;
        }

        void clear() {
            bs = null;
            len = 0;
        }

    }

}
