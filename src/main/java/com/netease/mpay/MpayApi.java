package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.aas.AasOriginImpl;
import com.netease.mpay.bridge.AuthCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.mpay.callback.LoginBySdkUidCallback;
import com.netease.mpay.callback.MpayDevIdCallback;
import com.netease.mpay.callback.MpaySessionCallback;
import com.netease.mpay.codescanner.ScanCodeTask;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.SignPayData;
import com.netease.mpay.intent.UserCenterIntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.login.RelatedLoginManager;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login.activity.DouYinLoginActivity;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.BindCardRequest;
import com.netease.mpay.server.response.BindCardResponse;
import com.netease.mpay.server.response.EpayParams;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.SignQueryResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.store.LoginStateStore;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.DetectAgeTask;
import com.netease.mpay.task.DeviceTicketTask;
import com.netease.mpay.task.ExtraInfoLoginTask;
import com.netease.mpay.task.RealnameStartTask;
import com.netease.mpay.task.RoleUploadTask;
import com.netease.mpay.task.SessionTokenTask;
import com.netease.mpay.task.SignPayTask;
import com.netease.mpay.task.UrsPidTask;
import com.netease.mpay.task.core.Task.TaskContext;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.DeviceIdGenerator;
import com.netease.mpay.widget.SdkBaseUtils;
import com.netease.mpay.widget.net.HttpMethods;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's public face: the game creates one for its activity, game id, account slot (userId) and
 * settings, and calls it to log in, log out, pay and for the account services. Each entry passes
 * the re-entry gate, starts an analytics transaction, asks for the permissions and loads the login
 * config (ActivityTracker.requestPermissions), then runs its step; a failure before the step ends
 * through the entry's AuthCallbackSource.
 */
public class MpayApi {
    private static MpayApi inst;

    public final Activity activity;
    public final String gameId;
    /** The account slot the game logs in to (the user type of CommonData). */
    public final String userId;
    /** The game's settings for the SDK screens (named channel by its callers). */
    public final MpayConfig channel;
    public AuthenticationCallback authCallback;
    AasExitGameCallback aasExitGameCallback;
    private volatile boolean loggingOut;

    public MpayApi(Activity activity, String gameId, String userId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        this.channel = config == null ? new MpayConfig() : config;
        inst = this;
        Logger.init(activity);
        Logger.setDebugDetailMode("1".equals(SdkBaseUtils.getProp("DEBUG_MODE", "0")));
        HttpMethods.getInstance().init(activity, gameId);
        SdkContext.getInstance().init(activity, gameId, userId, channel);
        LoginContext.getInstance().init(activity, gameId, userId, channel);
        OnePassLoginManager.getInstance().init(activity, gameId, userId, channel);
        RelatedLoginManager.getInstance().init(activity, gameId, userId, channel);
        RestoreProxy.getInstance().init(activity, gameId, userId, channel);
        AnalyticsTracker.getInstance().init(activity, gameId, userId, new DeviceIdGenerator().generateDeviceId(activity), null);
        ActivityTracker.getInstance().initRealname(activity, gameId, userId, channel);
        AASProxy.onApplicationCreate(activity.getApplication());
        DouYinLoginActivity.initSdk(activity.getApplication());
        AASProxy.getInstance().initMpayAAS(activity, gameId, userId, channel);
        AasOriginImpl.setCallback(new AasEvents(this));
    }

