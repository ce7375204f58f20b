/*
 * Writes a whole response body to the item's temp file, replacing its contents and counting from
 * zero. onResponse resets the retry state, brackets the copy with onStart and onEnd, and sends any
 * exception to the shared handler. It closes the response in every case. The copy reads up to 8192
 * bytes at a time, updating ref's counters and reporting progress after each read.
 */
package com.dev.downloader.io;

import com.dev.downloader.task.ItemTask;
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
 * write the whole response body to the temp file
 */
public class SinkResponseIo extends AbstractResponseIo {

    private static final String TAG = "SinkResponseIo";

    SinkResponseIo(ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        ref.retry.reset();
        try {

            onStart(response);
            return onResponseWithProgress(call, response);

        } catch (Exception e) {
            // After a handled exception the method falls through to return false.
            handleException(e, response);
        } finally {

            onEnd();

            response.close();
        }

        return false;
    }

    /**
     * onResponse with progress change feedback
     */
    private boolean onResponseWithProgress(Call call, Response response) throws IOException {
        File ptf = new File(ref.downFile.tmpfilepath);

        BufferedSource source = response.body().source();

        BufferedSink sink = Okio.buffer(Okio.sink(ptf));

        ref.bytesRead = 0L;

        BufferedSource bufferedSource = Okio.buffer(source);
        try {
            writeAll(sink, bufferedSource);
        } finally {
            // The sink is closed even when the copy throws, so the temp file is not left open.
            sink.close();
        }
        source.close();
        return true;
    }

    /**
     * copy source into sink, reporting progress
     */
    private void writeAll(BufferedSink sink, Source source) throws IOException {
        Buffer buffer = sink.buffer();
        long readCount;

        while ((readCount = source.read(buffer, 8192L)) != -1) {
            // Only complete segments are written to the file here; the remainder is written when
            // the sink is closed.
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
