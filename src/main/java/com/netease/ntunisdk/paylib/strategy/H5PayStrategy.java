/*
 * Implements H5 (web page) payment. pay checks that the request carries params with a non-empty
 * "url" entry and parses it through H5PayHelper. It then either preloads the page into a WebView
 * held by this object or hands the request to UniH5PayActivity. In the preload path the result
 * arrives through PreloadCallback. In the activity path the callback is registered with
 * CallbackManager, and only its id travels in the Intent. The single preloaded WebView is shared
 * between handlePreloadRequest, which replaces it, and release, which destroys it.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;

/**
 * H5支付策略实现类
 * 负责H5页面支付的具体实现逻辑，包括支付处理、WebView管理和预加载支持
 */
public class H5PayStrategy extends PaymentStrategyWrapper<H5PayParams> {
    private static final String TAG = "H5PayStrategy";
    private static final String VERSION = "1.0.4";
    private static final int VERSIONCODE = 104;

    /**
     * 预加载的WebView对象
     */
    private H5PayWebView preloadWebView;

    /**
     * 构造函数
     * @param config 支付配置对象
     */
    public H5PayStrategy(PaymentConfig config) {
        super(config);
    }

    /**
     * 执行H5支付请求
     * @param context 执行环境的上下文
     * @param paymentRequest 支付请求对象，包含H5支付参数
     * @param callback 支付结果回调
     */
    @Override
    public void pay(Context context, PaymentRequest<H5PayParams> paymentRequest, PaymentCallback callback) {
        // 检查请求参数是否有效
        if (context == null || paymentRequest == null) {
            // A null callback is accepted everywhere in this class, and the failure is then simply
            // dropped.
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }
        // A request whose params map lacks "url" or maps it to an empty string fails with the same
        // error as a null context or request.
        if ((paymentRequest.getParams() == null ||
            paymentRequest.getParams().toRequestParams() == null ||
            TextUtils.isEmpty((CharSequence) paymentRequest.getParams().toRequestParams().get("url")))) {
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }

        // 解析支付请求参数
        H5PayHelper.PaymentRequestParseResult parseResult = H5PayHelper.parsePaymentRequest(context, paymentRequest);

        // isPreloadMode comes from parsePaymentRequest. The preload path is given the application
        // context rather than the caller's context.
        if (parseResult.isPreloadMode) {
            // 处理预加载模式
            handlePreloadRequest(context.getApplicationContext(), paymentRequest, callback, parseResult);
        } else {
            // 处理常规支付模式，启动H5支付Activity
            Intent intent = new Intent(context, UniH5PayActivity.class);
            // A callback object cannot be put in the Intent, so it is registered and only its id
            // is sent. The id stays null when no callback was given, and the activity receives
            // that null extra.
            String paymentCallbackId = null;
            if (callback != null) {
                paymentCallbackId = CallbackManager.getInstance().registerCallback(callback);
            }
            // Putting the request in as an extra requires PaymentRequest to be Serializable or
            // Parcelable. isDebug() comes from the wrapper superclass.
            intent.putExtra("h5_payment_request", paymentRequest);
            intent.putExtra("isDebug", isDebug());
            intent.putExtra("paymentCallbackId", paymentCallbackId);
            // startActivity always runs on the main thread. It runs directly when already there,
            // and is otherwise posted to the main looper, in which case pay returns before the
            // activity starts.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                context.startActivity(intent);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 处理H5页面预加载请求
     * @param context 应用上下文
     * @param paymentRequest 支付请求
     * @param callback 支付结果回调
     * @param parseResult 支付请求解析结果
     */
    private void handlePreloadRequest(final Context context, PaymentRequest<H5PayParams> paymentRequest,
                                    final PaymentCallback callback, H5PayHelper.PaymentRequestParseResult parseResult) {
        try {
            LogHelper.d(TAG, "Starting preload WebView");
            // The parsed url is checked again because the parsed value, not the raw "url" param
            // checked in pay, is the one that gets loaded.
            if (TextUtils.isEmpty(parseResult.url)) {
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("URL is empty"));
                }
                return;
            }

            // Only one preloaded WebView is kept. An earlier one is destroyed before the new one
            // replaces it, so a second preload discards the first.
            if (preloadWebView != null) {
                preloadWebView.onDestroy();
            }
            // The new WebView is stored in the field before it is configured and loaded, so
            // release can destroy it while loading is still under way.
            preloadWebView = new H5PayWebView();

            // 初始化数据上报
            H5PaymentClientLog.init(H5PayHelper.initializeUploadMap(context, parseResult));

            // 配置WebView User-Agent
            H5PayHelper.configureWebViewUserAgent(preloadWebView, context, parseResult.gameid, parseResult.channel,
                context.getPackageName());

            // 添加自定义参数到URL
            String urlWithParams = H5PayHelper.addCustomParams(
                parseResult.url, parseResult.uni_transaction_id, parseResult.transid,
                parseResult.base_version, parseResult.channel_version,
                parseResult.channel_uni_version);

            // 处理预加载WebView
            H5PayHelper.handlePreloadWebView(context, preloadWebView, urlWithParams, isDebug(),
                parseResult.loadTimeout, new PreloadCallback() {
                    // onSuccess here reports that the page finished preloading, not that a payment
                    // completed. The loaded URL and load time are not passed on.
                    @Override
                    public void onPreloadSuccess(String preloadedUrl, long loadTime) {
                        if (callback != null) {
                            callback.onSuccess(PaymentResult.paymentSuccess("预加载成功"));
                        }
                    }

                    // The error URL and code are dropped. Only the prefixed message reaches the
                    // callback.
                    @Override
                    public void onPreloadFailed(String errorUrl, int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailure(ErrorResult.h5LoadFailError("预加载失败:" + errorMessage));
                        }
                    }
                });
        } catch (Exception e) {
            // Any exception thrown while setting up or starting the preload is reported to the
            // callback as an unknown error carrying the exception message.
            LogHelper.e(TAG, "Error during preload", e);
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("Error during preload: " + e.getMessage()));
            }
        }
    }

    /**
     * 获取H5支付策略版本号
     * @return 版本号字符串
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * 释放策略占用的资源
     * 包括清理预加载的WebView等
     */
    @Override
    public void release() {
        // Nulling the field after destroying it keeps a second release, or a later preload, from
        // calling onDestroy on the same WebView again.
        if (preloadWebView != null) {
            preloadWebView.onDestroy();
            preloadWebView = null;
        }
    }
}