    public static MpayApi getInst() {
        return inst;
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void setAasExitGameCallback(AasExitGameCallback callback) {
        aasExitGameCallback = callback;
    }

    /** A checkstand flag of the loaded config: "1", "0", or "" for an unknown key. */
    public String getMpayExtConfig(String key) {
        return SdkContext.getInstance().getCheckstandFlag(key);
    }

    /** The game's login to its own server ended with code (0: success). */
    public void notifyGameLoginDone(int code) {
        if (code == 0) {
            SdkContext.getInstance().finishScene();
        }
    }

    private IntentData.CommonData commonData() {
        return new IntentData.CommonData(gameId, userId, channel);
    }

    private void enter(String apiName, AuthCallbackSource source, ActivityTracker.PermissionGrantedAction step, Integer requestCode) {
        if (!ActivityTracker.getInstance().tryEnter(apiName)) {
            source.onAuthFinish("");
            return;
        }
        if (apiName != null) {
            AnalyticsTracker.startTransactionFor(activity, apiName);
        }
        ActivityTracker.getInstance().requestPermissions(activity, gameId, userId, channel, step, null, requestCode, source);
    }

    // login

    public void authenticateUser(AuthenticationCallback callback, final Integer requestCode) {
        authCallback = callback;
        loggingOut = false;
        enter("authenticateUser", new AuthCallbackSource.CallbackAuthSource(callback), new ActivityTracker.PermissionGrantedAction() {
            @Override
            public void run() {
                if (MPayBridge.getInstance().isCloudMode()) {
                    AnalyticsTracker.reportLoginStart(activity);
                    final CloudLoginCallback cloudLogin = new CloudLoginCallback(MpayApi.this, requestCode);
                    MPayBridge.getInstance().authorize(activity, null, new AuthCallback() {
                        @Override
                        public void onSuccess(String openId, String token, String extra) {
                            cloudLogin.invoke(0, extra);
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            cloudLogin.invoke(-1, msg);
                        }
                    });
                } else {
                    normalLogin(MpayApi.this, requestCode);
                }
            }
        }, requestCode);
    }

    /**
     * Logs in without the SDK's screens with the mail login a cloud-game host hands over (its
     * signature, cookie, the player's IP and its data); the account is saved as a normal login.
     */
    public void backgroundAuthenticateUser(String signature, String ursCookie, String userIp, String extra,
                                           final BackgroundAuthenticationCallback callback) {
        new ExtraInfoLoginTask(activity, gameId, userId, new AccountLoginTask2.LoginOptions(), activity.getPackageName(),
                signature, ursCookie, userIp, extra, true, new AccountLoginTask2.LoginCallback() {
                    @Override
                    public void onSuccess(String deviceId, LoginResponse response) {
                        callback.onLoginSuccess(new User(new LoginResultData(deviceId, response)));
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        callback.onLoginFail(message);
                    }
                }).execute();
    }

    static void normalLogin(MpayApi api, Integer requestCode) {
        SdkContext.getInstance().setLoginScene();
        ActivityTracker.getInstance().openLoginActivity(api.activity, api.commonData(), LoginIntent.Mode.LOGIN, null,
                new ActivityLauncher.LaunchOptions(true), api.authCallback, requestCode);
    }

    static void loginAgain(MpayApi api, Integer requestCode) {
        SdkContext.getInstance().setLoginScene();
        ActivityTracker.getInstance().openLoginActivity(api.activity, api.commonData(), LoginIntent.Mode.DIRECT_RE_LOGIN, null,
                new ActivityLauncher.LaunchOptions(true), api.authCallback, requestCode);
    }

    /** The logged-in account of this slot, or null. */
    public User getUser() {
        return ActivityTracker.getInstance().getUser(activity, gameId, userId);
    }

    public void logout() {
        loggingOut = true;
        LoginStateStore accounts = new AccountStorage(activity, gameId).accounts();
        AccountRecord record = accounts.getLoggedInAccount(userId);
        if (record != null) {
            accounts.logout(record.uid, userId);
        }
        SdkContext.getInstance().reset();
    }

    public void bindGuestUser(AuthenticationCallback callback, Integer requestCode) {
        enter("bindGuestUser", new AuthCallbackSource.CallbackAuthSource(callback), () -> {
            if (ActivityTracker.getInstance().checkBindAvailable(activity, gameId, userId, null)) {
                ActivityTracker.getInstance().openBindActivity(activity, commonData(), true, callback,
                        new ActivityLauncher.LaunchOptions(true), requestCode);
            }
        }, requestCode);
    }

    // realname

    public void showRealnameDialog(SetRealnameCallback callback, boolean allowSkip, String token, Integer requestCode) {
        enter("showRealnameDialog", new AuthCallbackSource.SetRealnameSource(callback),
                new RealnameCheckTask(this, callback, allowSkip, token, requestCode), requestCode);
    }

    public void realnameAgeDetect(String tag, String title, Integer requestCode, RealnameDetectAgeCallback callback) {
        enter(null, new AuthCallbackSource.RealnameAgeSource(callback), () ->
                new RealnameStartTask(activity, gameId, userId, new DetectAgeTask(tag, title, requestCode, callback)).start(),
                requestCode);
    }

    // tickets and ids

    public void getUrsLoginTicket(boolean useCache, UserTicketCallback callback) {
        enter(null, new AuthCallbackSource.UserTicketSource(callback), () ->
                ActivityTracker.getInstance().fetchUserTicket(activity, gameId, userId, useCache, callback), null);
    }

    public void getUrsAuthInfo(UrsDeviceIdCallback callback) {
        ActivityTracker.getInstance().fetchDeviceId(activity, gameId, userId, callback);
    }

    /** The third-party credentials of the slot's account for a login type (9, 18, 21), without a login. */
    public void requestCredentials(int loginType, GetCredentialsCallback callback) {
        ActivityTracker.getInstance().requestCredentials(activity, commonData(), loginType, callback);
    }

    public void checkAuthValid(int loginType, CheckAuthValidCallback callback) {
        ActivityTracker.getInstance().checkAuthValid(activity, commonData(), loginType, callback);
    }

    // role

    /** Uploads the game role (role_id, host_id, ...) of the slot's logged-in account; the result goes to the listener. */
    public void uploadUserInfo(Map<String, String> roleInfo, RoleUploadTask.RoleUploadListener listener) {
        enter(null, new AuthCallbackSource.FailureSource((code, msg) -> listener.onUploadError(TaskError.ERR_RETRY, msg, null)), () -> {
            AccountRecord record = new AccountStorage(activity, gameId).accounts().getLoggedInAccount(userId);
            if (record == null) {
                listener.onUploadError(TaskError.ERR_LOGOUT,
                        ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again), null);
                return;
            }
            new RoleUploadTask(activity, gameId, userId, record, roleInfo, listener).execute();
        }, null);
    }

