package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.MobileSmsRequest;
import com.netease.mpay.server.request.login.UrsMobileSmsRequest;
import com.netease.mpay.server.request.login.VerifyTokenSmsRequest;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Has the server send an SMS code: to a mobile related to a mail account (SmsSendRequest), to the
 * mobile of a logged-in account that must verify (LogoutHandler, which hears of an expired
 * login), or for a login that the server answered with a verify token (BaseCallback, which hears
 * of any other hard failure). A reply asking for another check carries ApiException.LoginInfo.
 */
public class SmsSendTask extends Task {

    public interface SmsSendListener {
        void onSendFailed(String reason, ApiException.LoginInfo loginInfo);

        void onSuccess();
    }

    public static class SmsSendRequest {
        final String mobile;
        final String account;

        public SmsSendRequest(String mobile, String account) {
            this.mobile = mobile;
            this.account = account;
        }
    }

    public abstract static class LogoutHandler {
        final String accountId;

        public LogoutHandler(String accountId) {
            this.accountId = accountId;
        }

        public abstract void onFailure(String message);
    }

    public abstract static class BaseCallback {
        final String verifyToken;

        public BaseCallback(String verifyToken) {
            this.verifyToken = verifyToken;
        }

        public abstract void onError(String reason);
    }

    private SmsSendListener listener;
    private SmsSendRequest request;
    private LogoutHandler logoutHandler;
    private BaseCallback baseCallback;

    public SmsSendTask(Activity activity, String appId, String channel, SmsSendRequest request, boolean progress,
                       SmsSendListener listener) {
        super(activity, appId, channel, null);
        this.listener = listener;
        this.request = request;
        progress(progress);
    }

    public SmsSendTask(Activity activity, String appId, String channel, LogoutHandler logoutHandler, boolean progress,
                       SmsSendListener listener) {
        super(activity, appId, channel, null);
        this.listener = listener;
        this.logoutHandler = logoutHandler;
        progress(progress);
    }

    public SmsSendTask(Activity activity, String appId, String channel, BaseCallback baseCallback, boolean progress,
                       SmsSendListener listener) {
        super(activity, appId, channel, null);
        this.listener = listener;
        this.baseCallback = baseCallback;
        progress(progress);
    }

    private void progress(boolean progress) {
        if (progress) {
            enableProgress();
        }
    }

    @Override
    public Object execute(TaskContext context) throws ApiException {
        String deviceId = context.getSession().id;
        ApiClient client = new ApiClient(activity, appId, channel);
        if (request != null) {
            return client.execute(new UrsMobileSmsRequest(deviceId, request.mobile, request.account));
        }
        if (baseCallback != null) {
            return client.execute(new VerifyTokenSmsRequest(deviceId, baseCallback.verifyToken, 1));
        }
        AccountRecord account = new AccountStorage(activity, appId).accounts().getAccount(logoutHandler.accountId);
        return client.execute(new MobileSmsRequest(deviceId, logoutHandler.accountId,
                account == null ? null : account.token, context.getDeviceData().udid));
    }

    /**
     * A reply naming another check goes to the listener with its LoginInfo; an expired login to
     * the LogoutHandler and any other hard failure to the BaseCallback, when one is given.
     */
    @Override
    public void onResult(TaskResult result, TaskCallback unused) {
        if (result.success) {
            listener.onSuccess();
        } else if (result.data instanceof ApiException.LoginInfo) {
            listener.onSendFailed(result.message, (ApiException.LoginInfo) result.data);
        } else if (logoutHandler != null && result.error.requiresRelogin()) {
            logoutHandler.onFailure(result.message);
        } else if (baseCallback != null && !result.error.isRetryable()) {
            baseCallback.onError(result.message);
        } else {
            listener.onSendFailed(result.message, null);
        }
    }
}
