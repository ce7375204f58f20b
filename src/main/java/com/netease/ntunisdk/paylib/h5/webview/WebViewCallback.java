package com.netease.ntunisdk.paylib.h5.webview;

import android.webkit.WebView;

/**
 * H5PayWebView 的页面事件。页面经 JS 桥 postMsgToNative 发出的消息按 methodId 分发到对应方法。
 */
public interface WebViewCallback {
    /**
     * @return true 表示已处理该跳转，WebView 不再加载
     */
    boolean onInterceptUrl(String url);

    /**
     * callbackToWeb 执行后的 JS 返回值
     */
    void onExecuteJS(String status);

    void onControl(String control);

    void onOpen(String url);

    void onPageFinish(WebView webView, String url);

    /**
     * @param from "js" 为页面关闭，"back" 为返回键
     */
    void onClose(String from, String code, String msg);

    void onNotifyNative(String methodName, String methodParams);

    /**
     * @param eventData 含 methodId、callback_id 等的 JSON
     */
    void onExecuteExtendFunc(String eventData);
}
