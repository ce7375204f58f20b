package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The WebView of the H5 pay page. It injects the asset NTWKJSBridge.js, through which the page
 * calls AndroidJSBridge.postMsgToNative({"methodId": ..., "reqData": {...}}):
 * execute_extend_func, notify_native and closeWebView go to the matching WebViewCallback method.
 * Native answers with callbackToWeb(name, data), which calls the page's global function name(data).
 */
public class H5PayWebView {
    private static final String TAG = "H5PayWebView";
    private static final String JS_BRIDGE_NAME = "AndroidJSBridge";
    private static final String JS_BRIDGE_ASSET = "NTWKJSBridge.js";

    private final List<String> userAgentParts = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private WebView webView;
    private WebViewCallback callback;
    private String bridgeJs;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        bridgeJs = readAsset(activity, JS_BRIDGE_ASSET);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Adds one part to the User-Agent, separated by a space.
     */
    public H5PayWebView appendUserAgent(String part) {
        userAgentParts.add(part);
        return this;
    }

    /**
     * Shows the page over the activity's content and loads url.
     */
    public void openWebView(Activity activity, String url, WebViewConfig config, WebViewCallback callback) {
        this.callback = callback;
        webView = createWebView(activity, config);
        webView.setWebViewClient(new BridgeClient());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onOpen(url);
        }
        webView.loadUrl(url);
    }

    /**
     * Loads url in an off-screen WebView so that a later open is served from cache. The callback
     * gets success when the page finishes, or failure on a load error or after loadTimeout ms.
     */
    public void preloadWebView(Context context, final String url, WebViewConfig config, long loadTimeout,
                               final PreloadCallback preloadCallback) {
        final long start = System.currentTimeMillis();
        final AtomicBoolean done = new AtomicBoolean(false);
        if (bridgeJs == null) {
            bridgeJs = readAsset(context, JS_BRIDGE_ASSET);
        }
        webView = createWebView(context, config);
        webView.setWebViewClient(new BridgeClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    DataManager.getInstance().setPreloaded(true);
                    H5PayHelper.reportWebViewLoadFinish(url, 0, start, true);
                    if (preloadCallback != null) {
                        preloadCallback.onPreloadSuccess(url, System.currentTimeMillis() - start);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && done.compareAndSet(false, true)) {
                    handler.removeCallbacksAndMessages(null);
                    H5PayHelper.reportWebViewLoadFinish(url, 1, start, true);
                    if (preloadCallback != null) {
                        preloadCallback.onPreloadFailed(url, -3, String.valueOf(error.getDescription()));
                    }
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done.compareAndSet(false, true)) {
                    H5PayHelper.reportWebViewLoadFinish(url, 1, start, true);
                    if (preloadCallback != null) {
                        preloadCallback.onPreloadFailed(url, -2, "Preload timeout after " + loadTimeout + "ms");
                    }
                }
            }
        }, loadTimeout);
        webView.loadUrl(url);
    }

    /**
     * @param control "hidden" hides the page, "show" shows it again
     */
    public void controlWebView(String control) {
        if (webView == null) {
            return;
        }
        if ("hidden".equals(control)) {
            webView.setVisibility(View.GONE);
        } else if ("show".equals(control)) {
            webView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.onControl(control);
        }
    }

    /**
     * Calls the page's global function name with data (a JSON text) as its argument.
     */
    public void callbackToWeb(String name, String data) {
        final String script = "(function(){var f=window[" + JSONObject.quote(name) + "];"
                + "if(typeof f==='function'){return f(" + JSONObject.quote(data) + ");}})()";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (callback != null) {
                            callback.onExecuteJS(value);
                        }
                    }
                });
            }
        });
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The back key closes the pay page as a user cancel (code "3").
     */
    public void onBackPressed() {
        if (callback != null) {
            callback.onClose("back", "3", "back pressed");
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    private WebView createWebView(Context context, WebViewConfig config) {
        WebView.setWebContentsDebuggingEnabled(debugMode);
        WebView view = new WebView(context);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        StringBuilder ua = new StringBuilder(String.valueOf(settings.getUserAgentString()));
        for (String part : userAgentParts) {
            ua.append(' ').append(part);
        }
        settings.setUserAgentString(ua.toString());
        if (config != null) {
            view.setBackgroundColor(config.getBackgroundColor());
        }
        view.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        return view;
    }

    private void injectBridge(WebView view) {
        if (bridgeJs != null) {
            view.evaluateJavascript(bridgeJs, null);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to read " + name, e);
            return null;
        }
    }

    /**
     * Injects the bridge at page start and finish, and hands page events to the callback.
     */
    private class BridgeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return callback != null && callback.onInterceptUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            injectBridge(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectBridge(view);
            if (callback != null) {
                callback.onPageFinish(view, url);
            }
        }
    }

    /**
     * The object the page reaches as window.AndroidJSBridge. Messages arrive on the WebView's
     * bridge thread and are handled on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void postMsgToNative(final String json) {
            LogHelper.d(TAG, "postMsgToNative " + json);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    dispatch(json);
                }
            });
        }
    }

    private void dispatch(String json) {
        WebViewCallback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            JSONObject msg = new JSONObject(json);
            String methodId = msg.optString("methodId");
            JSONObject reqData = msg.optJSONObject("reqData");
            if (reqData == null) {
                reqData = new JSONObject();
            }
            if ("execute_extend_func".equals(methodId)) {
                cb.onExecuteExtendFunc(reqData.toString());
            } else if ("notify_native".equals(methodId)) {
                cb.onNotifyNative(reqData.optString("methodId"), reqData.toString());
            } else if ("closeWebView".equalsIgnoreCase(methodId)) {
                cb.onClose("js", reqData.optString("code", null), reqData.optString("msg", null));
            } else {
                LogHelper.e(TAG, "Unknown bridge method: " + methodId);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Bad bridge message: " + json, e);
        }
    }
}
