/*
 * For GET requests tagged with a DownFile, records a time mark through TimeRecordUtil before
 * passing the unchanged request on, so the mark is taken before the network exchange starts; other
 * requests pass straight through.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.TimeRecordUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request srcRequest = chain.request();
        DownFile downFile = srcRequest.tag(DownFile.class);
        if (null != downFile && TextUtils.equals(srcRequest.method(), "GET")) {
            TimeRecordUtil.mark(downFile);
        }
        Response response = chain.proceed(srcRequest);
        return response;
    }
}
