/*
 * Runs the web page that a link or web-login flow opens, and answers the page's bridge calls from
 * the hosting activity. onCreate checks the intent data. It then either loads a URL registered in
 * DirectLoadRegistry straight away or starts an AppleLoginTask for it. Native flows report back
 * into the page: face detection and liveness detection call JavaScript functions on webView, and
 * one-step pay signing reloads the page when it ends. Closing or hiding the window tells the link
 * callback once, guarded by finishNotified, and closeWindow also hands any status stored by
 * onLogout to the result callback.
 */
package com.netease.mpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.intent.LoginExpiredEvent;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.pay.onesteppay.AlipayOneStepPay;
import com.netease.mpay.pay.onesteppay.EpayOneStepPay;
import com.netease.mpay.pay.onesteppay.OneStepPayRequest;
import com.netease.mpay.realname.FaceVerifier;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.server.transfer.WebLinkTask;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.AppleLoginTask.AppleLoginType;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.webview.WebViewActivity;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The casts of intentData to PageIntentData throughout rely on parseIntent building that type.
 */
public class WebLinkHandler extends WebViewActivity {

    /**
     * Status code and message kept by onLogout until closeWindow passes them to the result
     * callback; onLogout always stores an empty message.
     */
    public static class PendingResult {
        int code;
        String message;

        public PendingResult(int resultCode, String resultMsg) {
            code = resultCode;
            message = resultMsg;
        }
    }

    /**
     * Set once the link callback has heard onDialogFinish, onSuccess or onLinkResult.
     * onWindowHidden checks it so it does not report the dialog finishing a second time. onInit
     * resets it to false.
     */
    private boolean finishNotified;
    /**
     * Null until onLogout parses a numeric status, and only then does closeWindow call the result
     * callback; a later onLogout replaces the stored value.
     */
    private PendingResult pendingResult;

    public WebLinkHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Set when an Alipay signing starts; onFocusChanged reloads the page once focus returns and
     * then clears it, so a reload can happen even when alipayCallback returns early.
     */
    private volatile boolean alipayInProgress = false;

    /**
     * Reloads the page only when code is 9000 and the bundle holds a non-empty response whose JSON
     * code field is non-empty and not 60001; every other case returns without reloading.
     */
    private final OpenAuthTask.Callback alipayCallback = new OpenAuthTask.Callback() {

        @Override
        public void onResult(int code, String msg, Bundle bundle) {
            Logger2.debug("AlipayOneStepPayHandler: ".concat("结果码: " + code + "\n结果信息: " + msg
                    + "\n结果数据: " + AlipayOneStepPay.describeBundle(bundle)));
            if (code != 9000) {
                return;
            }
            if (bundle == null) {
                return;
            }
            String strResponse = null;
            try {
                strResponse = bundle.getString("alipay_user_agreement_page_sign_response");
                if (TextUtils.isEmpty(strResponse)) {
                    return;
                }
                // getString throws JSONException when the response is not JSON or has no code
                // field; the catch below logs it and skips the reload.
                String resultCode = new JSONObject(strResponse).getString("code");
                if (TextUtils.isEmpty(resultCode) ||
                        "60001".equals(resultCode)) {
                    return;
                }
                reloadAfterPay(WebLinkHandler.this);
            } catch (JSONException e) {
                Logger2.debug(e);
            }
        }
    };

