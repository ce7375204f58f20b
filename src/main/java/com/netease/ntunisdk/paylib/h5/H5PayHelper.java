/*
 * Static helpers for the web-view payment flow. parsePaymentRequest flattens a request's
 * H5PayParams into a string map and reads it into a PaymentRequestParseResult, filling in missing
 * transaction ids and the device id from DeviceInfoHelper; initializeUploadMap then turns that
 * result into a reporting map. The other helpers work on an H5PayWebView or a URL: they append
 * identifying tokens to the user agent, attach a Base64 "customParams" query value, start a
 * preload on the main thread, and report load timing through H5PaymentClientLog. The class holds
 * no state, and the only data shared between calls is the parse result passed along by the caller.
 */
package com.netease.ntunisdk.paylib.h5;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.ntunisdk.paylib.track.TrackerHelper;
import com.netease.ntunisdk.paylib.util.DeviceInfoHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5支付辅助类
 * 提供H5支付过程中的通用辅助方法
 */
public class H5PayHelper {
    private static final String TAG = "H5PayHelper";

    /**
     * 解析支付请求
     * @param context 上下文
     * @param request 支付请求
     * @return 解析结果
     */
    public static PaymentRequestParseResult parsePaymentRequest(Context context, PaymentRequest<H5PayParams> request) {
        // When the request or its params are null, the result is returned with Java defaults: null
        // strings, false flags and a loadTimeout of 0, not 5000.
        PaymentRequestParseResult result = new PaymentRequestParseResult();
        
        if (request != null && request.getParams() != null) {
            // 获取请求参数
            Map<String, String> params = request.getParams().toRequestParams();
            result.requestParams = params;
            
            // 解析URL
            result.url = params.get("url");
            
            // 解析预加载模式
            result.isPreloadMode = "1".equals(params.get("preload"));
            
            // 解析加载失败回调
            result.doLoadFailCb = "1".equals(params.get("doLoadFailCb"));
            
            // 解析超时时间
            try {
                // A missing or empty value falls back to 5000 ms. A non-numeric value such as "5s"
                // makes parseLong throw, and after logging it also falls back to 5000.
                if (!TextUtils.isEmpty(params.get("loadTimeout"))) {
                    result.loadTimeout = Long.parseLong(params.get("loadTimeout"));
                } else {
                    result.loadTimeout = 5000; // 默认5秒
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to parse loadTimeout", e);
                result.loadTimeout = 5000; // 默认5秒
            }
            
            // 解析其他参数
            if (!TextUtils.isEmpty(params.get("JF_LOG_KEY"))) {
                TrackerHelper.cacheParameter("JF_LOG_KEY", params.get("JF_LOG_KEY"));
            }
            
            // 解析ID参数
            if (!TextUtils.isEmpty(params.get("uni_transaction_id"))) {
                result.uni_transaction_id = params.get("uni_transaction_id");
            } else {
                result.uni_transaction_id = DeviceInfoHelper.getUniTransactionId(context);
            }
            
            if (!TextUtils.isEmpty(params.get("transid"))) {
                result.transid = params.get("transid");
            } else {
                result.transid = DeviceInfoHelper.getTransid(context);
            }
            
            if (!TextUtils.isEmpty(params.get("UDID"))) {
                result.udid = params.get("UDID");
            } else {
                result.udid = DeviceInfoHelper.getUdid(context);
            }
            
            // 解析游戏相关信息
            result.gameid = params.get("gameid");
            result.channel = params.get("channel");
            result.base_version = params.get("base_version");
            // The request keys "version" and "uni_version" are stored as channel_version and
            // channel_uni_version, the names that addCustomParams takes.
            result.channel_version = params.get("version");
            result.channel_uni_version = params.get("uni_version");
            
            // 获取设备信息
            result.networkType = DeviceInfoHelper.getNetworkType(context);
            result.appVersionName = DeviceInfoHelper.getAppVersionName(context);
        }
        
        return result;
    }
    
    /**
     * 配置WebView的User-Agent
     * @param webView WebView实例
     * @param context 上下文
     * @param appVersion 应用版本
     * @param channel 渠道
     * @param packageName 包名
     * @return 配置后的WebView
     */
    public static H5PayWebView configureWebViewUserAgent(H5PayWebView webView, Context context, 
            String appVersion, String channel, 
            String packageName) {
        // If either argument is missing, the given web view is returned untouched (possibly null)
        // and no tokens are added.
        if (webView == null || context == null) {
            return webView;
        }
        
        // 获取设备信息
        String networkType = DeviceInfoHelper.getNetworkType(context);
        // The network type and app version are read fresh here for the tokens. The SDK level is
        // joined to "os/android" with no separator, for example "os/android33".
        String appVersionName = DeviceInfoHelper.getAppVersionName(context);
        
        // 配置User-Agent
        webView = webView
            .appendUserAgent("uniweb/" + appVersion)
            .appendUserAgent("uniweb-apk-version/" + appVersionName)
            .appendUserAgent("uniweb-script-version/1.0")
            .appendUserAgent("uniweb-channel/" + channel)
            .appendUserAgent("Unisdk/2.1")
            .appendUserAgent("NetType/" + networkType)
            .appendUserAgent("os/android" + Build.VERSION.SDK_INT)
            .appendUserAgent("ngwebview/5.6.2")
            .appendUserAgent("package_name/" + packageName);
            
        return webView;
    }
    
    /**
     * 添加自定义参数到URL
     * @param url 原始URL
     * @param uni_transaction_id 交易ID
     * @param transid 交易ID
     * @param base_version 基准版本
     * @param channel_version 渠道版本
     * @param channel_uni_version 渠道集成版本
     * @return 处理后的URL
     */
    public static String addCustomParams(String url, String uni_transaction_id, 
            String transid, String base_version,
            String channel_version, String channel_uni_version) {
        try {
            // 构建客户端信息JSON对象
            JSONObject clientinfo = new JSONObject();
            // Every "android" substring is removed from the SDK version name before it is stored.
            clientinfo.put("neteasepay_sdk_version", EpayHelper.getSdkVerisonName().replace("android", ""));
            clientinfo.put("uni_transaction_id", uni_transaction_id);
            clientinfo.put("transid", transid);
            clientinfo.put("base_version", base_version);
            clientinfo.put("channel_version", channel_version);
            clientinfo.put("channel_uni_version", channel_uni_version);
            
            // 对JSON字符串进行Base64编码
            String clientinfoStr = Base64.encodeToString(clientinfo.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            
            // URL编码
            clientinfoStr = URLEncoder.encode(clientinfoStr, "UTF-8");
            
            // 构建新的URL
            Uri uri = Uri.parse(url);
            // The JSON was Base64-encoded without line breaks and then URL-encoded once;
            // appendQueryParameter percent-encodes the value again, so a reader must decode twice
            // before Base64-decoding.
            Uri.Builder builder = uri.buildUpon();
            // Existing query parameters are kept, and a URL that already carries customParams gets
            // a second one appended rather than replaced.
            builder.appendQueryParameter("customParams", clientinfoStr);
            
            String newUrl = builder.build().toString();
            LogHelper.d(TAG, "Added customParams to URL: " + newUrl);
            return newUrl;
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to add customParams to URL", e);
            // Any failure, including a null url or a JSON or encoding error, returns the URL
            // unchanged, so the page can still load without customParams.
            return url; // 出错时返回原始URL
        }
    }
    
    /**
     * 处理WebView预加载
     * @param context 上下文
     * @param webView H5支付WebView
     * @param url 支付URL
     * @param debugMode 是否调试模式
     * @param loadTimeout 加载超时时间
     * @param callback 预加载回调
     */
    public static void handlePreloadWebView(Context context, H5PayWebView webView, 
            String url, boolean debugMode, 
            long loadTimeout, PreloadCallback callback) {
        // Bad arguments are reported through the callback with code -1, while exceptions thrown
        // during setup below use -4, which lets the callback tell the two cases apart.
        if (webView == null || context == null || TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "Cannot preload WebView: invalid parameters");
            if (callback != null) {
                callback.onPreloadFailed(url, -1, 
                                      "Cannot preload WebView: invalid parameters");
            }
            return;
        }
        
        try {
            // 设置调试模式
            webView.setDebugMode(debugMode);
            
            // 记录预加载开始
            JSONObject preloadJson = new JSONObject();
            // The start event is reported before the preload is dispatched, so it is logged even
            // if the preload later fails.
            preloadJson.put("url", url);
            preloadJson.put("step", "h5_pay_webview_preload_start");
            H5PaymentClientLog.report(preloadJson.toString());
            
            // 创建预加载配置
            WebViewConfig config = new WebViewConfig();
            config.setBackgroundColor("#000000,0.0");
            
            // 确保在主线程上操作WebView
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 已经在主线程上，直接调用
                webView.preloadWebView(context, url, config, loadTimeout, callback);
            } else {
                // 不在主线程上，切换到主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs later on the main thread, outside the surrounding try, so an
                        // exception thrown here does not produce the -4 callback.
                        webView.preloadWebView(context, url, config, loadTimeout, callback);
                    }
                });
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Error during preload handling", e);
            // 在异常情况下，通知预加载失败
            if (callback != null) {
                callback.onPreloadFailed(url, -4, 
                                      "Error during preload handling");
            }
        }
    }
    
    /**
     * 初始化上报数据Map
     * @param context 上下文
     * @param parseResult 解析结果
     * @return 初始化的Map
     */
    public static Map<String, Object> initializeUploadMap(Context context, PaymentRequestParseResult parseResult) {
        // parseResult is dereferenced without a null check. Request parameters go in first, so the
        // fixed keys below overwrite request entries with the same names; for example, a request
        // "UDID" is replaced by parseResult.udid, which already prefers that same request value.
        Map<String, Object> map = new HashMap<>();
        
        // 添加请求参数
        if (parseResult.requestParams != null) {
            map.putAll(parseResult.requestParams);
        }
        
        // 添加基础信息
        map.put("uni_transaction_id", parseResult.uni_transaction_id);
        map.put("transid", parseResult.transid);
        map.put("UDID", parseResult.udid);
        map.put("platform", "ad");
        map.put("packagename", context.getPackageName());
        // Both versions come from the UniPaymentSDK singleton, and "H5" selects the payment
        // strategy whose version is reported.
        map.put("payLibVersion", UniPaymentSDK.getInstance().getVersion());
        map.put("payLibH5Version", UniPaymentSDK.getInstance().getPaymentStrategyVersion("H5"));
        
        return map;
    }
    
    /**
     * 上报webview页面加载完成
     * @param url 加载的URL
     * @param state 加载状态码
     * @param startTime 开始加载时间戳
     * @param isPreload 是否是预加载
     */
    public static void reportWebViewLoadFinish(String url, int state, long startTime, boolean isPreload) {
        // elapse is wall-clock milliseconds since startTime; a start 1200 ms ago gives 1200. A
        // preload report carries only its step, while a normal load also records whether
        // DataManager saw an earlier preload. Errors while building the JSON are logged and never
        // thrown.
        try {
            JSONObject faultJson = new JSONObject();
            faultJson.put("url", url);
            faultJson.put("state", state);
            faultJson.put("elapse", System.currentTimeMillis() - startTime);
            
            if (isPreload) {
                faultJson.put("step", "h5_pay_webview_preload_finish");
            } else {
                faultJson.put("step", "h5_pay_webview_load_finish");
                faultJson.put("preload_before", DataManager.getInstance().isPreloaded());
            }
            
            H5PaymentClientLog.report(faultJson.toString());
        } catch (Exception e) {
            LogHelper.e(TAG, "Error reporting webview load finish", e);
        }
    }
    
    /**
     * 支付请求参数解析结果
     */
    public static class PaymentRequestParseResult {
        public String url;
        public boolean isPreloadMode;
        public boolean doLoadFailCb;
        public long loadTimeout;
        public String uni_transaction_id;
        public String transid;
        public String udid;
        public String gameid;
        public String channel;
        public String base_version;
        public String channel_version;
        public String channel_uni_version;
        public String networkType;
        public String appVersionName;
        /**
         * Holds the whole flattened map, extras included, which initializeUploadMap copies into
         * the report before adding its fixed keys.
         */
        public Map<String, String> requestParams;
    }
}
