/*
 * Extends WebView to host the script bridge. regist applies the settings, then, when a listener is
 * given, installs a BridgeWebChromeClient whose callback forwards page requests to that listener,
 * and a WebViewClient that sends navigation, errors and resource interception through the same
 * listener. A list of URL prefixes, set by the page through setInterceptUrls, is shared by the
 * navigation hooks: any URL starting with one is handed to an ACTION_VIEW intent instead of being
 * loaded. File uploads go through the chrome client that regist creates. The custom chrome handle
 * is read at each callback, so it may be set before or after regist.
 */
package com.netease.mpay.widget.webview.js;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.webview.js.third.CustomChromeHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewEx extends WebView {
    /**
     * Weak, so the activity can be collected while the view lives; set only when regist receives a
     * non-null activity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced as a whole by the page through setInterceptUrls; while null, no URL is intercepted.
     */
    private ArrayList<String> interceptPrefixes;
    private BridgeWebChromeClient chromeClient;
    private CustomChromeHandle customChromeHandle;

    private boolean matchesInterceptPrefix(String url) {
        if (!TextUtils.isEmpty(url) && interceptPrefixes != null) {
            for (String s : interceptPrefixes) {
                if (!TextUtils.isEmpty(s)) {
                    String prefix = s.trim();
                    if (url.startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public WebViewEx(Context context) {
        super(context);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
    }

    /**
     * Does nothing for an empty URL or when the activity is gone or finishing; when no app handles
     * the intent, the ActivityNotFoundException is logged, not thrown.
     */
    private void launchExternalView(String url) {
        Activity activity = activityRef.get();
        if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Logging.logStackTrace(e);
            }
        }
    }


    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void regist(Activity activity, Config config, final WebViewExListener listener) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }
        getSettings().setDefaultTextEncodingName("UTF-8");

        // A Throwable from any of these three is logged; if an early call throws, the later ones
        // in this block are skipped, but the settings below still run.
        try {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setJavaScriptEnabled(true);
        } catch (Throwable t) {
            Logging.logStackTrace(t);
        }
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);

        // 开启AppCache（缓存）
        getSettings().setAppCacheEnabled(true);
        // The app cache is stored in the application's cache directory, reached through the
        // application context.
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Without a listener there is nothing to forward to, so chromeClient stays null and
        // uploadFiles does nothing.
        if (listener == null) {
            return;
        }

        // Every callback forwards to the listener except openExternalUrl and setInterceptUrls,
        // which act on this view itself.
        chromeClient = new BridgeWebChromeClient(activity, config, new BridgeCallback() {
            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void openExternalUrl(String url) {
                launchExternalView(url);
            }

            @Override
            public void setInterceptUrls(ArrayList<String> urlList) {
                // The page's list is stored as given, so later prefix checks see whatever list the
                // page last sent.
                WebViewEx.this.interceptPrefixes = urlList;
            }

            @Override
            public void clientLog(String log) {
                listener.clientLog(log);
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void toast(String text) {
                listener.toast(text);
            }

            @Override
            public void alert(String dialog) {
                listener.alert(dialog);
            }

            @Override
            public void onUserLogin(String jsonArrayString) {
                listener.onUserLogin(jsonArrayString);
            }

            @Override
            public void onQrcodeLogin(String json, String jsonParam) {
                listener.onQrcodeLogin(json, jsonParam);
            }

            @Override
            public void onUrsMobileLogin(String jsonArrayString) {
                listener.onUrsMobileLogin(jsonArrayString);
            }

            @Override
            public void onVerify(String jsonArrayString) {
                listener.onVerify(jsonArrayString);
            }

            @Override
            public void onVerifyFailure(String jsonArrayString) {
                listener.onVerifyFailure(jsonArrayString);
            }

            @Override
            public void onTokenRefresh(String json) {
                listener.onTokenRefresh(json);
            }

            @Override
            public void onRealnameVerify(String json) {
                listener.onRealnameVerify(json);
            }

            @Override
            public void onVerifyRelatedMobile() {
                listener.onVerifyRelatedMobile();
            }

            @Override
            public void onVerifyRelatedMobile(String json) {
                listener.onVerifyRelatedMobile(json);
            }

            @Override
            public void onMobileChanged(String jsonArrayString) {
                listener.onMobileChanged(jsonArrayString);
            }

            @Override
            public void changeNavigationTitle(String content) {
                listener.changeNavigationTitle(content);
            }

            @Override
            public void jumpToMobileChangePage() {
                listener.jumpToMobileChangePage();
            }

            @Override
            public void onMobileBindRelatedAccount(String json) {
                listener.onMobileBindRelatedAccount(json);
            }

            @Override
            public void setBackButton(boolean param) {
                listener.setBackButton(param);
            }

            @Override
            public void onPayFinished(int resultType) {
                listener.onPayFinished(resultType);
            }

            @Override
            public void onPayRedirect(int resultType) {
                listener.onPayRedirect(resultType);
            }

            @Override
            public void onError(int collectError) {
                listener.onError(collectError);
            }

            @Override
            public void onYiDunAliveDetect(String json) {
                listener.onYiDunAliveDetect(json);
            }

            @Override
            public void onGLFaceDetect(String json) {
                listener.onGLFaceDetect(json);
            }

            @Override
            public void onLogout(String json) {
                listener.onLogout(json);
            }

            @Override
            public void onUserLogout() {
                listener.onUserLogout();
            }

            @Override
            public void onSignOneStepPay(String json) {
                listener.onSignOneStepPay(json);
            }

            @Override
            public void saveToClipboard(String className) {
                listener.saveToClipboard(className);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void saveImage(String imageJson) {
                listener.saveImage(imageJson);
            }

        }) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // super runs first, so any bridge injection for this progress value happens before
                // the listener sees it.
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The listener decides first; only when it returns false does the default window
                // handling apply.
                if (listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The custom handle decides first; when it is null or returns false, the default
                // chooser handling runs.
                if (customChromeHandle != null && customChromeHandle.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // When the custom handle takes the request, super is skipped, so the request is
                // left entirely to that handle.
                if (customChromeHandle != null && customChromeHandle.onPermissionRequest(request)) {
                    return;
                }
                super.onPermissionRequest(request);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        };

        // Upload support is enabled only when the config asks for it, limited to its maxFiles;
        // results then come back through uploadFiles.
        if (config.uploadFile.enabled) {
            chromeClient.enableUploadFiles(activity, config.uploadFile.maxFiles);
        }

        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null response from the listener replaces the resource; null falls back to
                // the default, which loads it normally.
                WebResourceResponse res = listener.shouldInterceptRequest(view, url);
                if (res == null) {
                    res = super.shouldInterceptRequest(view, url);
                }
                return res;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse res = listener.shouldInterceptRequest(view, request);
                if (res == null) {
                    res = super.shouldInterceptRequest(view, request);
                }
                return res;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // For a subresource error the details are read defensively. Example: a null
                // request makes getUrl throw, so the listener gets url null, code -1 and
                // description "".
                super.onReceivedError(view, request, error);
                // For the main frame, super already passed this error to the overload above.
                if (request != null && request.isForMainFrame()) {
                    return;
                }
                String url = null;
                int errorCode = -1;
                String description = "";
                try {
                    url = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    description = String.valueOf(error.getDescription());
                } catch (Exception e) {
                    Logging.logStackTrace(e);
                }
                listener.onReceivedError(view, errorCode, description, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL becomes "", which matches no prefix and goes on to the
                // listener.
                String url = (request != null && request.getUrl() != null) ? request.getUrl().toString() : "";
                // The prefix check comes before the listener, so the listener never sees URLs that
                // are opened externally.
                if (matchesInterceptPrefix(url)) {
                    launchExternalView(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, request))
                    return true;
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same order as the request-based overload: prefixes first, then the listener,
                // then the default.
                if (matchesInterceptPrefix(url)) {
                    launchExternalView(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, url))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onFormResubmission(WebView view,
                                           final Message dontResend, final Message resend) {
                // ignore webpage warning
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    getSettings().setJavaScriptEnabled(!TextUtils.equals(url, "file://"));
                } catch (Throwable t) {
                    Logging.logStackTrace(t);
                }
                super.onPageStarted(view, url, favicon);
                // An intercepted URL is stopped and opened externally, and the listener's
                // onPageStarted is then not called for it.
                if (matchesInterceptPrefix(url)) {
                    view.stopLoading();
                    launchExternalView(url);
                } else {
                    listener.onPageStarted(view, url, favicon);
                }
            }

        });
    }

    /**
     * Does nothing until regist has installed a chrome client; otherwise passes the activity
     * result for a file chooser to it.
     */
    public void uploadFiles(int requestCode, Intent intent) {
        if (chromeClient != null) {
            chromeClient.uploadFiles(requestCode, intent);
        }
    }

    public void setCustomChromeHandle(CustomChromeHandle customChromeHandle) {
        Logging.log("setCustomChromeHandle: " + customChromeHandle);
        // May be null, which returns the file chooser and permission callbacks to their default
        // handling.
        this.customChromeHandle = customChromeHandle;
    }

    @Override
    public void setOverScrollMode (int mode) {
        // A Throwable from the platform's setOverScrollMode is logged and not propagated to the
        // caller.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            Logging.logStackTrace(t);
        }
    }
}
