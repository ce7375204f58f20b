/*
 * Rewrites each outgoing download request. It always sets the User-Agent. When the request carries
 * both an ItemTask and a DownFile tag, it also adds the group's orbitId header, asks for an
 * uncompressed body in the range and HEAD cases, computes a Range header, and forces list requests
 * past the cache.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Version;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.netease.ntunisdk.okhttp3.CacheControl;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request srcRequest = chain.request();
        Request.Builder builder = srcRequest.newBuilder();
        // header() replaces any User-Agent already on the request rather than adding a second one.
        builder.header("User-Agent", Version.UA);

        ItemTask itemTask = srcRequest.tag(ItemTask.class);
        DownFile downFile = srcRequest.tag(DownFile.class);
        // Requests without both tags pass through with only the User-Agent changed.
        if (null != downFile && null != itemTask) {
            // orbit-id
            if (null != itemTask.groupRef.get()) {
                builder.addHeader("X-Ntes-Orbit-ID", itemTask.groupRef.get().orbitId.value());
            }

            // head 与 multipart 的时候 不处理 Range
            boolean breakPoint = DownloadTypeUtil.shouldContinueFromBreakPoint(downFile);
            boolean firstLast = DownloadTypeUtil.shouldFirstLast(downFile);
            boolean get = srcRequest.method().equalsIgnoreCase("GET");

            // 是否接受压缩
            if (srcRequest.method().equalsIgnoreCase("HEAD")
                    || firstLast || breakPoint || downFile.base.acceptIdentity()) {
                // "identity" asks the server not to compress the body. It is sent for HEAD
                // requests, resumed or first/last ranged downloads, and files whose base asks for
                // it.
                builder.addHeader("Accept-Encoding", "identity");
            }
            if ((downFile.isOtherType() || downFile.isPatchType()) && downFile.base.noAcceptEncodingType()) {
                builder.addHeader("Accept-Encoding", "identity");
            }

            // range among all
            if (MultiRangeState.Parent == itemTask.multiRangeState && null != itemTask.multiRange) {
                // A parent of a multi-range group sends its prebuilt multiRange span as is.
                // Otherwise only GET requests that resume or use first/last get a range.
                builder.addHeader("Range", "bytes=" + itemTask.multiRange);
            } else if (get && (breakPoint || firstLast)) {
                // multi range of 1 item
                long begin = breakPoint ? downFile.tmpFileLength() : 0;
                // Example: with first=100, last=200, a 30-byte tmp file and both flags set, begin
                // is 130 and end is 199, giving "bytes=130-199". Resume alone with 30 bytes gives
                // the open-ended "bytes=30-".
                String endStr = "";
                if (firstLast) {
                    begin += downFile.first;
                    endStr = String.valueOf(downFile.last - 1);
                }
                // The range is also stored on the task in bracket form, e.g. "[130-199]".
                itemTask.range = "[" + begin + "-" + endStr + "]";
                builder.addHeader("Range", "bytes=" + begin + "-" + endStr);
            }

            // list 请求 不走cache
            if (downFile.isListType()) {
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
        }
        return chain.proceed(builder.build());
    }
}
