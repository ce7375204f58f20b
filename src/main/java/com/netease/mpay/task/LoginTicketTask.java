/*
 * Completes a login from a scanned code. execute loads the stored account for userId and rejects
 * it if it has no token. It then sends a TicketLoginRequest carrying the session, the token, the
 * latest account's uid, the extra data and a hashed cache key. After the request returns, it marks
 * the account logged in and verified and saves it. onResult starts a user-info refresh and
 * forwards the outcome to the LoginCallback, passing along the session id and account that execute
 * captured in fields.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.TicketLoginRequest;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.server.response.GameAuthResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;
import com.netease.mpay.widget.AppNameUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTicketTask extends Task {

    private String userId;
    private String sessionId;
    private String extraData = null;
    private LoginCallback callback;
    private ScanCodeInfo loginInfo;
    private AccountRecord account;
    private String extraJson;
    private boolean forceLogin;

    public interface LoginCallback {
        void onError(TaskCallback.TaskError error, String message);

        void onSuccess2(String sessionId, AccountRecord account, GameAuthResponse result);
    }

    public LoginTicketTask(Activity activity, String appId, String channel, String userId, ScanCodeInfo loginInfo, String extra,
                           boolean forceLogin,
                           LoginCallback callback) {
        super(activity, appId, channel, null);
        this.userId = userId;
        this.loginInfo = loginInfo;
        this.callback = callback;
        this.extraJson = extra;
        this.forceLogin = forceLogin;
        requireSession();
    }

    /**
     * Joins appId, the login_channel value from the extra JSON (or the default channel string when
     * it is absent or unparsable) and the latest stored username with underscores, then digests
     * the bytes with AppNameUtil. For example, appId a1, channel c and username u give the bytes
     * of a1_c_u before hashing. A digest failure yields an empty array rather than null.
     */
    private byte[] buildCacheKey() {
        String extraLoginChannel = "netease";
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject extra = new JSONObject(extraJson);
                if (extra.has("login_channel")) {
                    extraLoginChannel = extra.optString("login_channel", "netease");
                }
            } catch (JSONException e) {
                Logger2.logError(e);
            }
        }
        AccountRecord latestAccountRecord = new AccountStorage(this.activity, this.appId).accounts().getLatest();
        String userName =  "";
        if (latestAccountRecord != null && !TextUtils.isEmpty(latestAccountRecord.username)){
            userName = latestAccountRecord.username;
        }
        byte[] key = (this.appId + "_" + extraLoginChannel + "_" +userName).getBytes();
        try {
            key = AppNameUtil.digest(key);
        } catch (Exception e) {
            Logger2.logError(e);
            key = null;
        }
        return (key != null) ? key : new byte[]{};
    }

    @Override
    public GameAuthResponse execute(TaskContext runContext) throws ApiException {

        account = runContext.storage.accounts().getAccount(userId);
        sessionId = runContext.getSession().id;

        // The account is put into the context before the token check, so it is set even when the
        // task then fails.
        runContext.setAccount(account);

        // A missing account or an empty token fails with the login-expired message before any
        // network call.
        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ApiException.MessageException().setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        AccountStorage store = runContext.storage;
        GameAuthResponse response = (GameAuthResponse) new ApiClient(activity, appId, channel).execute(
                new TicketLoginRequest(loginInfo.authType, runContext.getSession().id, account.token, store.accounts().getLatest().uid, extraJson, account.extraInfo, forceLogin).setExtraData(extraData).setCacheKey(buildCacheKey()));
        // The account is updated and saved only after the request returns; an ApiException from
        // the request skips the save.
        account.loggedIn = true;
        account.verified = true;
        store.accounts().saveAccount(account, channel, true);

        return response;
    }

    public LoginTicketTask setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    @Override
    public void onResult(TaskResult priorTasksResult, final TaskCallback callback) {
        // The refresh runs for failures as well as successes, before the result is forwarded.
        new RefreshUserInfoTask(activity, appId, channel).execute();
        // The caller's TaskCallback is replaced by an adapter that reports to the LoginCallback
        // from the constructor, so the callback argument is not invoked here.
        super.onResult(priorTasksResult, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                if (getCallback(LoginTicketTask.this) != null) {
                    // sessionId and account are the fields set during execute.
                    getCallback(LoginTicketTask.this).onSuccess2(getSessionId(LoginTicketTask.this), getAccount(LoginTicketTask.this), (GameAuthResponse) result);
                }
            }

            @Override
            public void onError(TaskError error, String message) {
                if (getCallback(LoginTicketTask.this) != null) {
                    getCallback(LoginTicketTask.this).onError(error, message);
                }
            }
        });
    }

    /**
     * These static accessors are what the anonymous TaskCallback in onResult uses to read the
     * callback, session id and account.
     */
    public static LoginCallback getCallback(LoginTicketTask task) {
        return task.callback;
    }

    public static String getSessionId(LoginTicketTask task) {
        return task.sessionId;
    }

    public static AccountRecord getAccount(LoginTicketTask task) {
        return task.account;
    }
}