    // pay

    public void prepayNeteaseCoin(String productCode, Integer requestCode) {
        enter("prepayNeteaseCoin", new AuthCallbackSource.CallbackAuthSource(authCallback),
                new PrepayTask(this, productCode, requestCode), requestCode);
    }

    static void startPrepay(MpayApi api, String productCode, AccountRecord record, Integer requestCode) {
        PayContext.getInstance().init(api.activity, api.gameId, api.gameId, api.channel);
        ActivityLauncher.start(api.activity, ActivityLauncher.ActivityName.SelectDepositAmountActivity,
                new com.netease.mpay.intent.DepositIntentData(api.commonData(), record.uid, 1, productCode, null, null),
                new ActivityLauncher.LaunchOptions(true), requestCode);
    }

    /** Pays a game order (its order sn from the game server) in the checkstand of the configured style. */
    public void pay(String orderId, PaymentCallback callback, Integer requestCode) {
        enter("pay", new AuthCallbackSource.PaymentSource(callback), () -> {
            PayContext.getInstance().init(activity, gameId, gameId, channel);
            AccountRecord record = new AccountStorage(activity, gameId).accounts().getLoggedInAccount(userId);
            ActivityLauncher.start(activity, PayContext.getSelectChannelActivity(),
                    new com.netease.mpay.intent.PayIntentData3(commonData(), record == null ? null : record.uid, orderId, callback),
                    new ActivityLauncher.LaunchOptions(true), requestCode);
        }, requestCode);
    }

    // user center

    /** Opens the user center of the slot's logged-in account; its close is reported as onClose. */
    public void showUCDynamicEntry(final UCEntryCallback callback) {
        enter("showUCDynamicEntry", new AuthCallbackSource.FailureSource((code, msg) -> callback.onFailure(code)), () -> {
            if (getUser() == null) {
                callback.onFailure(ErrorCode.LOGOUT);
                return;
            }
            PayContext.getInstance().init(activity, gameId, gameId, channel);
            ActivityLauncher.start(activity, ActivityLauncher.ActivityName.UserMessageCenter2Activity,
                    new UserCenterIntentData(commonData(), new UserCenterEvents(callback)),
                    new ActivityLauncher.LaunchOptions(true), null);
        }, null);
    }

    // scan

