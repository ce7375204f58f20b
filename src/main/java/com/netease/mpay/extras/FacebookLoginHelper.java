/*
 * Runs the Facebook SDK login and turns its outcome into a result for the calling login screen.
 * login clears any current token, registers the shared callback on a fresh CallbackManager and
 * asks for public_profile and email. The owning screen must then pass its activity results to
 * onActivityResult so the manager can dispatch them to the callback. On success the callback
 * requests the user's id, name and email from the Graph API and hands the id and token to a
 * FacebookUserInfoTask, whose outcome is returned through intentData. Cancel and error return an
 * error result at once, and each branch also reports to analytics and the login tracer.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.FacebookIntentData;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.FacebookUserInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginHelper {
    private CallbackManager callbackManager;
    private Activity activity;
    private FacebookIntentData intentData;
    /**
     * The cancel and error branches end the attempt by returning a result through intentData;
     * onSuccess leaves that to the asynchronous request started in fetchUserInfo.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Profile.fetchProfileForCurrentAccessToken();

            AccessToken accessToken = loginResult.getAccessToken();
            // fetchUserInfo only builds and queues the Graph request with the token passed in
            // explicitly, so setting the current token afterwards does not affect that request.
            fetchUserInfo(accessToken);
            AccessToken.setCurrentAccessToken(accessToken);

            // 第三方应用返回成功
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key4, "success");

            // Success passes (0, 0), while the cancel and error branches pass (1, 0).
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        }

        @Override
        public void onCancel() {
            AccessToken.setCurrentAccessToken(null);
            // Cancel returns a bare ErrorIntentHandler with no message, unlike onError.
            intentData.returnResult(activity, new ErrorIntentHandler());

            // 第三方应用返回取消
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key4, "cancel");

            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }

        @Override
        public void onError(FacebookException e) {
            Logger2.logError(e.getMessage());
            AccessToken.setCurrentAccessToken(null);
            // The user sees a fixed localized message; the exception text goes only to the log and
            // the analytics properties.
            intentData.returnResult(activity,
                    new ErrorIntentData(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_no_facebook_user)));

            // 第三方服务返回错误
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("detailMessage", e.getMessage());
            AnalyticsTracker.reportThirdAppData(activity, AnalyticsTracker.EventKeys.key4, "fail", properties);

            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    };

    public FacebookLoginHelper(Activity activity, FacebookIntentData intentData) {
        this.activity = activity;
        this.intentData = intentData;
    }

    public void login() {
        // Any earlier token is cleared so each attempt starts without a cached session.
        AccessToken.setCurrentAccessToken(null);

        // A new CallbackManager is made on every call, and onActivityResult dispatches through
        // this instance, so login must run first.
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, callback);
        List<String> permissions = Arrays.asList(new String[]{"public_profile", "email"});
        loginManager.logInWithReadPermissions(activity, permissions);

        // facebook授权开始
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key4);

        LoginLogTracer.traceLoginSpecTypeStart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from dispatch, including a null callbackManager when login never ran, are
        // only logged; the result code is logged either way.
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        StringBuildHelper.logStringInt("resultcode:", resultCode);
    }

    private void fetchUserInfo(AccessToken accessToken) {
        final AccessToken token = accessToken;
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                // When no user object comes back, the flow ends with the data-not-exist error.
                if (user != null) {
                    // userName is stored on intentData before the task runs.
                    intentData.userName = user.optString("name");
                    new FacebookUserInfoTask(activity, SdkFeatureChecker.getConfigString(activity, 4), intentData.getGameId(), intentData.getUserType(), user.optString("id"), token, new AccountLoginTask2.LoginCallback() {
                        public void onSuccess(String tips, LoginResponse response) {
                            intentData.returnResult(activity, new LoginResultData(tips, response));
                        }

                        public void onError(TaskCallback.TaskError error, String tips) {
                            // The error is marked retryable only when the request was silent and
                            // the task error itself is retryable.
                            intentData.returnResult(activity, new ErrorIntentData(tips, intentData.silent && error.isRetryable()));
                        }
                    }).execute();
                } else {
                    intentData.returnResult(activity, new ErrorIntentData(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_data_not_exist)));
                }
            }
        });
        Bundle params = new Bundle();
        // Limits the /me response to these three fields; only id and name are read in the
        // callback.
        params.putString("fields", "id,name,email");
        request.setParameters(params);
        request.executeAsync();
    }
}
