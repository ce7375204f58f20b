package com.netease.ntunisdk.paylib.h5.webview;

/**
 * 预加载结果
 */
public interface PreloadCallback {
    void onPreloadSuccess(String preloadedUrl, long loadTime);

    /**
     * @param errorCode -1 参数无效，-2 超时，-3 加载出错，-4 异常
     */
    void onPreloadFailed(String errorUrl, int errorCode, String errorMessage);
}
