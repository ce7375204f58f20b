package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ErrorCodes;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.TaskRunner;

/**
 * The base of the login tasks. A subclass builds its login request from the LoginContext (this
 * device's registration and the game's storage); the reply is stored through saveLoginResult and
 * reported to a LoginCallback with the device it was made on. A network failure is sent once more
 * when allowRetry() holds.
 */
public abstract class AccountLoginTask2 extends Task {

    public interface LoginCallback {
        /** deviceId: the device the login was made on (a LoginResultData's first part). */
        void onSuccess(String deviceId, LoginResponse response);

        void onError(TaskCallback.TaskError error, String message);
    }

    /**
     * What the login screen adds to every login: the guest account the new login binds to (null
     * for none), and whether the server should log straight in instead of listing the accounts or
     * roles to choose from.
     */
    public static class LoginOptions {
        public LoginRequest.BindInfo bindInfo;
        public boolean skipSelection;

        public LoginOptions() {
        }

        public LoginOptions(LoginRequest.BindInfo bindInfo, boolean skipSelection) {
            this.bindInfo = bindInfo;
            this.skipSelection = skipSelection;
        }
    }

    /**
     * What a login request is built from: this device's id, key and unique id, the game's storage,
     * and the stored account the login is made with (set by the subclass, null for a new one).
     */
    public static class LoginContext {
        public final AccountStorage storage;
        public final Device device;
        public final Task.Session session;
        public final DeviceDataModule deviceData;
        public AccountRecord account;

        LoginContext(AccountStorage storage, Task.Session session) {
            this.storage = storage;
            this.session = session;
            DeviceDataModule data = storage.getDeviceStore().load();
            this.deviceData = data;
            this.device = new Device(data.deviceId, data.deviceKey, data.udid);
        }

        public void setAccount(AccountRecord account) {
            this.account = account;
        }
    }

    public static class Device {
        public final String id;
        public final String key;
        public final String uniqueId;

        Device(String id, String key, String uniqueId) {
            this.id = id;
            this.key = key;
            this.uniqueId = uniqueId;
        }
    }

    protected LoginOptions loginOptions;
    protected LoginCallback callback;
    private final boolean retry;
    private LoginCallback pending;
    /** The device the login was made on; the callback hears of it with the reply. */
    private volatile String deviceId;

    public AccountLoginTask2(Activity activity, String appId, String channel, LoginOptions loginOptions, boolean retry,
                             LoginCallback callback) {
        super(activity, appId, channel, null);
        this.loginOptions = loginOptions == null ? new LoginOptions() : loginOptions;
        this.retry = retry;
        this.callback = callback;
        if (requiresAccount()) {
            requireSession();
        }
        if (!isSilent()) {
            enableProgress();
        }
        // the LoginCallback's screen shows the error
        withoutErrorToast();
    }

    public abstract LoginRequest buildLoginRequest(LoginContext context) throws ApiException;

    /**
     * Stores the reply; a subclass passes the account made from it to saveLoginResult.
     */
    public abstract void onLoginResponse(LoginContext context, LoginResponse response);

    /**
     * A failed login: rethrows by default; a subclass may answer with another login's reply.
     */
    public LoginResponse onLoginError(LoginContext context, ApiException e) throws ApiException {
        throw e;
    }

    public boolean allowRetry() {
        return retry;
    }

    /**
     * A login whose request names the device session (session.id) needs one before it runs.
     */
    public boolean requiresAccount() {
        return false;
    }

    /**
     * A silent login shows no progress while it runs.
     */
    public boolean isSilent() {
        return false;
    }

    /**
     * Runs on the UI thread when the task ends, before the callback hears of it.
     */
    public void onFinish() {
    }

    @Override
    public Object execute(TaskContext context) throws ApiException {
        LoginContext loginContext = new LoginContext(context.storage, context.getSession());
        deviceId = loginContext.device.id;
        LoginRequest request = buildLoginRequest(loginContext);
        request.setBindInfo(loginOptions.bindInfo);
        LoginResponse response;
        try {
            response = send(request);
        } catch (ApiException e) {
            response = onLoginError(loginContext, e);
        }
        onLoginResponse(loginContext, response);
        return response;
    }

    private LoginResponse send(LoginRequest request) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        try {
            return (LoginResponse) client.execute(request);
        } catch (ApiException e) {
            if (!allowRetry() || !ErrorCodes.isNetworkError(e.getCode())) {
                throw e;
            }
            return (LoginResponse) client.execute(request);
        }
    }

    /**
     * Saves the account made from the reply to the game's list; with setCurrent it also becomes
     * the account the game is logged in with.
     */
    public void saveLoginResult(LoginContext context, LoginResponse response, AccountRecord account, boolean setCurrent) {
        context.storage.accounts().saveAccount(account, channel, setCurrent);
        if (account.loginType == 2) {
            context.storage.getGuestStore().saveGuestPhoto(account.uid, null, false);
        }
    }

    @Override
    public void execute(TaskRunner taskRunner, TaskCallback unused) {
        execute(taskRunner, callback);
    }

    public void execute(TaskRunner taskRunner, LoginCallback loginCallback) {
        pending = loginCallback;
        super.execute(taskRunner, null);
    }

    @Override
    public void onResult(TaskResult result, TaskCallback unused) {
        onFinish();
        handleResult(result, pending);
    }

    public void handleResult(TaskResult result, LoginCallback loginCallback) {
        if (loginCallback == null) {
            return;
        }
        if (result.success) {
            LoginResponse response = (LoginResponse) result.data;
            loginCallback.onSuccess(deviceId, response);
        } else {
            loginCallback.onError(result.error, result.message);
        }
    }
}
