/*
 * Parses a multipart (HTTP 206) range response by hand and routes each part to the task that
 * requested that byte range. The boundary comes from the Content-Type header, and the body is then
 * scanned line by line. At each boundary line the part headers are read and the Content-Range is
 * matched against the next task in order, ref first and then ref.multiChildTasks. Exactly that
 * many bytes are then copied into memory or into the task's temp file. A mismatch or bad header
 * stops the scan and leaves the error in ref.finishState.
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

/**
 * a raw implementation of multi-range
 *
 * @see InternalMemoryResponseIo
 */
public class MultiRangeResponseIo extends AbstractResponseIo {

    private static final String TAG = "MultiRangeResponseIo";
    /**
     * Per-part byte ceiling for memory mode, taken from the RAM limit at construction.
     */
    private final long MAX_SIZE;

    MultiRangeResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        BufferedSource source = response.body().source();

        boolean result = false;

        // A multi-range body only comes with status 206; any other status means the ranges were
        // not honored, so nothing is parsed.
        if (206 != response.code()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        String cct = response.header("content-type");
        String boundary = null;

        if (TextUtils.isEmpty(cct)) {
            LogUtil.e(TAG, "content type error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }
        // Example: "multipart/byteranges; boundary=ABC" splits into two pieces, and the trimmed
        // second piece yields the boundary ABC.
        String[] arr = cct.split(";");

        if (arr.length <= 0) {
            LogUtil.e(TAG, "content type error - 2, " + cct);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        /*
         * find boundary
         */

        for (String s : arr) {
            String t = s.trim();
            if (t.startsWith("boundary=")) {
                boundary = t.replace("boundary=", "");
            }
        }

        if (TextUtils.isEmpty(boundary)) {
            LogUtil.e(TAG, "no boundary found - 3, " + cct);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        // A quoted boundary value is unwrapped, since the separator lines in the body carry it
        // without quotes.
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
            LogUtil.w(TAG, "this stupid cdn provided a stupid boundary");
        }

        /*
         * process
         */

        onStart(response);

        try {

            String line = source.readUtf8Line(); // start from here
            boolean eachResult = true;
            int index = -1;
            ItemTask itemTask;

            while (line != null) {
                // Lines outside a part are skipped; only a line containing the boundary starts
                // reading part headers.
                if (line.contains(boundary)) {

                    // Each part must begin with a Content-Type line followed by a Content-Range
                    // line; a missing Content-Type is taken as the end of the parts.
                    String s0 = source.readUtf8Line(); // Content-Type
                    if (null == s0 || !s0.contains("Content-Type")) {
                        LogUtil.i(TAG, "no Content-Type found, multi bytes end here");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    String s1 = source.readUtf8Line(); // Content-Range
                    if (null == s1 || !s1.contains("Content-Range")) {
                        LogUtil.e(TAG, "no Content-Range found - 4");
                        ref.finishState = ErrorState.MultiRangeError;
                        eachResult = false;
                        break;
                    }

                    // Example: "Content-Range: bytes 100-199/1000" reduces to "100-199", giving
                    // first 100, last 200 (exclusive) and len 100.
                    s1 = s1.replace("Content-Range:", "").trim();
                    if (s1.contains("bytes "))
                        s1 = s1.replace("bytes ", "").trim();
                    int offset = s1.indexOf("/");
                    offset = 0 <= offset ? offset : s1.length();
                    s1 = s1.substring(0, offset).trim();

                    if (!s1.contains("-")) {
                        LogUtil.e(TAG, "no Content-Range invalid - 5");
                        ref.finishState = ErrorState.MultiRangeError;
                        eachResult = false;
                        break;
                    }

                    String[] arr1 = s1.split("-");
                    long first = Long.parseLong(arr1[0]);
                    long last = Long.parseLong(arr1[1]) + 1L;
                    long len = last - first;

                    // jump empty line
                    source.readUtf8Line();

                    // index counts the parts already handled: -1 selects ref, then 0, 1 and so on
                    // select the child tasks, so parts must arrive in the order the tasks were
                    // requested.
                    itemTask = -1 < index
                            ? ref.multiChildTasks[index]
                            : ref;

                    // Because last is the end plus one, downFile.last must hold the exclusive end
                    // of the requested range for the match to succeed.
                    if (first == itemTask.downFile.first && last == itemTask.downFile.last) {

                        itemTask.downFile.onDlStart();

                        eachResult = toEach(response, source, len, itemTask);

                        ++index;

                        if (!eachResult) {
                            ref.finishState = itemTask.finishState;
                            break;
                        }
                    } else {
                        LogUtil.e(TAG, "return range not identical with item task");
                        ref.finishState = ErrorState.MultiRangeError;
                        eachResult = false;
                        break;
                    }
                }
                line = source.readUtf8Line();
            }

            // Progress is finalized and the source closed whether the scan ended at end of body or
            // by a break.
            result = eachResult;

            /*
             * [1] end main loop
             * [2] update ui
             */

            onProgress(true);
            source.close();

        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
            source.close();
        } finally {
            onEnd();
        }

        return result;
    }

    private boolean toEach(Response response, BufferedSource source, long len, ItemTask itemTask) throws IOException {

        // A known bytesTotal must equal the part length; zero or less means the size was unknown
        // and any part length is accepted.
        if (len != itemTask.bytesTotal && itemTask.bytesTotal > 0) {
            itemTask.finishState = ErrorState.MultiRangeError;
            return false;
        }

        boolean result = itemTask.downFile.base.rammode
                ? toEachRam(response, source, len, itemTask)
                : toEachFile(response, source, len, itemTask);
        return result;
    }

    /**
     * write data to memory bytes
     */

    private boolean toEachRam(Response response, BufferedSource source, long len, ItemTask itemTask) throws IOException {

        byte[] bytes;

        // This throw happens outside the method's own try, so the error travels up to onResponse
        // and is recorded there as WriteFileError.
        if (len > MAX_SIZE) {
            throw new IOException("max length reached");
        }

        /*
         * prepare storage
         */

        try {

            // A fresh array is allocated for each part; an allocation Error becomes
            // InternalMemoryNotEnough for that task.
            itemTask.bytes = new byte[(int) len];

        } catch (Error error) {
            LogUtil.e(TAG, "" + error);

            itemTask.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }

        bytes = itemTask.bytes;
        itemTask.bytesRead = 0L;

        try {

            itemTask.retry.reset();

            /*
             * main loop
             */

            int index = 0;

            while (index < bytes.length) {
                // The loop stops once the array is full, and a stream that ends first throws.
                // Exactly len bytes are taken, so the next part's boundary stays in source.
                int bur = source.read(bytes, index, bytes.length - index);

                if (bur > 0) {
                    index += bur;
                    itemTask.bytesRead += bur;
                    itemTask.bytesTransfer += bur;
                    bytesCalculate += bur;
                    if (bytes.length < index)
                        throw new IllegalStateException("read more than length");
                    onProgress();
                } else
                    throw new EOFException("stream ended before length");
            }

        } catch (IOException e) {
            // The shared handler receives the child task, and returning false ends the scan in
            // onResponse.
            handleException(e, itemTask, response);
            return false;
        } catch (IllegalStateException e) {
            itemTask.finishState = ErrorState.SizeError;
            return false;
        }

        return true;
    }

    /**
     * write data to file
     */

    private boolean toEachFile(Response response, BufferedSource source, long len, ItemTask itemTask) throws IOException {
        itemTask.bytesRead = 0L;
        // Okio.sink without appending truncates the temp file, so each part is written from
        // scratch.
        BufferedSink sink = Okio.buffer(Okio.sink(new File(itemTask.downFile.tmpfilepath)));
        itemTask.retry.reset();
        boolean written = false;
        try {
            // write(source, len) copies exactly len bytes and throws EOFException if the body ends
            // first, leaving the next boundary line unread in source.
            sink.write(source, len);
            itemTask.bytesRead += len;
            itemTask.bytesTransfer += len;
            bytesCalculate += len;
            onProgress();
            written = true;
        } catch (FileNotFoundException e) {
            itemTask.finishState = ErrorState.WriteFileError;
            return false;
        } catch (Exception e) {
            handleException(e, itemTask, response);
            return false;

        } finally {
            try {
                // A close failure after a complete write still fails the part, because buffered
                // bytes may not have reached the file.
                sink.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                if (written) {
                    itemTask.finishState = ErrorState.WriteFileError;
                    written = false;
                }
            }
        }
        return written;
    }

}
