/*
 * Hosts a zero-sized WebView that loads the payment URL passed in the "url" extra and decides
 * where each navigation goes. The Alipay SDK's PayTask gets the first chance at every URL, and
 * weixin pay links open in an external app when com.tencent.mm is installed. Any other non-http
 * scheme is offered to other apps through ACTION_VIEW, while http(s) URLs stay in the WebView. The
 * bridge script read by getJS is injected when each page starts, and injected again when it
 * finishes if window.postMsgToNative is still not a function, so page script can call back through
 * AndroidJSBridge. The activity closes when the page posts closeWebView, or when it regains window
 * focus after the first time.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.util.ImmersiveUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class UniHandleUrlActivity extends Activity {


    /**
     * Stays true until the first focus gain, so onWindowFocusChanged can let that one pass and
     * finish on every later gain.
     */
    private boolean isFirst = true;
    private static final String TAG = UniHandleUrlActivity.class.getSimpleName();
    private WebView webView = null;

    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    /**
     * Bridge script text cached from getJS; it is null when loading failed, and both page
     * callbacks retry the load in that case.
     */
    private String localJS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtil.immersive(getWindow());
        String url = null;
        final Intent payIntent = getIntent();
        if (payIntent != null) {
            url = payIntent.getStringExtra("url");
        }

        // The second isEmpty check further down keeps an empty url from being loaded, even though
        // the view setup still runs after this finish call.
        if (TextUtils.isEmpty(url)) {
            finish();
        }

        setContentView(R.layout.pay_lib_activity_uni_handle_url);
        Window window = this.getWindow();

        if (window != null) {
            // Asks the decor view for immersive mode with the navigation bar hidden.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        FrameLayout root = (FrameLayout) findViewById(R.id.main);
        // The MATCH_PARENT params are overridden to 0x0 right after, so the WebView takes no
        // visible space and only runs the page and its redirects.
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(-1, -1);
        webViewParams.width = 0;
        webViewParams.height = 0;

        webView = new WebView(this);
        webView.setLayoutParams(webViewParams);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here postMsgToNative, to page
        // script as window.AndroidJSBridge.
        webView.addJavascriptInterface(this, "AndroidJSBridge");
        localJS = getJS(this, NTWKJSBridgeJS);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogHelper.d(TAG, "shouldOverrideUrlLoading url:" + url);
                // True stops the WebView from loading the URL itself because interceptUrl has
                // taken it; false lets it load normally.
                return interceptUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (localJS == null) {
                    localJS = getJS(UniHandleUrlActivity.this, NTWKJSBridgeJS);
                }
                if (!TextUtils.isEmpty(localJS)) {
                    LogHelper.i(TAG, "onPageStarted getJS success");
                }
                // Injects the bridge into each page as it starts; the callback only logs what the
                // evaluation returned.
                webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                    public void onReceiveValue(String s) {
                        LogHelper.i(TAG, "onPageStarted onReceiveValue finish: " + s);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if( localJS == null ){
                    localJS = getJS(UniHandleUrlActivity.this, NTWKJSBridgeJS);
                }
                // The probe's result comes back JSON-encoded, so a defined function arrives as
                // "function" with its quotes included, which is what the check below compares
                // against.
                webView.evaluateJavascript("typeof(window.postMsgToNative)", new ValueCallback<String>() {
                    public void onReceiveValue(String typeResult) {
                        LogHelper.i(TAG, "typeof(window.postMsgToNative) " + typeResult);

                        // Reinjects only when the probe did not report a function, so a page that
                        // already has postMsgToNative does not get a second copy.
                        if (!"\"function\"".equals(typeResult)) {
                            if (!TextUtils.isEmpty(localJS)) {
                                LogHelper.i(TAG, "onPageFinished getJS success");
                            }
                            webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                                public void onReceiveValue(String arg0) {
                                    LogHelper.i(TAG, "onPageFinished onReceiveValue second: " + arg0);
                                }
                            });
                        }
                    }
                });
            }
        });
        root.addView(webView);

        // 加载URL
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    // 拦截ali/微信 支付并以外部应用打开
    private boolean interceptUrl(String url) {
        // An empty URL is left for the WebView to handle.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // PayTask checks the URL first; when it recognises a payment URL it takes over and later
        // reports back through onPayResult.
        PayTask aliPay = new PayTask(this);
        boolean intercepted = aliPay.payInterceptorWithUrl(url, false, new H5PayCallback() {

            @Override
            public void onPayResult(H5PayResultModel result) {
                // A non-empty return URL from the SDK is loaded back into the WebView, and
                // runOnUiThread ensures loadUrl runs on the main thread.
                final String url = result.getReturnUrl();
                String resultCode = result.getResultCode();
                LogHelper.d(TAG, "onPayResult, returnUrl=" + url + ", resultCode=" + resultCode);
                if (!TextUtils.isEmpty(url)) {
                    UniHandleUrlActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
        if (intercepted) {
            return true;
        }

        // weixin pay links open in the external client when it is installed; otherwise a toast is
        // shown and the activity closes.
        if (url.startsWith("weixin://wap/p" + "ay?")) {
            if (isWxInstall()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }

            String msg = getResources().getString(R.string.ng_wv_wechat_not_installed);
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            finish();
            return false;
        } else {
            // Any URL starting with "http", such as http or https, stays inside the WebView.
            if (url.startsWith("http")) {
                return false;
            } else {
                // 对于非http协议的链接，尝试看看是否有其他app能处理
                try {
                    // Other schemes are offered to whichever app can handle them. If none can,
                    // startActivity throws and the failure is only logged, but true is still
                    // returned, so the WebView never tries to load that scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK launches the target in its own task, and SINGLE_TOP avoids a new
                    // copy when it is already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    LogHelper.d(TAG, "startActivity failed with url=" + url);
                }
                return true;
            }
        }
    }

    /**
     * Called from page script on a WebView background thread, with JSON such as
     * {"methodId":"closeWebView","reqData":{...}}. Only closeWebView is acted on, matched
     * case-insensitively, and it finishes the activity whatever reqData holds; malformed JSON is
     * only logged.
     */
    @JavascriptInterface
    public void postMsgToNative(String js) {
        LogHelper.d(TAG, "postMsgToNative, json=" + js);

        try {
            JSONObject jsonObject = new JSONObject(js);
            String methodId = jsonObject.optString("methodId");
            JSONObject reqDataJSONObject = jsonObject.optJSONObject("reqData");

            if ("closeWebView".equalsIgnoreCase(methodId)) {
                if ( reqDataJSONObject != null ) {
                    LogHelper.e(TAG, "postMsgToNative closeWebView reqData=" + reqDataJSONObject);
                } else {
                    LogHelper.e(TAG, "postMsgToNative closeWebView reqData is null");
                }
                finish();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "postMsgToNative closeWebView JSONException: " + e.getMessage());
        }
    }

    /**
     * Reads the named script as text. The name is first checked as a file path and otherwise
     * opened from the app's assets; any read failure returns null.
     */
    private String getJS(Context paramContext, String paramString) {
        LogHelper.d(TAG, "getJS, fileName=" + paramString);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if( new File(paramString).exists() ) {
                inputStream = new FileInputStream(paramString);
            } else {
                AssetManager localAssetManager = paramContext.getAssets();
                inputStream = localAssetManager.open(paramString);
            }

            outputStream = new ByteArrayOutputStream();
            // Copies the stream in 2048-byte chunks until read returns -1 at end of stream.
            byte[] arrayOfByte = new byte[2048];
            while (true) {
                int i = inputStream.read(arrayOfByte);
                if (i == -1) {
                    break;
                }
                outputStream.write(arrayOfByte, 0, i);
            }
            // Decoded with the platform default charset.
            return outputStream.toString();
        } catch (Exception e) {
            LogHelper.d(TAG, "getJS catch IOException: " + e.getMessage());
        } finally {
            // Both streams are closed on every path, including the return above; a failure while
            // closing is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LogHelper.d(TAG, "getJS outputStream.close() finally IOException: " + e.getMessage());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogHelper.d(TAG, "getJS inputStream.close() finally IOException: " + e.getMessage());
                }
            }
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveUtil.immersive(getWindow());

        LogHelper.d(TAG, "onWindowFocusChanged " + hasFocus);

        // The first focus gain comes as the activity appears and is skipped. Example: the launch
        // gains focus and isFirst becomes false; an app opened by interceptUrl takes focus; coming
        // back gains focus again and finish runs.
        if (hasFocus) {
            if (isFirst) {
                isFirst = false;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }

    private boolean isWxInstall() {
        return hasPackageInstalled(this, "com.tencent.mm");
    }

    private boolean hasPackageInstalled(Context appContext, String packageName) {
        try {
            // A missing package throws, which yields false.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            LogHelper.i(TAG, "hasPackageInstalled, info=" + info);
            if (info != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogHelper.e(TAG, "hasPackageInstalled Exception: " + e.getMessage());
            return false;
        }
    }

}
