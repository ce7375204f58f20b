/*
 * Obtains an aweme authorization code for a credentials request and hands it back through the
 * intent's credentialsCallback instead of logging in. After the superclass state call,
 * initSdkAndAuthorize initialises GBCommonSDK if needed and then calls authorize2, which asks
 * IAwemeService for a code. Each outcome handled here ends in returnCode or returnError. Both of
 * those call the callback and then finish the activity.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.AppConfig;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.CallbackIntentData;

import java.util.HashMap;

public class DouYinGetCredentialsActivity extends AbstractLoginActivity2<CallbackIntentData> {

    public DouYinGetCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public CallbackIntentData parseIntent(Intent intent) {
        return new CallbackIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Authorization starts once the superclass call has run; the later steps continue from SDK
        // callbacks.
        initSdkAndAuthorize();
    }

    private void initSdkAndAuthorize() {
        // Skips init when the SDK is already up, so a repeated request goes straight to
        // authorization.
        if (GBCommonSDK.isInited()) {
            authorize2();
        } else {
            // 启动sdk
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    Logger2.log("DouYinGetCredentials2Activity: init failed, code: " + code + ", msg: " + msg);
                    returnUnknownError();
                }

                @Override
                public void onSuccess() {
                    authorize2();
                }
            });
        }
    }

    private void authorize2() {
        // trial.whitelist is added to the scope only when AppConfig.isInitialized is true;
        // otherwise just user_info is requested.
        String scope = AppConfig.isInitialized ? "user_info,trial.whitelist" : "user_info";
        IAwemeService service = GBCommonSDK.getService(IAwemeService.class);
        int code = service.authorize(activity, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                Logger2.log("DouYinGetCredentials2Activity: authorize response: " + response);
                // A response counts as success only if isSuccess is true and authCode is
                // non-empty; a cancel and any other failure both end in UNKNOWN_ERR and differ
                // only in the log line.
                if (!response.isSuccess() || TextUtils.isEmpty(response.authCode)) {
                    if (response.isCancel()) {
                        Logger2.log("DouYinGetCredentials2Activity: authorize cancel");
                        returnUnknownError();
                    } else {
                        Logger2.log("DouYinGetCredentials2Activity: authorize error");
                        returnUnknownError();
                    }
                } else {
                    Logger2.log("DouYinGetCredentials2Activity: authorize success");
                    returnCode(response.authCode);
                }
            }
        });
        // A return value of 1 from authorize is treated as an immediate failure, without waiting
        // for the callback.
        if (code == 1) {
            Logger2.log("DouYinGetCredentials2Activity: authorize failed");
            returnUnknownError();
        }
    }

    private void returnCode(String authCode) {
        // The success map holds the single key code with the authorization code as its value.
        HashMap<String, String> result = new HashMap<>();
        result.put("code", authCode);
        intentData.credentialsCallback.onSuccess(result);
        activity.finish();
    }

    /**
     * returnError is reached only through here, so every failure in this class reports
     * GetCredentialsErrCode.UNKNOWN_ERR.
     */
    private void returnUnknownError() {
        returnError(GetCredentialsErrCode.UNKNOWN_ERR);
    }

    private void returnError(GetCredentialsErrCode errCode) {
        // finish comes after the callback, so the caller has been told before the activity closes.
        intentData.credentialsCallback.onFail(errCode);
        activity.finish();
    }
}