    /**
     * A code the game's scanner read: an account code (ServerAddress.isQrcodeScanUrl) opens its
     * login or pay screen and answers 0; 1 for a code that is not the SDK's, 2 when the server refuses it.
     */
    public void handleScanCode(String code, QrCodeScannerCallback callback) {
        if (!ServerAddress.isQrcodeScanUrl(code)) {
            callback.onFinish(1);
            return;
        }
        enter("handleScanCode", new AuthCallbackSource.QrCodeSource(callback), () ->
                new ScanCodeTask(activity, commonData(), code.trim(), callback).execute(), null);
    }

    /** The user center's events: logins and logouts go to the game's login callback, the close and realname to the entry's. */
    private class UserCenterEvents implements AuthenticationCallback {
        private final UCEntryCallback entry;

        UserCenterEvents(UCEntryCallback entry) {
            this.entry = entry;
        }

        @Override
        public void onLoginSuccess(User user) {
            if (authCallback != null) {
                authCallback.onLoginSuccess(user);
            }
        }

        @Override
        public void onLoginFailed(int code, String message, LoginData loginData) {
            if (authCallback != null) {
                authCallback.onLoginFailed(code, message, loginData);
            }
        }

        @Override
        public void onLogout(String message, boolean relogin) {
            if (authCallback != null) {
                authCallback.onLogout(message, relogin);
            }
        }

        @Override
        public void onCheckResult(boolean networkError, boolean needRealName) {
        }

        @Override
        public void onReachAASTimeout() {
        }

        @Override
        public void onAASLeftTime(boolean isForceAlert, long leftTime) {
        }

        @Override
        public void onRealNameVerified() {
            entry.onRealnameStatus(true, null);
        }

        @Override
        public void onDialogFinish() {
            entry.onClose();
        }

        @Override
        public void onGuestBindSuccess(User user) {
            if (authCallback != null) {
                authCallback.onGuestBindSuccess(user);
            }
        }
    }

    // device and session

    /** The device id the server registered for this device (saved with the first login or config). */
    public void initMpayDev(MpayDevIdCallback callback) {
        String deviceId = new AccountStorage(activity, gameId).getDeviceStore().load().deviceId;
        if (TextUtils.isEmpty(deviceId)) {
            callback.onFailure(ErrorCode.ERROR, "device not registered");
        } else {
            callback.onSuccess(deviceId);
        }
    }

    /** Logs the slot in to an account this device already holds (uid and token saved), without the login screens. */
    public void loginBySdkUid(String sdkUid, LoginBySdkUidCallback callback) {
        AccountStorage storage = new AccountStorage(activity, gameId);
        AccountRecord record = TextUtils.isEmpty(sdkUid) ? null : storage.accounts().getAccount(sdkUid);
        if (record == null || !sdkUid.equals(record.uid) || TextUtils.isEmpty(record.token) || !record.valid) {
            callback.onFail(ErrorCode.LOGOUT, "no saved login for the uid");
            return;
        }
        storage.accounts().saveAccount(record, userId, true);
        callback.onSuccess(new User(storage.getDeviceStore().load().deviceId, record));
    }

    /** The ticket of the slot's login on this device, from the server. */
    public void getDeviceTicket(DeviceTicketCallback callback) {
        new DeviceTicketTask(activity, gameId, userId, new TaskCallback() {
            @Override
            public void onSuccess(Object ticket) {
                callback.onSuccess((String) ticket);
            }

            @Override
            public void onError(TaskError error, String message) {
                callback.onFailure(ErrorCode.convertErrCode(error), message);
            }
        }).withoutProgress().withoutErrorToast().execute();
    }

    /** The game's product id at the mail account service. */
    public void getUrsPid(UrsPidCallback callback) {
        new UrsPidTask(activity, gameId, userId, new TaskCallback() {
            @Override
            public void onSuccess(Object ursPid) {
                callback.onSuccess((String) ursPid);
            }

            @Override
            public void onError(TaskError error, String message) {
                callback.onFailure(ErrorCode.convertErrCode(error), message);
            }
        }).withoutProgress().withoutErrorToast().execute();
    }

    /** Loads the slot's session token (the stored one while valid, else a new one from the server). */
    public void loadMpaySession(MpaySessionCallback callback) {
        new SessionTokenTask(activity, gameId, userId, new TaskCallback() {
            @Override
            public void onSuccess(Object session) {
                callback.onFinish(true, 0, null);
            }

            @Override
            public void onError(TaskError error, String message) {
                callback.onFinish(false, ErrorCode.convertErrCode(error), message);
            }
        }).withoutProgress().withoutErrorToast().execute();
    }

