/*
 * Hosts an H5 payment page in a WebView and turns what the page reports into a result for the
 * PaymentCallback that the caller registered under an ID. onCreate reads the debug flag, the
 * callback ID and the parcelled request from the Intent. openH5PayWebView then checks the request,
 * gets the URL, timeout and logging fields through H5PayHelper, builds the screen, and starts the
 * load together with a timeout timer. The static WebViewCallbackImpl handles close, notify and
 * extension events: notifyLoadFinish stops the timer, while closeNativePay or a page close
 * delivers a result, guarded by hasHandledCallback, and finishes the Activity. If the timer fires
 * first, the screen either fails and closes or shows an external-browser button; returning from
 * the browser, seen in onWindowFocusChanged, yields a pending success.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentCallback;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessor;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessorFactory;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.WebViewCallback;
import com.netease.ntunisdk.paylib.h5.webview.WebViewConfig;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.model.DataManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.ntunisdk.paylib.util.ImmersiveUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UniH5PayActivity extends Activity {
    
    private static final String TAG = "UniH5PayActivity";
    
    /**
     * Read from the "isDebug" Intent extra in onCreate and passed to setDebugMode before the page
     * is opened.
     */
    private boolean isDebug = false;
    /**
     * Defaults to 5 * 1000 = 5000 ms; openH5PayWebView overwrites it with parseResult.loadTimeout
     * before startLoadTimeoutTimer reads it.
     */
    private long loadTimeout = 5 * 1000; // milliseconds
    /**
     * When false, the timeout keeps the Activity open and shows the open-in-browser button over a
     * dimmed background instead.
     */
    private boolean doLoadFailCb = false; // whether a load failure is reported through the callback

    /**
     * Shared by onClose and the closeNativePay branch; getAndSet(true) lets the first of them
     * deliver a result, and later close events return early. The timeout failure and the
     * browser-return success do not consult it.
     */
    private final AtomicBoolean hasHandledCallback = new AtomicBoolean(false);

    /**
     * Created with the Activity so lifecycle forwarding can begin in onCreate; onDestroy sets it
     * to null, which is why every forwarder checks for null first.
     */
    private H5PayWebView h5PayWebView = new H5PayWebView();

    /**
     * Bound to the main looper, so the timeout runnable and the delayed finish after a browser
     * return both run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeoutRunnable;
    /**
     * Cleared each time the timer starts and set by notifyLoadFinish; once true, the timeout
     * runnable does nothing.
     */
    private final AtomicBoolean mLoadFinished = new AtomicBoolean(false);

    /**
     * Cast from the "h5_payment_request" Parcelable extra; stays null when that extra is absent,
     * which openH5PayWebView treats as missing request data.
     */
    private PaymentRequest<H5PayParams> mPaymentRequest;

    /**
     * Supplies the timeout, the failure mode, the URL, and the game, channel and version fields
     * used for the user agent and the extra URL parameters.
     */
    private H5PayHelper.PaymentRequestParseResult parseResult;

    /**
     * Root view whose background is dimmed when the timeout falls back to the browser button.
     */
    private FrameLayout mainLayout;
    // button that opens the payment page in the external browser
    private Button btnOpenBrowserPay;

    // set once the external browser has been opened for payment
    private final AtomicBoolean mBrowserPayTriggered = new AtomicBoolean(false);

    // H5 URL to load
    private String mPayUrl = "";

    /**
     * Built from parseResult and passed to H5PaymentClientLog.init before the first report is
     * sent.
     */
    private Map<String, Object> uploadMap = new HashMap<>();


    /**
     * Looked up in CallbackManager by the "paymentCallbackId" extra; stays null without that
     * extra, and every delivery path checks for null, so results then go nowhere.
     */
    private PaymentCallback callback;


    /**
     * Filled with url, step and preload flag, and reported once just before the WebView starts
     * loading.
     */
    private JSONObject startParams = new JSONObject();

    /**
     * One instance serves both close paths, so keys put by an earlier report, such as rawCode,
     * would remain in a later one.
     */
    private JSONObject closeParams = new JSONObject();


    /**
     * Time at which the WebView load was started
     */
    private long mStartTime = 0;

    /**
     * Makes the window immersive and hands the saved state to the WebView wrapper before reading
     * the Intent. An exception while reading extras or opening the page is logged, and the
     * Activity finishes without sending any callback result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveUtil.immersive(getWindow());

        if (h5PayWebView != null) {
            h5PayWebView.onCreate(this, savedInstanceState);
        }

        try {
            Intent intent = getIntent();
            if (intent != null) {
                isDebug = intent.getBooleanExtra("isDebug", false);
                String paymentCallbackId = getIntent().getStringExtra("paymentCallbackId");

                if (paymentCallbackId != null) {
                    callback = CallbackManager.getInstance().getCallback(paymentCallbackId, PaymentCallback.class);
                }
                
                Parcelable parcelableExtra = intent.getParcelableExtra("h5_payment_request");
                if (parcelableExtra != null) {
                    // If the extra is some other Parcelable type, the cast throws
                    // ClassCastException, and the catch below finishes the Activity.
                    mPaymentRequest = (com.netease.ntunisdk.paylib.api.PaymentRequest<H5PayParams>) parcelableExtra;
                }
                
                openH5PayWebView();
            } else {
                LogHelper.e(TAG, "No intent provided");
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("No intent provided"));
                }
                finish();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to parse payment request", e);
            finish();
        }
    }

    /**
     * Validates the payment request, sets up the layout and opens the H5 payment page,
     * then starts the load timeout timer.
     */
    private void openH5PayWebView() {

        if (h5PayWebView == null) {
            LogHelper.e(TAG, "H5PayWebView is null");
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("H5PayWebView is null"));
            }
            finish();
            return;
        }

        // The request must carry params whose toRequestParams() map has a non-empty "url";
        // otherwise the caller gets requestParamsIsNull, and the Activity closes before any layout
        // is set.
        if (mPaymentRequest == null ||
                mPaymentRequest.getParams() == null ||
                TextUtils.isEmpty((CharSequence) mPaymentRequest.getParams().toRequestParams().get("url"))) {
            LogHelper.e(TAG, "No payment request data provided");
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("No payment request data provided"));
            }
            finish();
            return;
        }

        parseResult = H5PayHelper.parsePaymentRequest(this,mPaymentRequest);

        // Parsed values replace the field defaults here, so the timer started below uses the
        // request's own timeout and failure mode.
        loadTimeout = parseResult.loadTimeout;
        doLoadFailCb = parseResult.doLoadFailCb;

        mPayUrl = parseResult.url;

        uploadMap = H5PayHelper.initializeUploadMap(this, parseResult);

        // The log helper is initialised before the load-start report further down is sent.
        H5PaymentClientLog.init(uploadMap);

        // The URL with the transaction and version parameters appended is what both the WebView
        // and the browser button open.
        mPayUrl = H5PayHelper.addCustomParams(mPayUrl, parseResult.uni_transaction_id, parseResult.transid, parseResult.base_version, parseResult.channel_version, parseResult.channel_uni_version);

        int layoutId = R.layout.pay_lib_activity_uni_h5_pay;
        // The layout must be set before the findViewById calls below, which look up both views in
        // it.
        setContentView(layoutId);
        
        mainLayout = findViewById(R.id.main);

        btnOpenBrowserPay = findViewById(R.id.btn_open_browser);
        // Kept hidden until the load timeout chooses the browser fallback.
        btnOpenBrowserPay.setVisibility(View.GONE);

        btnOpenBrowserPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mPayUrl)) {
                    try {
                        // The flag is set before startActivity so that regaining focus on return
                        // can be recognised. It is reset if the launch throws, for example when no
                        // app handles ACTION_VIEW, so no pending success is reported.
                        mBrowserPayTriggered.set(true);
                        
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPayUrl));
                        startActivity(intent);
                        LogHelper.d(TAG, "Opening browser for payment, URL: " + mPayUrl);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Failed to open browser", e);
                        mBrowserPayTriggered.set(false);
                    }
                }
            }
        });



        h5PayWebView.setDebugMode(isDebug);

        H5PayHelper.configureWebViewUserAgent(h5PayWebView, this, parseResult.gameid, parseResult.channel, getPackageName());

        WebViewConfig webViewConfig = new WebViewConfig();
        webViewConfig.setBackgroundColor("#000000,0.0");
        // report the load start
        try {
            startParams.put("url", mPayUrl);
            startParams.put("step", "h5_pay_webview_load_start");
            startParams.put("preload_before",DataManager.getInstance().isPreloaded());
            H5PaymentClientLog.report(startParams.toString());
        } catch (Exception e) {
            LogHelper.e(TAG, "Error reporting start params", e);
        }

        // Taken after the start report and just before openWebView; reportWebViewLoadFinish gets
        // this value on both the finished and the timeout paths.
        mStartTime = System.currentTimeMillis();

        h5PayWebView.openWebView(this, mPayUrl, webViewConfig, new WebViewCallbackImpl(this));

        // The timer starts after the load is requested, so a page that signals notifyLoadFinish
        // within loadTimeout cancels it.
        startLoadTimeoutTimer();
    }

    /**
     * Starts the load timeout timer
     */
    private void startLoadTimeoutTimer() {
        // Any earlier runnable is removed first so that at most one timeout is pending;
        // mLoadFinished is then cleared for the new load.
        cancelLoadTimeoutTimer();
        
        mLoadFinished.set(false);
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the delay expires: a page that has already finished, or an Activity
                // already finishing, ends the runnable here.
                if (!mLoadFinished.get() && !isFinishing()) {
                    LogHelper.d(TAG, "WebView load timeout after " + loadTimeout + "ms");
                    // mHandler already runs on the main thread, where runOnUiThread executes this
                    // block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 1 marks the timeout; the notifyLoadFinish path reports 0 for
                            // the same URL and start time.
                            H5PayHelper.reportWebViewLoadFinish(mPayUrl, 1, mStartTime,false);

                            if (doLoadFailCb) {
                                // report the failure and close the page
                                if (callback != null) {
                                    callback.onFailure(ErrorResult.h5LoadFailError("H5\u6536\u94f6\u53f0\u52a0\u8f7d\u5931\u8d25"));
                                }
                                finish();
                            } else {
                                // otherwise offer to open the payment in the browser
                                if (mainLayout != null){
                                    // An alpha of 128 out of 255 makes the near-black background
                                    // about half transparent behind the button.
                                    mainLayout.setBackgroundColor(Color.argb(128, 3, 3, 3));
                                }
                                if (btnOpenBrowserPay != null) {
                                    btnOpenBrowserPay.setVisibility(View.VISIBLE);
                                }

                                if (h5PayWebView!=null){
                                    // The WebView is hidden so that the browser button is what the
                                    // user sees on the dimmed screen.
                                    h5PayWebView.controlWebView("hidden");
                                }

                            }
                        }
                    });
                }
            }
        };
        // Example: a parsed timeout of 8000 runs this check 8 seconds later unless
        // cancelLoadTimeoutTimer removes it first.
        mHandler.postDelayed(mTimeoutRunnable, loadTimeout);
    }
    
    /**
     * Cancels the load timeout timer
     */
    private void cancelLoadTimeoutTimer() {
        // Does nothing when no timer is pending; clearing the field afterwards makes a second call
        // a no-op, so onDestroy can call it unconditionally.
        if (mTimeoutRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    /**
     * Handles the WebView events raised during the H5 payment
     */
    private static class WebViewCallbackImpl implements WebViewCallback {

        // weak reference so the callback does not keep the Activity alive
        private WeakReference<UniH5PayActivity> activityRef;

        /**
         * The weak reference lets each callback return early once the Activity has been collected.
         */
        public WebViewCallbackImpl(UniH5PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onInterceptUrl(String url) {
            // Returns false for every URL.
            return false;
        }

        @Override
        public void onExecuteJS(String status) {
        }

        @Override
        public void onControl(String control) {
        }

        @Override
        public void onOpen(String url) {
        }

        @Override
        public void onPageFinish(WebView webView, String url) {
        }

        /**
         * Codes "1" and "3" send a close report with close_source 1 and deliver userCanceled; any
         * other code delivers unknownError carrying msg. A repeated close returns before reaching
         * finish.
         */
        @Override
        public void onClose(String from, String code, String msg) {
            UniH5PayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                // make sure the result is delivered only once
                if (activity.hasHandledCallback.getAndSet(true)) {
                    LogHelper.d(TAG, "Callback already handled, ignoring close event");
                    return;
                }

                if ("1".equals(code) || "3".equals(code)) {

                    // report the close
                    try {
                        activity.closeParams.put("step", "h5_pay_webview_close");
                        activity.closeParams.put("url", activity.mPayUrl);
                        activity.closeParams.put("close_source", 1);
                        activity.closeParams.put("preload_before",DataManager.getInstance().isPreloaded());
                        H5PaymentClientLog.report(activity.closeParams.toString());
                    } catch (Exception e) {
                        // Ignore
                    }



                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.userCanceled());
                    }

                } else {
                    if (activity.callback != null) {
                        activity.callback.onFailure(ErrorResult.unknownError(msg));
                    }
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to handle h5PayWebView closed", e);
            }

            try {
                // Kept separate from the try above, so the Activity still finishes if reporting or
                // the callback throws.
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * methodName is not read. Only a "client_log" methodId with an object "body" is forwarded
         * to the log; malformed JSON is caught and printed.
         */
        @Override
        public void onNotifyNative(String methodName, String methodParams) {

            try {
                // methodParams looks like {"methodId": "client_log", "body": {...}}
                JSONObject jsonObject = new JSONObject(methodParams);
                String methodId = jsonObject.optString("methodId");
                if (!TextUtils.isEmpty(methodId)) {
                    if("client_log".equals(methodId)){
                        // Both the key and an object value are required, so a body sent as a
                        // string or a number is skipped.
                        if(jsonObject.has("body") && jsonObject.optJSONObject("body") != null){
                            H5PaymentClientLog.report(jsonObject.optJSONObject("body").toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles extension messages from the page: notifyLoadFinish, closeNativePay,
         * checkNativePay and openNativePay. The payload carries methodId, methodKey,
         * callback_id, channel and methodParams.
         * @param eventData JSON payload
         */
        @Override
        public void onExecuteExtendFunc(String eventData) {
            try {
                UniH5PayActivity activity = activityRef.get();
                if (activity == null) {
                    LogHelper.e(TAG, "execute_extend_func activity is null");
                    return;
                }
                
                JSONObject params = new JSONObject(eventData);
                
                // The channel value is read but not kept; both methodId and callback_id are
                // required, even for notifyLoadFinish, which does not otherwise use the callback
                // ID.
                String methodId = params.optString("methodId");
                params.optString("channel");
                String callbackId = params.optString("callback_id");
                
                if (TextUtils.isEmpty(methodId) || TextUtils.isEmpty(callbackId)) {
                    LogHelper.e(TAG, "execute_extend_func submethodId or callback_id is null");
                    return;
                } else if ("notifyLoadFinish".equals(methodId)) {
                    // notifyLoadFinish needs no methodKey
                    LogHelper.d(TAG, "execute_extend_func notifyLoadFinish");
                    // The flag is set before cancelling, so a runnable that is already running
                    // sees the load as finished and stops.
                    activity.mLoadFinished.set(true);
                    activity.cancelLoadTimeoutTimer();
                    H5PayHelper.reportWebViewLoadFinish(activity.mPayUrl, 0, activity.mStartTime, false);
                    return;
                } else if ("closeNativePay".equals(methodId)) {
                    // make sure the result is delivered only once
                    if (activity.hasHandledCallback.getAndSet(true)) {
                        LogHelper.d(TAG, "Callback already handled, ignoring closeNativePay event");
                        return;
                    }
                    
                    // A missing code defaults to -1 and counts as a failure. Example: code 0 with
                    // transParams "x" gives onSuccess(paymentSuccess("x")), and the page is told
                    // 0; code 2 gives userCanceled, and the page is told 1.
                    int resultCode = params.optInt("code", -1);
                    String msg = params.optString("transParams");

                    // report the close
                    try {
                        activity.closeParams.put("step", "h5_pay_webview_close");
                        activity.closeParams.put("url", activity.mPayUrl);
                        activity.closeParams.put("close_source", 0); // 0: closeNativePay, 1: js close
                        activity.closeParams.put("preload_before", DataManager.getInstance().isPreloaded());
                        activity.closeParams.put("rawCode", resultCode);
                        activity.closeParams.put("rawMsg", msg);
                        H5PaymentClientLog.report(activity.closeParams.toString());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "Error reporting close params", e);
                    }
                    
                    if (resultCode == 0) {
                        if (activity.callback != null) {
                            activity.callback.onSuccess(PaymentResult.paymentSuccess(msg));
                        }
                    } else {
                        if (activity.callback != null) {
                            activity.callback.onFailure(ErrorResult.userCanceled());
                        }
                    }

                    // The page is answered through notifyCloseNativePay before finish, with 0 for
                    // success and 1 for any other code.
                    H5PaymentCallback.notifyCloseNativePay(activity,callbackId,resultCode == 0 ? 0 : 1, msg);
                    activity.finish();
                    return;
                }
                
                // methodKey is needed only by checkNativePay and openNativePay, where it selects
                // the processor from the factory.
                String methodKey = params.optString("methodKey");
                if(TextUtils.isEmpty(methodKey)){
                    LogHelper.e(TAG, "execute_extend_func methodKey is null");
                    return;
                }
                
                H5PaymentProcessor processor = H5PaymentProcessorFactory.getInstance().getProcessor(methodKey);
                if (processor == null) {
                    LogHelper.e(TAG, "No payment processor available for type: " + methodKey);
                    return;
                }
                
                if ("checkNativePay".equals(methodId)) {
                    boolean result = processor.checkPaymentEnvironment(activity);
                    // The page receives the negation of checkPaymentEnvironment's result.
                    H5PaymentCallback.notifyPaymentEnvironmentCheck(activity,callbackId,methodKey,!result);
                } else if ("openNativePay".equals(methodId)) {
                    
                    // methodParams is a JSON string whose "url" becomes payUrl; when it is empty
                    // or has no url the call ends here, otherwise the whole string is also passed
                    // to the processor.
                    String methodParams = params.optString("methodParams");
                    JSONObject methodParamJsonObject = null;
                    String payUrl = "";

                    if(!TextUtils.isEmpty(methodParams)){
                        methodParamJsonObject = new JSONObject(methodParams);
                        if(methodParamJsonObject.has("url")){
                            payUrl = methodParamJsonObject.optString("url");
                        }
                    }

                    if(TextUtils.isEmpty(payUrl)){
                        // no payment URL, nothing to do
                        return;
                    }

                    processor.processPay(
                        activity, 
                        payUrl, 
                        callbackId, 
                        methodParams
                    );
                }
                
            } catch (Exception e) {
                // Malformed eventData or methodParams JSON ends up here and is only logged; the
                // page gets no reply.
                LogHelper.e(TAG, "Failed to parse payment request", e);
            }
        }

        
    }

    /**
     * This and the forwarders below call super and then the wrapper's matching method; each one
     * skips the wrapper once onDestroy has set it to null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        if (h5PayWebView != null) {
            h5PayWebView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (h5PayWebView != null) {
            h5PayWebView.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (h5PayWebView != null) {
            h5PayWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    
        if (h5PayWebView != null) {
            h5PayWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (h5PayWebView != null) {
            h5PayWebView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no timeout can touch the views after the wrapper is
        // destroyed and released.
        cancelLoadTimeoutTimer();

        if (h5PayWebView != null) {
            h5PayWebView.onDestroy();
            h5PayWebView = null;
        }

        mStartTime = 0;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
        if (h5PayWebView != null) {
            h5PayWebView.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (h5PayWebView != null) {
            h5PayWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The wrapper sees the press first; super.onBackPressed runs afterwards whatever the
        // wrapper did with it.
        if (h5PayWebView != null) {
            h5PayWebView.onBackPressed();
        }

        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again on every focus change.
        ImmersiveUtil.immersive(getWindow());
        if (h5PayWebView != null) {
            h5PayWebView.onWindowFocusChanged(hasFocus);

        }
        
        // returning from the browser payment delivers a pending-success result
        if (hasFocus && mBrowserPayTriggered.getAndSet(false)) {
            LogHelper.d(TAG, "Returned from browser payment, triggering success callback with code 1");
            
            // getAndSet(false) consumed the flag, so one browser launch yields at most one pending
            // success; losing focus does not clear it, because hasFocus is tested first.
            PaymentCallback finalCallback = callback;
            if (finalCallback != null) {
                PaymentResult paymentResult = PaymentResult.paymentSuccessPending("Returned from browser payment, triggering success callback with code 1");
                finalCallback.onSuccess(paymentResult);
            }
            
            // close the Activity after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the pending success; the isFinishing check stops a second
                    // finish if the Activity is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (h5PayWebView != null) {
            h5PayWebView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        
        if (h5PayWebView != null) {
            h5PayWebView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Returns null once onDestroy has run.
     */
    public H5PayWebView getH5PayWebView() {
        return h5PayWebView;
    }


}