    /**
     * Asks for camera permission using the page's game id, user type and config, then opens
     * YiDunAliveDetectActivity under request code 1090, which onActivityResult routes to
     * handleYidunAliveResult. A refusal is only logged, so the page receives no result in that
     * case.
     */
    private void requestCameraAndDetect() {
        PermissionUtils.requestPermissions(activity, ((PageIntentData) intentData).getGameId(), ((PageIntentData) intentData).getUserType(),
                ((PageIntentData) intentData).getConfig(), new ArrayList<PermissionUtils.PermissionItem>() {
                    {
                        add(new PermissionUtils.PermissionItem(Manifest.permission.CAMERA,
                                R.string.netease_mpay__permission_alive_detect_confirm,
                                R.string.netease_mpay__permission_reject_warning_camera,
                                4, true));
                    }
                },
                true, new PermissionUtils.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        Logger2.debug("WebLinksAct: onYiDunAliveDetect: get camera permission");
                        Intent intent = new Intent(activity, YiDunAliveDetectActivity.class);
                        activity.startActivityForResult(intent, 1090);
                    }

                    @Override
                    public void onFailure(String permission) {
                        Logger2.debug("WebLinksAct: onYiDunAliveDetect: no camera permission");
                    }
                });
    }

    /**
     * Does nothing when the web view is null; used by the Alipay callback, the Epay listener
     * through reloadAfterPay, and onFocusChanged.
     */
    private void reloadWebView() {
        if (webView != null) {
            Logger2.debug("AlipayOneStepPayHandler: mWebView.reload()");
            webView.reload();
        }
    }

    public static void reloadAfterPay(WebLinkHandler h) {
        h.reloadWebView();
    }

    @Override
    public WebViewConfig2 createWebViewConfig() {
        return new WebViewConfig2(((PageIntentData) intentData).getConfig());
    }

    @Override
    public void onPageReady() {
        super.onPageReady();

        // Web login is traced as started in onCreate, traced here with first argument 0 once the
        // page is ready, and traced with 1 in closeWindow.
        if (((PageIntentData) intentData).loginType == AppleLoginType.WEB_LOGIN) {
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        }
    }

    @Override
    public void clientLog(String jsonStr) {
        Logger2.debug("WebLinksAct: clientLog: " + jsonStr);
        ClientLogAgent.getInst().saveClientLog(activity, jsonStr);
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        // call callback.
        WebLinkTask.LinkCallback linkCb = ((PageIntentData) intentData).linkCallback;
        // Sends the finish notice whenever a link callback exists, then sets finishNotified so
        // onWindowHidden does not send it again.
        if (linkCb != null) {
            linkCb.onDialogFinish();
            finishNotified = true;
        }
        // notify login status.
        if (pendingResult != null) {
            final PageIntentData.ResultCallback resultCb = ((PageIntentData) intentData).resultCallback;
            if (resultCb != null) {
                resultCb.onResult(pendingResult.code, pendingResult.message);
            }
        }

        if (((PageIntentData) intentData).loginType == AppleLoginType.WEB_LOGIN) {
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // call callback.
        WebLinkTask.LinkCallback linkCb = ((PageIntentData) intentData).linkCallback;
        // Reports the finish only when closeWindow, onVerify or onVerifyFailure has not already
        // done so.
        if (linkCb != null && !finishNotified) {
            linkCb.onDialogFinish();
            finishNotified = true;
        }
    }

    /**
     * Answers the page through onGLFaceDetectToken. It sends status 9999 when param cannot be
     * parsed and 1 when the face SDK is missing. Otherwise it sends 0 with the token on success, 2
     * on failure, and 3 with the face detect code and token on a detection error.
     */
    @Override
    public void onGLFaceDetect(String param) {
        Logger2.debug("WebLinksAct: onGLFaceDetect: " + param);
        FaceVerifier.SceneInfo sceneInfo = FaceVerifier.SceneInfo.parse(param);
        if (null == sceneInfo) {
            sendFaceDetectToken(webView, 9999, null, "");
            return;
        }
        if (!SdkFeatureChecker.hasFaceDetectSdk()) {
            Logger2.debug("WebLinksAct: onGLFaceDetect: not support, ignore");
            sendFaceDetectToken(webView, 1, null, "");
            return;
        }
        new FaceVerifier(activity, ((PageIntentData) intentData).getGameId(), ((PageIntentData) intentData).getUserType())
                .applyScene(sceneInfo)
                .verify(new FaceVerifyCallback() {
                    @Override
                    public void onSuccess(String token) {
                        notifyFaceDetectResult(WebLinkHandler.getWebView(WebLinkHandler.this), 0, null, token);
                    }

                    @Override
                    public void onFailure(int code, String token) {
                        // The token is passed as empty, so sendFaceDetectToken omits it and the
                        // JSON carries status 2 alone.
                        notifyFaceDetectResult(WebLinkHandler.getFailureWebView(WebLinkHandler.this), 2, null, "");
                    }

                    @Override
                    public void onFaceDetectError(String token, int faceDetectCode, String message) {
                        notifyFaceDetectResult(WebLinkHandler.getFaceDetectWebView(WebLinkHandler.this), 3, faceDetectCode, token);
                    }
                });
    }

    @Override
    public void onLogout(String status) {
        StringBuildHelper.logPair("WebLinksAct: onLogout: ", status);
        try {
            // A non-numeric status such as "ok" throws NumberFormatException, which is logged and
            // leaves any earlier pendingResult in place.
            pendingResult = new PendingResult(Integer.parseInt(status), "");
        } catch (NumberFormatException e) {
            Logger2.debug(e);
        }
    }

    @Override
    public void onSignOneStepPay(String jsonStr) {
        Logger2.debug("WebLinksAct: onSignOneStepPay: " + jsonStr);
        OneStepPayRequest request = OneStepPayRequest.parse(jsonStr);
        if (request == null) {
            return;
        }
        if ("alipay".equals(request.channel)) {
            if (!ActivityTracker.isAlipayInstalled(activity)) {
                new AlertDialogBuilder(activity)
                        .show(ResourceUtils.getString(activity, R.string.netease_mpay__alipay_not_install));
                return;
            }
            // Set before sign so that coming back from the Alipay app reloads the page through
            // onFocusChanged.
            alipayInProgress = true;
            new AlipayOneStepPay(activity).sign(request.payload, alipayCallback);
        } else if ("epay".equals(request.channel)) {
            if (!SdkFeatureChecker.hasEpaySdk()) {
                new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__system_expired));
                return;
            }
            new EpayOneStepPay(activity, ((PageIntentData) intentData).getGameId(), ((PageIntentData) intentData).getUserType())
                    .sign(request.payload, new EpayPayProcessor.EpayPayResultListener() {
                        @Override
                        public void onFailure() {
                            Logger2.debug("EpayOneStepPayHandler: openPasswdFreePay onFailure ");
                            reloadAfterPay(WebLinkHandler.this);
                        }

                        @Override
                        public void onSuccess() {
                            Logger2.debug("EpayOneStepPayHandler: openPasswdFreePay onSuccess ");
                            reloadAfterPay(WebLinkHandler.this);
                        }
                    });
        }
    }

    public static WebViewEx getWebView(WebLinkHandler h) {
        return h.webView;
    }

    public static WebViewEx getFaceDetectWebView(WebLinkHandler h) {
        return h.webView;
    }

    public static WebViewEx getFailureWebView(WebLinkHandler h) {
        return h.webView;
    }

    public static void notifyFaceDetectResult(WebViewEx webView, int status, Integer faceDetectCode, String token) {
        sendFaceDetectToken(webView, status, faceDetectCode, token);
    }

    /**
     * Adds face_detect_code only when it is non-null and token only when it is non-empty, then
     * calls the page function with the JSON inline. For example, status 3, code 5 and token "t"
     * give onGLFaceDetectToken({"status":3,"face_detect_code":5,"token":"t"}). Any exception,
     * including one from a null webView, is logged and dropped.
     */
    private static void sendFaceDetectToken(WebViewEx webView, int status, Integer faceDetectCode, String token) {
        try {
            JSONObject jsonTokens = new JSONObject();
            jsonTokens.put("status", status);
            if (null != faceDetectCode) {
                jsonTokens.put("face_detect_code", faceDetectCode);
            }
            if (!TextUtils.isEmpty(token)) {
                jsonTokens.put("token", token);
            }
            webView.loadUrl("javascript:NeteaseMpayJSBridgeCommon.prototype.onGLFaceDetectToken(" + jsonTokens.toString() + ");");
        } catch (Exception e) {
            Logger2.debug(e);
        }
    }

    @Override
    public void onVerify(String jsonStr) {
        WebLinkTask.LinkCallback linkCb = ((PageIntentData) intentData).linkCallback;
        if (linkCb != null) {
            linkCb.onSuccess(jsonStr);
            activity.finish();
            finishNotified = true;
        } else {
            super.onVerify(jsonStr);
        }
    }

    @Override
    public void onVerifyFailure(String jsonStr) {
        WebLinkTask.LinkCallback linkCb = ((PageIntentData) intentData).linkCallback;
        if (linkCb != null) {
            linkCb.onLinkResult(jsonStr);
            activity.finish();
            finishNotified = true;
        } else {
            super.onVerifyFailure(jsonStr);
        }
    }

    @Override
    public void onYiDunAliveDetect(String param) {
        Logger2.debug("WebLinksAct: onYiDunAliveDetect: " + param);
        // Shows the (-2) dialog when the liveness SDK is missing and the (-3) dialog when config
        // string 20002 is empty. Only when both are present does it go on to the camera permission
        // and the detection activity; param itself is only logged.
        if (!SdkFeatureChecker.hasLivenessSdk()) {
            Logger2.debug("WebLinksAct: onYiDunAliveDetect: not support, ignore");
            new AlertDialogBuilder(activity).show("唤起人脸识别失败。(-2)");
            return;
        } else {
            String alivePropertyJson = SdkFeatureChecker.getConfigString(activity, 20002);
            if (TextUtils.isEmpty(alivePropertyJson)) {
                Logger2.debug("WebLinksAct: onYiDunAliveDetect: no alive detect param, ignore");
                new AlertDialogBuilder(activity).show("唤起人脸识别失败。(-3)");
                return;
            }
        }
        requestCameraAndDetect();
    }

    /**
     * Both RESULT_OK and RESULT_CANCELED forward the code and token that the detection activity
     * put in the intent, while any other result code sends status -1 with no token. Nothing is
     * sent once the web view is gone.
     */
    private void handleYidunAliveResult(int resultCode, Intent data) {

        if (webView == null) {
            return;
        }
        Logger2.debug("WebLinksAct: handleYidunAliveDetectResult: " + resultCode + " " + data);

        switch (resultCode) {
            case Activity.RESULT_CANCELED:
            case Activity.RESULT_OK:
                YiDunAliveDetectActivity.ActivityResult result = YiDunAliveDetectActivity.ActivityResult.fromIntent(data);
                // The token is logged only as *** when present, never in clear.
                StringBuildHelper.appendAndLog(new StringBuilder("WebLinksAct: handleYidunAliveDetectResult: ")
                        .append(result.resultCode).append(" "), TextUtils.isEmpty(result.resultToken) ? "" : "***");
                notifyYidunAliveResult(webView, result.resultCode, result.resultToken);
                break;
            default:
                notifyYidunAliveResult(webView, -1, null);
                break;
        }
    }

    /**
     * Unlike sendFaceDetectToken, this always puts the token key, but JSONObject.put with a null
     * value removes the key, so status -1 gives {"status":-1}.
     */
    private static void notifyYidunAliveResult(WebViewEx webView, int status, String token) {
        try {
            JSONObject jsonTokens = new JSONObject();
            jsonTokens.put("status", status);
            jsonTokens.put("token", token);
            String jscallStr = "javascript:NeteaseMpayJSBridgeCommon.prototype.onYiDunAliveDetectToken(" +
                    jsonTokens.toString() +
                    ");";
            webView.loadUrl(jscallStr);
        } catch (Exception e) {
            Logger2.debug(e);
        }
    }

    /** Loads the page again once a subclass has changed the page's config; nothing before the first page. */
    public void startLoad() {
        if (webView.getUrl() != null) {
            webView.reload();
        }
    }

    @Override
    public PageIntentData parseIntent(Intent intent) {
        return new PageIntentData(intent);
    }

    @Override
    public void onCreate(Bundle params) {
        super.onCreate(params);
        // Reset before any path can call closeWindow, so a notice sent by that call is counted for
        // onWindowHidden.
        this.finishNotified = false;
        if (TextUtils.isEmpty(((PageIntentData) intentData).getGameId())
                || (((PageIntentData) intentData).loginType == null || ((PageIntentData) intentData).loginType == AppleLoginType.ILLEGAL)) {
            // 必要的参数缺失。
            closeWindow();
        } else {
            if (DirectLoadRegistry.isDirectLoad(((PageIntentData) intentData).url)) {
                webView.loadUrl(((PageIntentData) intentData).url);
                return;
            }
            AppleLoginTask task = new AppleLoginTask(activity, ((PageIntentData) intentData).getGameId(),
                    ((PageIntentData) intentData).getUserType(),
                    ((PageIntentData) intentData).loginType)
                    .setUrl(((PageIntentData) intentData).url)
                    .setGameId(((PageIntentData) intentData).gameId)
                    .setChannel(((PageIntentData) intentData).channel);
            startTask(task.setExtraData(((PageIntentData) intentData).extraData1,
                    ((PageIntentData) intentData).extraData2,
                    ((PageIntentData) intentData).extraData3));

            if (((PageIntentData) intentData).loginType == AppleLoginType.WEB_LOGIN) {
                LoginLogTracer.traceLoginSpecTypeStart();
            }
        }
    }

    @Override
    public void handleTaskError(TaskCallback.TaskError taskError) {
        // Errors that need a new login send a LoginExpiredEvent to the activity instead of running
        // the base error handling.
        if (taskError.requiresRelogin()) {
            new LoginExpiredEvent().sendResult(activity);
        } else {
            super.handleTaskError(taskError);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData activityResultData) {
        // 1090 matches the request code that requestCameraAndDetect starts with; all other results
        // go to the base class.
        if (requestCode == 1090) {
            handleYidunAliveResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data, activityResultData);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // Reloads once when focus returns during an Alipay signing, then clears the flag so later
        // focus changes do not reload again.
        if (hasFocus && alipayInProgress) {
            reloadWebView();
            alipayInProgress = false;
        }
    }

    /**
     * Process-wide set of URLs that onCreate loads without the login task, compared by exact
     * string; entries are only ever added.
     */
    public abstract static class DirectLoadRegistry {

        private static final Set<String> directLoadUrls = new HashSet<>();

        public static boolean isDirectLoad(String url) {
            return containsUrl(url);
        }

        private static boolean containsUrl(String url) {

            return directLoadUrls.contains(url);
        }

        public static void markDirectLoad(String url) {
            StringBuildHelper.logPair("markedDirectLoad: ", url);
            directLoadUrls.add(url);
        }

    }

}
