/*
 * Runs the web page for verifying a disabled mobile account. onCreate starts an AppleLoginTask of
 * the verify type, using the intent's extraData1 as token. When the page asks for face detection,
 * the scene is parsed and the SDK is checked before verification runs. On success, the result goes
 * to linkCallback and the window closes. A face error or failure instead loads a fallback URL from
 * a second task. resultSent limits the empty link result sent in onStart, and linkLoaded stops the
 * fallback from loading twice.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.realname.FaceVerifier;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.webview.WebViewActivity;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public class MobileDisabledFaceActivity extends WebViewActivity {

    /**
     * Set when onStart sends the empty link result, and again when finishWithResult sends a verify
     * result; after either, later onStart calls send nothing.
     */
    private boolean resultSent;
    /**
     * Becomes true only after the fallback URL actually loads. A skipped load leaves it false, so
     * a later face failure can start the task again.
     */
    private boolean linkLoaded;

    public MobileDisabledFaceActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public PageIntentData parseIntent(Intent intent) {
        return new PageIntentData(intent);
    }

    @Override
    public WebViewConfig2 createWebViewConfig() {
        return new WebViewConfig2(intentData.getConfig());
    }

    @Override
    public void closeWindow() {
        // Every close reports through ErrorIntentHandler, including the close that follows a
        // successful verify in finishWithResult.
        new ErrorIntentHandler().sendResult(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTask(new AppleLoginTask(activity, intentData.getGameId(), intentData.getUserType(), AppleLoginTask.AppleLoginType.MOBILE_DISABLED_VERIFY).setToken(((PageIntentData) intentData).extraData1));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once. This check sends the empty link result on the first
        // start only, and not at all once a verify result has been sent.
        if (null != ((PageIntentData) intentData).linkCallback && !resultSent) {
            ((PageIntentData) intentData).linkCallback.onLinkResult("");
            resultSent = true;
        }
    }

    @Override
    public void onGLFaceDetect(String data) {
        Logger2.log("MobileDisabled onGLFaceDetect: " + data);
        FaceVerifier.SceneInfo sceneInfo = FaceVerifier.SceneInfo.parse(data);
        // Unparsable scene data and a missing face SDK each show a fixed alert with its own code,
        // -1 or -2. Neither case falls back to the link task.
        if (null == sceneInfo) {
            new AlertDialogBuilder(activity).show("唤起人脸识别失败。(-1)");
            return;
        }
        if (!SdkFeatureChecker.hasFaceDetectSdk()) {
            Logger2.log("WebLinks onGLFaceDetect: not support, ignore");
            new AlertDialogBuilder(activity).show("唤起人脸识别失败。(-2)");
            return;
        }

        // Both error callbacks take the same fallback path; only onSuccess ends the page with a
        // result.
        new FaceVerifier(activity, intentData.getGameId(), intentData.getUserType()).applyScene(sceneInfo).verify(new FaceVerifyCallback() {
            @Override
            public void onFaceDetectError(String cmd, int code, String msg) {
                // 报错就走分支验证
                startLinkTask();
            }

            @Override
            public void onFailure(int code, String msg) {
                startLinkTask();
            }

            @Override
            public void onSuccess(String verifyResult) {
                finishWithResult(verifyResult);
            }
        });
    }

    private void startLinkTask() {
        if (linkLoaded) {
            return;
        }
        new AppleLoginTask(activity,
                intentData.getGameId(), intentData.getUserType(),
                AppleLoginTask.AppleLoginType.MOBILE_DISABLED_FACE_FAILED
        )
                .setToken(((PageIntentData) intentData).extraData1)
                .setCallback(new TaskCallback<AlipayOrderResponse>() {
                    @Override
                    public void onSuccess(AlipayOrderResponse response) {
                        // The URL loads only when the web view exists and the response is
                        // non-null; otherwise linkLoaded stays false.
                        if (null != MobileDisabledFaceActivity.this.webView && response != null) {
                            StringBuildHelper.appendAndLog(new StringBuilder("InitLinkTask:"), response.data);
                            webView.loadUrl(response.data);
                            linkLoaded = true;
                        }
                    }

                    @Override
                    public void onFailure(TaskError error, String reason) {
                        // Errors that require relogin send the error result with no toast. Other
                        // errors toast the reason and then close, which sends the same error
                        // result.
                        if (error.requiresRelogin()) {
                            new ErrorIntentHandler().sendResult(activity);
                        } else {
                            toast(reason);
                            closeWindow();
                        }
                    }
                }).execute();
    }

    private void finishWithResult(String verifyResult) {
        // Without a linkCallback, the verify result is dropped and the page just closes.
        if (null != ((PageIntentData) intentData).linkCallback) {
            ((PageIntentData) intentData).linkCallback.onSuccess(verifyResult);
            resultSent = true;
        }
        closeWindow();
    }
}