    /** The Douyin authorization of a code the game got from the Douyin SDK. */
    public void getDouYinAuthInfoByCode(String code, final AuthInfoCallback callback) {
        DouYinProxy.getInst().getAuthInfoByCode(code, new com.netease.mpay.callback.AuthCallback() {
            @Override
            public void onSuccess(String authResult) {
                callback.onSuccess(authResult);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
    }

    // sign and wallet

    /** Opens the sign (auto-renew) page without an order; once it closes, the channel's sign status: 0 signed, 2 not. */
    public void signChannel(String signChannel, SignPayChannelCallback callback) {
        enter("signChannel", new AuthCallbackSource.SignPaySource(callback), () ->
                ActivityLauncher.start(activity, ActivityLauncher.ActivityName.SignPayActivity,
                        new SignPayData(commonData(), null, (result, paymentResult, data) -> getSignStatus(signChannel, callback)),
                        new ActivityLauncher.LaunchOptions(true), null), null);
    }

    /** Asks the server whether the account signed with the channel: 0 signed, 2 not (or not known). */
    public void getSignStatus(String signChannel, SignPayChannelCallback callback) {
        enter(null, new AuthCallbackSource.SignPaySource(callback), () ->
                new SignPayTask(activity, gameId, userId, true, new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.onFinish(((SignQueryResponse) result).findMethod(signChannel) != null ? 0 : 2);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        callback.onFinish(2);
                    }
                }).execute(), null);
    }

    /** Gets the wallet's bind-card parameters for the logged-in account and opens the wallet's add-card flow. */
    public void epayBindCard(final EpayBindCardCallback callback) {
        enter("epayBindCard", new AuthCallbackSource.EpayBindCardSource(callback), () ->
                new BindCardTask(this, new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        new EpayPayProcessor(activity, new EpayPayProcessor.EpayPayResultListener() {
                            @Override
                            public void onFailure() {
                                callback.onFinish(false, ErrorCode.ERROR, "bind card failed");
                            }

                            @Override
                            public void onSuccess() {
                                callback.onFinish(true, 0, null);
                            }
                        }).addCard(toEpayParams((BindCardResponse) result));
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        callback.onFinish(false, ErrorCode.convertErrCode(error), message);
                    }
                }).execute(), null);
    }

    /** The wallet login of a bind-card reply, in the fields the wallet is started with. */
    static EpayParams toEpayParams(BindCardResponse r) {
        JSONObject json = new JSONObject();
        try {
            json.put("account_type", r.accountType).put("account_id", r.accountId)
                    .put("login_id", r.clientLoginId).put("login_token", r.clientLoginToken)
                    .put("platform_id", r.appPlatformId).put("platform_sign", r.platformSign)
                    .put("platform_time", r.platformSignExpireTime)
                    .put("session_id", r.orderPlatformId).put("session_time", r.clientTimeStamp)
                    .put("biz_param_info", r.bizParamInfo);
        } catch (JSONException e) {
            Logger2.log(e);
        }
        return new EpayParams(json);
    }

    /** Asks the server for the wallet's bind-card parameters of the slot's account. */
    private static class BindCardTask extends AccountRequiredTask {
        BindCardTask(MpayApi api, TaskCallback callback) {
            super(api.activity, api.gameId, api.userId, callback);
        }

        @Override
        public Object requestWithAccount(TaskContext context) throws ApiException {
            return new ApiClient(activity, appId, channel)
                    .execute(new BindCardRequest(null, context.getDeviceData().deviceId, account.token, null));
        }
    }

    /** The game-facing codes of a task failure. */
    public static class ErrorCode {
        public static final int LOGOUT = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int ERROR = 3;

        public static int convertErrCode(TaskError error) {
            if (error == TaskError.ERR_LOGOUT) {
                return LOGOUT;
            }
            return error == TaskError.ERR_RETRY ? NETWORK_ERROR : ERROR;
        }
    }

    /** Results of a realname flow (SetRealnameCallback.onFinish): 2 verified, 1 not, 999 no account. */
    public static class RealnameStatus {
        public static final int VERIFIED = 2;

        public static boolean isSet(int status) {
            return status == VERIFIED;
        }
    }
}
