/*
 * Logs in with an account name and password through the AccountLoginTask2 flow of
 * buildLoginRequest, onLoginResponse and handleResult. The request carries the session id, the
 * credentials and the stored device info. A successful response is saved as an AccountRecord after
 * its login type is replaced. One failure case is diverted to an extra onNeedVerify callback.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskResult;

public class AccountLoginTask3 extends AccountLoginTask2 {

    /**
     * Callers must pass an implementation of this interface, because handleResult casts the
     * callback to it on every failure.
     */
    public interface AccountLoginCallback extends LoginCallback {
        void onNeedVerify(ApiException.ChannelMigrateInfo info);
    }

    private String account;
    private String password;

    public AccountLoginTask3(Activity activity, String appId, String channel,
                             LoginOptions loginOptions, String account, String password, AccountLoginCallback callback) {
        super(activity, appId, channel, loginOptions, true, callback);
        requireSession();
        this.account = account;
        this.password = password;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        // An empty account or password fails before any request is built, with the generic
        // login-failed message wrapped in a FixedCodeException.
        if (TextUtils.isEmpty(this.account) || TextUtils.isEmpty(this.password)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        String deviceInfo = loginContext.storage.getDeviceStore().getDeviceInfo(activity);
        return new AccountLoginRequest(loginContext.session.id, this.account, this.password, deviceInfo);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse result) {
        // The login type is replaced with the cloud login type before saveLoginResult stores it.
        result.loginType = com.netease.mpay.login.LoginContext.getInstance().getCloudLoginType();
        saveLoginResult(loginContext, result, new AccountRecord(result), true);

    }

    @Override
    public void handleResult(TaskResult priorTasksResult, LoginCallback callback) {
        if (priorTasksResult.success) {
            super.handleResult(priorTasksResult, callback);
        } else {
            AccountLoginCallback accountLoginCallback = (AccountLoginCallback) callback;
            // Code 1437 goes to onNeedVerify only when its data is a ChannelMigrateInfo; with any
            // other data it falls through to the base handling like every other failure.
            if (priorTasksResult.code == 1437) {
                if (priorTasksResult.data instanceof ApiException.ChannelMigrateInfo) {
                    accountLoginCallback.onNeedVerify((ApiException.ChannelMigrateInfo) priorTasksResult.data);
                    return;
                }
            }

            super.handleResult(priorTasksResult, callback);
        }
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }
}
