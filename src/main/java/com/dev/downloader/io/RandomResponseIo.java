/*
 * Streams a response body into the item's temp file and resumes when the server sends a partial
 * response. A 206 with a non-empty temp file appends, with bytesRead starting at the file's
 * length. Any other response overwrites the file from zero, and a 416 is accepted as success
 * without writing. Bytes are copied in 8 KiB reads with progress after each, and once copying
 * starts, onEnd and closing the streams run on success and failure alike.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.Buffer;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Source;

import java.io.File;
import java.io.IOException;

/**
 * write response to the temp file, appending on a partial (206) response
 */
public class RandomResponseIo extends AbstractResponseIo {

    private static final String TAG = "RandomResponseIo";
    private static final int BUF_SIZE = 8 << 10;

    public RandomResponseIo(ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        // 416 (range not satisfiable) is treated as nothing left to fetch, so the body is closed
        // and the item counts as successful.
        if (416 == response.code()) {
            response.body().close();
            return true;
        }
        boolean b = true;
        try {
            File ptf = new File(ref.downFile.tmpfilepath);
            BufferedSource source = response.body().source();
            BufferedSink sink;
            if (206 == response.code() && ptf.length() > 0) {
                // Starting from the existing length makes progress and totals include the bytes
                // downloaded earlier.
                ref.bytesRead = ptf.length();
                sink = Okio.buffer(Okio.appendingSink(ptf));
            } else {
                ref.bytesRead = 0L;
                sink = Okio.buffer(Okio.sink(ptf));
            }
            ref.retry.reset();
            try {

                onStart(response);
                writeAll(sink, source);
                sink.close();

            } catch (Exception e) {
                handleException(e, response);
                return false;
            } finally {
                onEnd();

                try {
                    sink.close();
                    source.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
        } catch (Exception e1) {
            // Failures outside the copy, such as opening the temp file, end here as
            // WriteFileError.
            b = false;
            LogUtil.e(TAG, e1.getMessage() + "");
            ref.finishState = ErrorState.WriteFileError;
        }
        return b;
    }

    /**
     * copy source into sink, reporting progress
     */
    private void writeAll(BufferedSink sink, Source source) throws IOException {
        Buffer buffer = sink.buffer();
        long readCount;

        // read returns -1 only at end of body; emitCompleteSegments pushes full segments to the
        // file so the buffer stays small.
        while ((readCount = source.read(buffer, BUF_SIZE)) != -1) {
            sink.emitCompleteSegments();
            ref.bytesRead += readCount;
            ref.bytesTransfer += readCount;
            bytesCalculate += readCount;
            onProgress();
        }

        /*
         * [1] end main loop
         * [2] update ui
         */

        onProgress(true);
    }

}
