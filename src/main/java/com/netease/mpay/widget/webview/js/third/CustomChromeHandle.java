package com.netease.mpay.widget.webview.js.third;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets the host take over the page's file chooser and permission requests; true means handled.
 */
public interface CustomChromeHandle {
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    boolean onPermissionRequest(PermissionRequest request);
}
