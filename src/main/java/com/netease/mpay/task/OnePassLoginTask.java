/*
 * Runs one-tap mobile login through the QuickLogin SDK. buildLoginRequest gets a token pair from
 * the SDK and trades it with the server for a RelatedLoginResult. It then returns a
 * CredentialLoginRequest, which the base class sends. A failed token fetch or a failed server
 * exchange can be retried once after prefetching the mobile number, and the one-shot retryAllowed
 * flag controls this. When the server returns roles that need a choice, the result is parked in
 * pendingResponse and an exception ends the login, so handleResult reports it through
 * onRelatedResult instead of onError.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.Logger2;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.CredentialLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.OnePassLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.RelatedLoginResult;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.BlockingResult;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.ArrayList;

public class OnePassLoginTask extends AccountLoginTask2 {

    /**
     * One-shot flag: the first retry or a final failure clears it, and nothing sets it back, so at
     * most one prefetch-and-retry happens per task.
     */
    private boolean retryAllowed;
    /**
     * Given in seconds. It is passed to the SDK's prefetch timeout and, multiplied by 1000, used
     * as the wait for each callback.
     */
    private final int timeoutSeconds;
    private final OnePassCallback callback;
    private final String loginType;
    /**
     * Set only when the server result lists roles to choose from. handleResult reads it to choose
     * onRelatedResult over onError.
     */
    private RelatedLoginResult pendingResponse;

    public interface OnePassCallback {

        void onRelatedResult(RelatedLoginResult response);

        void onError(TaskCallback.TaskError errorCode, String error);

        void onSuccess(String channel, LoginResponse response);
    }

    /**
     * Token pair from the SDK. fetchToken never builds one with an empty part.
     */
    public static class LoginToken {
        String token;
        String accessToken;

        public LoginToken(String token, String accessToken) {
            this.token = token;
            this.accessToken = accessToken;
        }
    }

    public OnePassLoginTask(Activity activity, String appId, String channel, LoginOptions loginOptions, boolean retryAllowed, String loginType, int timeoutSeconds, OnePassLoginTask.OnePassCallback callback) {
        super(activity, appId, channel, loginOptions, true, null);
        this.callback = callback;
        this.retryAllowed = retryAllowed;
        this.loginType = loginType;
        this.timeoutSeconds = timeoutSeconds;
        this.pendingResponse = null;
    }

    /**
     * Waits on a BlockingResult for onePass to answer, reports the timing and outcome to
     * OnePassLoginManager, and returns the token pair or null.
     */
    private LoginToken fetchToken(QuickLogin quickLogin) {
        final BlockingResult tokenResult = new BlockingResult();

        Logger2.debug("OnePassLoginTask: one access at " + System.currentTimeMillis());
        OnePassLoginManager.getInstance().startQuickPassApi2();
        long accessStartTime = System.currentTimeMillis();
        final OnePassLoginManager.QuickPassLogInfo info = new OnePassLoginManager.QuickPassLogInfo();
        // These defaults describe a timeout, and they stay that way if no callback fires before
        // the wait ends.
        info.isTimeout = true;
        info.result = "fail";
        try {
            quickLogin.onePass(new QuickLoginTokenListener() {

                @Override
                public void onGetTokenError(String ydToken, int ydErrCode, String ydErrMsg) {
                    Logger2.debug("OnePassLoginTask: " + "one access error: at " + System.currentTimeMillis() + ", " + ydErrCode + ", " + ydErrMsg);
                    info.isTimeout = false;
                    info.result = "fail";
                    info.ydToken = ydToken;
                    info.ydErrCode = ydErrCode;
                    info.ydErrMsg = ydErrMsg;
                    tokenResult.set(null);
                }

                @Override
                public void onGetTokenSuccess(String token, String accessToken) {
                    Logger2.debug("OnePassLoginTask: " + "one access done: at " + System.currentTimeMillis());
                    // An empty token or accessToken yields null, yet the report still records
                    // success.
                    LoginToken loginToken = (TextUtils.isEmpty(token) || TextUtils.isEmpty(accessToken)) ? null : new LoginToken(token, accessToken);
                    info.isTimeout = false;
                    info.result = "success";
                    info.ydToken = token;
                    tokenResult.set(loginToken);
                }
            });
        } catch (Exception e) {
            // A throwing SDK call sets a null result, which buildLoginRequest treats like a failed
            // fetch.
            tokenResult.set(null);
            Logger2.logException(e);
        }
        // Multiplying by 1000L keeps the product a long; 5 seconds gives 5000 ms.
        tokenResult.setTimeout(timeoutSeconds * 1000L);
        tokenResult.await();
        info.consumeTime = System.currentTimeMillis() - accessStartTime;
        OnePassLoginManager.getInstance().reportQuickPassResult2(info);

        return (LoginToken) tokenResult.get();
    }

    /**
     * Asks the SDK to prefetch the mobile number, waits the same way as fetchToken and reports
     * through reportQuickPassResult0. It returns true only for a non-empty number, and
     * buildLoginRequest uses that to decide whether a retry can go ahead.
     */
    private boolean prefetchMobile(QuickLogin quickLogin) {
        quickLogin.setPrefetchNumberTotalTimeout(timeoutSeconds);
        final BlockingResult mobileNumberResult = new BlockingResult();
        Logger2.debug("OnePassLoginTask: " + "one prefetch at " + System.currentTimeMillis() + ", version " + quickLogin.getSdkVersion());
        OnePassLoginManager.getInstance().startQuickPassApi1();
        long prefetchStartTime = System.currentTimeMillis();
        final OnePassLoginManager.QuickPassLogInfo info = new OnePassLoginManager.QuickPassLogInfo();
        info.isTimeout = true;
        info.result = "fail";
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {

            @Override
            public void onGetMobileNumberError(String ydToken, int ydErrCode, String ydErrMsg) {
                Logger2.debug("OnePassLoginTask: " + "one prefetch error: at " + System.currentTimeMillis() + ", " + ydErrCode + ", " + ydErrMsg);
                info.isTimeout = false;
                info.result = "fail";
                info.ydToken = ydToken;
                info.ydErrCode = ydErrCode;
                info.ydErrMsg = ydErrMsg;
                mobileNumberResult.set(null);
            }

            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                Logger2.debug("OnePassLoginTask: " + "one prefetch done: at " + System.currentTimeMillis());
                info.isTimeout = false;
                info.result = "success";
                info.ydToken = ydToken;
                mobileNumberResult.set(mobileNumber);
            }
        });
        mobileNumberResult.setTimeout(timeoutSeconds * 1000L);
        mobileNumberResult.await();
        info.consumeTime = System.currentTimeMillis() - prefetchStartTime;
        OnePassLoginManager.getInstance().reportQuickPassResult0(info);
        return !TextUtils.isEmpty((CharSequence) mobileNumberResult.get());
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException {
        // config entry holding the QuickLogin key
        String appKey = (String) SdkFeatureChecker.getConfigValue(activity, 7);
        // With no key, one-pass login cannot start, so the task fails at once with the
        // switch-login message.
        if (TextUtils.isEmpty(appKey)) {
            throw new ApiException.MessageException().setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), appKey);

        LoginToken token = fetchToken(quickLogin);
        // On the first token failure, the single retry goes to a prefetch, and the token is
        // fetched again only if the prefetch found a number.
        if (token == null && retryAllowed) {
            retryAllowed = false;

            if (prefetchMobile(quickLogin)) {
                token = fetchToken(quickLogin);
            }
        }

        // Reached with no token, either after a failed retry or with retries disabled. Clearing
        // the flag stops any later retry.
        if (token == null) {
            retryAllowed = false;
            throw new ApiException.MessageException().setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        String deviceInfo = loginContext.storage.getDeviceStore().getDeviceInfo(activity);

        RelatedLoginResult loginOnePassResult = null;
        try {
            // Exchanges the token pair, device info and loginType with the server; skipSelection
            // is sent along as well.
            loginOnePassResult = (RelatedLoginResult) new ApiClient(activity, appId, channel).execute(new OnePassLoginRequest(appId, loginContext.device.id, channel, appKey, loginType
                    , token.token, token.accessToken, deviceInfo, loginOptions.skipSelection));
        } catch (ApiException apiException) {
            // Still true only when retries were allowed and the first token fetch worked. After a
            // successful prefetch the whole build runs again, and because the flag is already
            // false, that second run cannot retry again.
            if (retryAllowed) {
                retryAllowed = false;
                if (prefetchMobile(quickLogin)) {
                    return buildLoginRequest(loginContext);
                }
            }
            throw apiException;
        }

        ArrayList roleInfos = loginOnePassResult.roles;
        // Roles with skipSelection off need a user choice. The result is stored, and an exception
        // with no message ends the login; handleResult turns it into onRelatedResult.
        if (roleInfos != null && !roleInfos.isEmpty() && !loginOptions.skipSelection) {
            pendingResponse = loginOnePassResult;
            throw new ApiException.MessageException();
        }

        // The userId and token from the one-pass exchange become the credentials in the request
        // that the base class sends.
        return new CredentialLoginRequest(loginContext.device.id, channel, loginOnePassResult.userId, loginOnePassResult.token, null, deviceInfo);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse loginResult) {
        // Unlike the other login tasks here, the record is built with an extra true flag, and new
        // users get false as the last saveLoginResult argument.
        AccountRecord accountStore = new AccountRecord(loginResult, true);
        saveLoginResult(loginContext, loginResult, accountStore, !loginResult.isNewUser);
    }

    @Override
    public void handleResult(TaskResult taskResult, final LoginCallback callback) {

        // Results go to the OnePassCallback given to the constructor, which passed null as the
        // base class callback.
        super.handleResult(taskResult, new LoginCallback() {

            @Override
            public void onSuccess(String userId, LoginResponse loginResult) {
                OnePassLoginTask.this.callback.onSuccess(userId, loginResult);
            }

            @Override
            public void onError(TaskCallback.TaskError errorCode, String error) {
                // A parked role-choice result takes priority over the error that carried it.
                if (pendingResponse != null) {
                    OnePassLoginTask.this.callback.onRelatedResult(pendingResponse);
                } else {
                    OnePassLoginTask.this.callback.onError(errorCode, error);
                }
            }
        });
    }
}
