/*
 * Routes the SDK's login, binding, credential, permission and verification requests from a lazily
 * created singleton. Each request goes either to a screen through ActivityLauncher or to a
 * background task, and the outcome comes back through callbacks. Shared state lives in static
 * fields or on the singleton: an API-availability flag that updateApiState clears and a delayed
 * ApiResetRunnable restores, per-name entry times that tryEnter uses to throttle calls, MpayConfig
 * objects keyed by app key and stored by initRealname, and a weak reference to the screen in
 * front. Most login paths end in deliverResult, which hands the built result either to a
 * request-code listener or to the callback carried in LoginIntent2. In requestPermissionsInternal,
 * permissions must be granted before the configuration load that sets up server-dependent state
 * and then runs the caller's action.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher.ActivityName;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.callback.AuthCallback;
import com.netease.mpay.deeplink.CbgLoginData;
import com.netease.mpay.intent.AccountLoginIntentData;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BindIntentData;
import com.netease.mpay.intent.CallbackIntentData;
import com.netease.mpay.intent.CbgIntentData;
import com.netease.mpay.intent.DaShenAuthIntent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.FacebookIntentData;
import com.netease.mpay.intent.GoogleIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.SetPasswordArgs;
import com.netease.mpay.intent.SmsCaptchaArgs;
import com.netease.mpay.intent.NetTestIntent;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.login.activity.BattleNetAccountActivity;
import com.netease.mpay.realname.FaceVerifier;
import com.netease.mpay.realname.FaceVerifyCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameApi;
import com.netease.mpay.realname.RealnameBuilder;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.server.response.UrsDeviceIdResponse;
import com.netease.mpay.server.transfer.WebLinkTask;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.storage.module.NetErrorCounter;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.ConfigTask;
import com.netease.mpay.task.DaShenLoginTask;
import com.netease.mpay.task.UrsDeviceIdTask;
import com.netease.mpay.task.UserTicketTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LifecycleMonitor;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.WidgetSlot;
import com.netease.mpay.widget.media.BitmapMemoryCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ActivityTracker {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built tracker
     * to other threads.
     */
    private static volatile ActivityTracker instance;
    public static Boolean debugMode = Boolean.FALSE;
    /**
     * Static gate read by tryEnter and isPaused. updateApiState clears it, and ApiResetRunnable
     * sets it back about three seconds later if the same activity is still the latest one
     * reported.
     */
    private static Boolean apiAvailable = Boolean.TRUE;
    /**
     * Hash code of the activity that last called updateApiState. ApiResetRunnable compares against
     * it so that only the most recent disable is undone.
     */
    private static int currentActivityId = 0;

    /**
     * Set by initRealname. It stays null when the real-name module classes are absent from the
     * app, so callers of getRealnameApi must handle null.
     */
    private RealnameApi realnameApi;
    /**
     * Optional sink for saveClientLog; while it is unset, client logs are dropped.
     */
    private CommonMpayExtCallback extCallback;

    /**
     * Of these slots, release() frees only widgetSlot2 and widgetSlot3; the others keep whatever
     * they hold across a release.
     */
    public WidgetSlot widgetSlot1 = new WidgetSlot();
    public WidgetSlot widgetSlot2 = new WidgetSlot();
    public WidgetSlot widgetSlot3 = new WidgetSlot();
    public WidgetSlot widgetSlot4 = new WidgetSlot();
    public WidgetSlot widgetSlot5 = new WidgetSlot();
    public WidgetSlot widgetSlot6 = new WidgetSlot();
    public WidgetSlot widgetSlot7 = new WidgetSlot();
    public WidgetSlot widgetSlot8 = new WidgetSlot();
    public WidgetSlot widgetSlot9 = new WidgetSlot();
    public WidgetSlot widgetSlot10 = new WidgetSlot();
    public WidgetSlot widgetSlot11 = new WidgetSlot();
    public WidgetSlot widgetSlot12 = new WidgetSlot();
    public WidgetSlot widgetSlot13 = new WidgetSlot();
    public WidgetSlot widgetSlot14 = new WidgetSlot();
    public WidgetSlot widgetSlot15 = new WidgetSlot();
    public WidgetSlot widgetSlot16 = new WidgetSlot();
    public WidgetSlot widgetSlot17 = new WidgetSlot();
    /** The login pages on screen, by their callback key (LoginIntent.callbackKey). */
    public final CallbackRegistry callbackRegistry = new CallbackRegistry();

    /**
     * Maps an API name to the elapsedRealtime of its last accepted entry in tryEnter. Entries are
     * overwritten but never removed, so the map holds one key per distinct name ever accepted.
     */
    private final HashMap mApiInvokeTimes = new HashMap();
    /**
     * Maps an app key to its MpayConfig. initRealname writes it under this map's own lock;
     * getConfig reads it and falls back to a fresh default for unknown keys.
     */
    private final HashMap mMpayConfigs = new HashMap();
    /**
     * Weak, so the process-lived tracker does not keep a finished screen from being collected. It
     * starts empty, so getCurrentActivity returns null until setCurrent records a screen.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Private, so getInstance is the only way to get a tracker; every caller then shares the same
     * config map, timestamps and current screen.
     */
    private ActivityTracker() {
    }

    /** Keeps the callback keys of the login pages that are open. */
    public static class CallbackRegistry {
        /**
         * Both methods lock on the registry, so threads that register and close pages see a
         * consistent set. Registering the same key twice leaves one entry, and a single close
         * removes it.
         */
        private final HashSet<Object> openKeys = new HashSet<>();

        public synchronized void register(Object key) {
            openKeys.add(key);
        }

        public synchronized void onLoginPageClosed(Object key) {
            openKeys.remove(key);
        }
    }

    /**
     * Null until initRealname runs, and still null afterwards when the real-name classes are not
     * on the classpath.
     */
    public RealnameApi getRealnameApi() {
        return realnameApi;
    }

    public boolean isApiAvailable() {
        return apiAvailable;
    }

    public static int getCurrentActivityId() {
        return currentActivityId;
    }

    /**
     * Double-checked locking: after the first call, the unsynchronized read of the volatile field
     * serves every call. The re-check inside the lock stops two racing first callers from each
     * building a tracker.
     */
    public static ActivityTracker getInstance() {
        ActivityTracker activityTracker = instance;
        if (activityTracker != null) {
            return activityTracker;
        }
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    /**
     * Static because ApiResetRunnable calls it without a tracker reference; it returns its
     * argument so a caller can use it inline.
     */
    public static Boolean setApiAvailable(Boolean available) {
        apiAvailable = available;
        return available;
    }

    /**
     * Tears down session-wide SDK state: cached config, analytics for the given activity, server
     * mode, in-memory bitmaps and two widget slots. A null activity still runs every step, passing
     * null on to the analytics stop and to LifecycleMonitor.unregister.
     */
    public void release(Activity activity) {
        ConfigLoader.getInstance().clear();
        AnalyticsTracker.getInstance().stop(activity);
        AppConfig.resetServerMode();
        BitmapMemoryCache.getInstance().clear();
        releaseSlot(widgetSlot2);
        releaseSlot(widgetSlot3);
        LifecycleMonitor.getInstance().unregister(activity == null ? null : activity.getApplication());
    }

    /**
     * Never returns null. An app key that initRealname did not store, null included, yields a new
     * default MpayConfig that is not put into the map, so changes made to it are not kept.
     */
    public MpayConfig getConfig(String appId) {
        MpayConfig config = (MpayConfig) mMpayConfigs.get(appId);
        if (config == null) {
            return new MpayConfig();
        }
        return config;
    }

    private void releaseSlot(WidgetSlot slot) {
        if (slot != null) {
            slot.release();
        }
    }

    /**
     * Opens the role-bind login screen only after a one-pass prefetch attempt reports back, so the
     * launch happens later, from the callback. Unlike openLoginActivity, this path runs the
     * prefetch without first checking whether one-pass is disabled or the DouYinProxy cloud mode
     * is on.
     */
    public void openRoleBindLogin(final Activity activity, IntentData.CommonData commonData, LoginIntent.Mode source,
                                  String loginExtra, final ActivityLauncher.LaunchOptions launchOptions, AuthenticationCallback authenticationCallback, final Integer requestCode) {
        final LoginIntent loginIntent = new LoginIntent(new LoginIntent2(commonData, authenticationCallback, null,
                false), source, loginExtra);
        new ApiPrefetchMobileTask(activity, commonData.gameId, OnePassLoginManager.getInstance().getPrefetchConfig(),
                new ApiPrefetchMobileTask.ResultCallback2() {
                    @Override
                    public void onResult(boolean isPreOk, String eventName, String eventKey) {
                        // Both strings must be non-empty. If either is missing, the screen opens
                        // with no one-pass data at all, whatever isPreOk says.
                        if (!(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventKey))) {
                            loginIntent.setOnePass(new ExtraOnePass(eventName, eventKey, isPreOk));
                        }
                        ActivityLauncher.start(activity, ActivityName.RoleBindLoginActivity, loginIntent, launchOptions, requestCode);
                    }
                }).tryCachedPrefetch(true, true);
    }

    /**
     * Registers the activity with LifecycleMonitor, probes for the real-name module by loading one
     * of its classes, and builds the API only when that works. The config is stored under the app
     * key and replaces any earlier config for the same key.
     */
    public void initRealname(Activity activity, String appKey, String sdkVer, MpayConfig mpayConfig) {
        LifecycleMonitor.getInstance().register(activity);
        RealnameApi api;
        boolean installed;
        try {
            // Class.forName throws when the class is not packaged with the app. Any exception here
            // counts as not installed, and realnameApi becomes null.
            Class.forName("com.netease.mpay.realname.activity.BaseActivity");
            installed = true;
        } catch (Exception unused) {
            Logger2.log("real name sdk NOT installed");
            installed = false;
        }
        api = installed ? new RealnameBuilder(appKey, sdkVer, "netease").getApi() : null;
        realnameApi = api;
        synchronized (this.mMpayConfigs) {
            this.mMpayConfigs.put(appKey, mpayConfig);
        }
    }

    /**
     * Rebuilds the login intent with loginParams.accountId in the third LoginIntent2 argument,
     * which launchLogin later reads as userId. It keeps the original common data and callback and
     * passes false as the last argument, where loginWithType passes true.
     */
    public void loginWithParams(Activity activity, LoginIntent2 loginIntent2, LoginParams loginParams,
                                Integer requestCode, ActivityResultListener activityResultListener) {
        launchLogin(activity, new LoginIntent2(loginIntent2.getCommonData(),
                loginIntent2.callback, loginParams.accountId, false), loginParams, requestCode, activityResultListener);
    }

    /**
     * Throttles public entry points. It returns false while the API is marked unavailable, or when
     * the same name was accepted less than 1000 ms ago on the elapsedRealtime clock. Example: a
     * call accepted at 5000 ms means one at 5800 ms is refused, and one at 6000 ms passes and
     * becomes the new reference. Refused calls do not update the time, so calls every 800 ms pass
     * at 5000, 6600 and 8200. A null name skips both checks and is never recorded.
     */
    public boolean tryEnter(String apiName) {
        if (apiName == null) {
            return true;
        }
        if (!apiAvailable.booleanValue()) {
            Logger2.log("Enter " + apiName + " failed, api is not available");
            return false;
        }
        Long lastTime = (Long) this.mApiInvokeTimes.get(apiName);
        if (lastTime != null && SystemClock.elapsedRealtime() - lastTime.longValue() < 1000) {
            Logger2.log("Enter " + apiName + " too frequent");
            return false;
        }
        this.mApiInvokeTimes.put(apiName, Long.valueOf(SystemClock.elapsedRealtime()));
        return true;
    }

    /**
     * Answers only through the callback; with a null callback nothing happens. Types that
     * LoginTypeNames does not mark as supporting the check get code 4. Among supported types, only
     * 18 is examined here; any other supported type returns without calling back.
     */
    public void checkAuthValid(Activity activity, IntentData.CommonData commonData, int loginType, CheckAuthValidCallback checkAuthValidCallback) {
        if (checkAuthValidCallback != null) {
            if (!LoginTypeNames.supportsAuthCheck(loginType)) {
                checkAuthValidCallback.isAuthValid(4, false);
            } else if (18 == loginType) {
                // Code 8 when the type 18 channel is unavailable, reported before the stored
                // account is looked at.
                if (!SdkFeatureChecker.isChannelAvailable(activity, 18)) {
                    checkAuthValidCallback.isAuthValid(8, false);
                    return;
                }
                AccountStorage accountStorage = new AccountStorage(activity, commonData.gameId);
                AccountRecord record = accountStorage.accounts().getAccount(commonData.userType);
                // Code 1 when no account is stored for the user type or it has no external access
                // token. Otherwise BattleNetAccountActivity checks the stored third-party account
                // id and answers the same callback.
                if (record == null || TextUtils.isEmpty(record.extAccessToken)) {
                    checkAuthValidCallback.isAuthValid(1, false);
                } else {
                    BattleNetAccountActivity.checkAuthValid(record.thirdAccountId, checkAuthValidCallback);
                }
            }
        }
    }

    /**
     * Routes by login type to a credentials screen or fails at once with TYPE_NOT_SUPPORT,
     * NOT_INSTALLED or NOT_INITIALIZED. For type 9 the app-install check comes first, so a missing
     * app is reported even when the channel is also unavailable. A supported type other than 9, 18
     * or 21 gets no callback, and a null callback makes the method do nothing.
     */
    public void requestCredentials(Activity activity, IntentData.CommonData commonData, int loginType, GetCredentialsCallback getCredentialsCallback) {
        if (getCredentialsCallback != null) {
            if (!LoginTypeNames.supportsCredentials(loginType)) {
                getCredentialsCallback.onFail(GetCredentialsErrCode.TYPE_NOT_SUPPORT);
            } else if (9 == loginType) {
                if (!AppInstallChecker.isWeixinInstalled(activity)) {
                    getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INSTALLED);
                } else if (!SdkFeatureChecker.isChannelAvailable(activity, 9)) {
                    getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                } else {
                    ActivityLauncher.start(activity, ActivityName.WeixinGetCredentialsActivity, new CallbackIntentData(commonData, getCredentialsCallback), null, null);
                }
            } else if (18 == loginType) {
                if (!SdkFeatureChecker.isChannelAvailable(activity, 18)) {
                    getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                } else {
                    ActivityLauncher.start(activity, ActivityName.BattleNetGetCredentialsActivity, new CallbackIntentData(commonData, getCredentialsCallback), null, null);
                }
            } else if (21 == loginType) {
                if (!SdkFeatureChecker.isChannelAvailable(activity, 21)) {
                    getCredentialsCallback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
                } else {
                    ActivityLauncher.start(activity, ActivityName.DouYinGetCredentialsActivity, new CallbackIntentData(commonData, getCredentialsCallback), null, null);
                }
            }
        }
    }

    /**
     * The common data gets the literal webLogin in the second position, where
     * requestPermissionsInternal passes the SDK version. The ticket callback and the deep-link
     * data travel inside the intent.
     */
    public void openCbgLogin(Activity activity, String gameId, MpayConfig config, CbgLoginData cbgLoginData, UserTicketCallback userTicketCallback) {
        ActivityLauncher.start(activity, ActivityName.CBGLoginActivity, new CbgIntentData(new IntentData.CommonData(gameId, "webLogin", config), userTicketCallback, cbgLoginData), null, null);
    }

    /**
     * Hands the token and callback to DouYinProxy's shared instance; the result arrives through
     * the callback, not from this method.
     */
    public void startDoulinkAuth(Activity activity, String subChannel, MpayConfig config, String cbgToken, final AuthCallback callback) {
        DouYinProxy.getInst().startDoulinkAuth(cbgToken, callback);
    }

    /**
     * Checks, in order: a device id and key exist and the user type has a valid, logged-in record;
     * the record's login type is 2; binding is enabled for type 2 in the login config; and the
     * config lists at least one bind type. The first check that fails reports its message to the
     * optional callback and returns false.
     */
    public boolean checkBindAvailable(Activity activity, String gameId, String userType, ErrorMessageCallback callback) {
        ServerApi loginConfig = LoginContext.getInstance().getLoginConfig();
        AccountStorage accountStorage = new AccountStorage(activity, gameId);
        AccountRecord record = accountStorage.accounts().getAccount(userType);
        DeviceDataModule device = accountStorage.getDeviceStore().load();
        // Any missing device credential or account state counts as not logged in and shares one
        // message.
        if (device.deviceId == null || device.deviceKey == null || record == null || !record.valid || !record.loggedIn) {
            if (callback != null) {
                callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__err_no_login));
            }
            return false;
        } else if (record.loginType != 2) {
            if (callback != null) {
                callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_no_support_bind));
            }
            return false;
        } else if (!LoginContext.getInstance().getLoginConfig().getAccountInfo(2).bindEnabled) {
            if (callback != null) {
                callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_bind_disabled));
            }
            return false;
        } else {
            ArrayList bindTypes = loginConfig.getBindTypes(activity);
            if (bindTypes == null || bindTypes.size() < 1) {
                if (callback != null) {
                    callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_bind_disabled));
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Launches BindActivity with no user id and true as the last LoginIntent2 argument. The
     * authentication callback rides in the intent, so results come back through it or through
     * requestCode.
     */
    public void openBindActivity(Activity activity, IntentData.CommonData commonData, boolean showAuthUi, AuthenticationCallback authenticationCallback, ActivityLauncher.LaunchOptions launchOptions, Integer requestCode) {
        ActivityLauncher.start(activity, ActivityName.BindActivity, new BindIntentData(new LoginIntent2(commonData, authenticationCallback, null, true),
                showAuthUi), launchOptions, requestCode);
    }

    /**
     * Prepares the stored accounts for the game, then opens LoginActivity. When the login config
     * disables one-pass or DouYinProxy reports cloud mode, the screen opens at once. Otherwise it
     * opens from the prefetch callback and carries one-pass data only when both the event name and
     * key came back.
     */
    public void openLoginActivity(final Activity activity, IntentData.CommonData commonData, LoginIntent.Mode source, String loginExtra, final ActivityLauncher.LaunchOptions launchOptions, AuthenticationCallback authenticationCallback, final Integer requestCode) {
        // Runs synchronously before either launch branch, so account preparation is done before
        // any screen starts.
        new AccountStorage(activity, commonData.gameId).accounts().prepare(activity);
        final LoginIntent loginIntent = new LoginIntent(new LoginIntent2(commonData, authenticationCallback, null, false), source, loginExtra);
        if (ServerApi.OnePass.isDisabled(LoginContext.getInstance().getLoginConfig().onePassConfig) || DouYinProxy.getInst().isCloud()) {
            ActivityLauncher.start(activity, ActivityName.LoginActivity, loginIntent, launchOptions, requestCode);
        } else {
            new ApiPrefetchMobileTask(activity, commonData.gameId, OnePassLoginManager.getInstance().getPrefetchConfig(), new ApiPrefetchMobileTask.ResultCallback2() {
                @Override
                public void onResult(boolean isPreOk, String eventName, String eventKey) {
                    if (!(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventKey))) {
                        loginIntent.setOnePass(new ExtraOnePass(eventName, eventKey, isPreOk));
                    }
                    ActivityLauncher.start(activity, ActivityName.LoginActivity, loginIntent, launchOptions, requestCode);
                }
            }).tryCachedPrefetch(true, true);
        }
    }

    public void openMobileSetPass(Activity activity, SetPasswordArgs intentData, ActivityLauncher.LaunchOptions launchOptions, Integer requestCode) {
        ActivityLauncher.start(activity, ActivityName.MobileSetPassActivity, intentData, launchOptions, requestCode);
    }

    public void openMobileVerify(Activity activity, SmsCaptchaArgs intentData, ActivityLauncher.LaunchOptions launchOptions, Integer requestCode) {
        ActivityLauncher.start(activity, ActivityName.MobileVerifyActivity, intentData, launchOptions, requestCode);
    }

    /**
     * Picks the follow-up to a successful server login in priority order: SMS verification, then
     * password setting, then a security-guide dialog, otherwise direct delivery. In the dialog
     * path delivery is deferred: either button leads to deliverResult with the same uid and
     * response, the confirm button only after the web page reports a link result, finish or
     * success.
     */
    public void handleLoginResponse(final Activity activity, final LoginIntent2 loginIntent2, final String uid, final LoginResponse loginResponse, ActivityLauncher.LaunchOptions launchOptions, final Integer requestCode, final ActivityResultListener activityResultListener) {
        if (loginResponse.needSmsVerify()) {
            getInstance().openMobileVerify(activity, new SmsCaptchaArgs(loginIntent2, loginResponse.uid, loginResponse.getVerifyMobile(), false), launchOptions, requestCode);
        } else if (loginResponse.needSetPass()) {
            // The last boolean before the mode is the negation of allowSkip, so password setting
            // is optional only when the server allows skipping.
            getInstance().openMobileSetPass(activity, new SetPasswordArgs(loginIntent2, loginResponse.uid, loginResponse.displayAccount, loginResponse.ticket, !loginResponse.allowSkip.booleanValue(), LoginArgs.Mode.LOGIN), launchOptions, requestCode);
        } else if (loginResponse.needSecurityGuide()) {
            // The display account is formatted into the guide template. The confirm button opens
            // the web page, and the try-later button delivers the login result straight away.
            new AlertDialogBuilder(activity).show(String.format(ResourceUtils.getString(activity, R.string.netease_mpay__login_mobile_guide_set_security_template), loginResponse.displayAccount), ResourceUtils.getString(activity, R.string.netease_mpay__login_do_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ActivityLauncher.start(activity, ActivityName.WebLinksActivity, new PageIntentData(loginIntent2.getCommonData(), AppleLoginTask.AppleLoginType.ONLINE_ACCOUNT_INDEX).setLinkCallback(new WebLinkTask.LinkCallback() {
                        @Override
                        public void onLinkResult(String result) {
                            onDialogFinish();
                        }

                        @Override
                        public void onDialogFinish() {
                            ActivityTracker.this.deliverResult(activity, loginIntent2, new LoginResultData(uid, loginResponse), requestCode, activityResultListener);
                        }

                        @Override
                        public void onSuccess(String result) {
                            ActivityTracker.this.deliverResult(activity, loginIntent2, new LoginResultData(uid, loginResponse), requestCode, activityResultListener);
                        }
                    }), null, null);
                }
            }, ResourceUtils.getString(activity, R.string.netease_mpay__try_next_time), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ActivityTracker.this.deliverResult(activity, loginIntent2, new LoginResultData(uid, loginResponse), requestCode, activityResultListener);
                }
            }, false);
        } else {
            deliverResult(activity, loginIntent2, new LoginResultData(uid, loginResponse), requestCode, activityResultListener);
        }
    }

    /**
     * Sends two recoverable errors to screens when the record has a non-empty account:
     * ERR_SMS_VERIFY to verification and ERR_SET_PASS to password setting, with password setting
     * forced. Every other case, including those two errors without a usable record, goes to the
     * handler's onUnhandled if a handler is given.
     */
    public void handleLoginError(Activity activity, LoginIntent2 loginIntent2, TaskError taskError, AccountRecord accountRecord, ActivityLauncher.LaunchOptions launchOptions, Integer requestCode, LoginErrorHandler loginErrorHandler) {
        switch (taskError) {
            case ERR_SMS_VERIFY:
                if (accountRecord != null && !TextUtils.isEmpty(accountRecord.account)) {
                    getInstance().openMobileVerify(activity, new SmsCaptchaArgs(loginIntent2, accountRecord.uid, accountRecord.getVerifyMobile(), true), launchOptions, requestCode);
                    return;
                }
                break;
            case ERR_SET_PASS:
                if (accountRecord != null && !TextUtils.isEmpty(accountRecord.account)) {
                    getInstance().openMobileSetPass(activity, new SetPasswordArgs(loginIntent2, accountRecord.uid, accountRecord.displayAccount, accountRecord.ticket, true, LoginArgs.Mode.LOGIN), launchOptions, requestCode);
                    return;
                }
                break;
            default:
                break;
        }
        if (loginErrorHandler != null) {
            loginErrorHandler.onUnhandled();
        }
    }

    /**
     * LoginIntent2 builds the final result first. A request code together with a listener takes
     * priority and receives the result code, intent and data. Otherwise the login callback gets a
     * User only when the result is a LoginResultData, so results such as ErrorIntentData are not
     * passed on in that case.
     */
    private void deliverResult(Activity activity, LoginIntent2 loginIntent2, ActivityResultData activityResultData, Integer requestCode, ActivityResultListener activityResultListener) {
        ActivityResultData result = loginIntent2.buildResult(activity, activityResultData);
        if (requestCode != null && activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, result.getResultCode(), result.getIntent(), result);
        } else if (loginIntent2.callback != null && result instanceof LoginResultData) {
            loginIntent2.callback.onLoginSuccess(new User((LoginResultData) result));
        }
    }

    /**
     * Starts a login for one type with autoLogin and silent off, no account id and no result
     * listener. The rebuilt intent passes true as the last LoginIntent2 argument.
     */
    public void loginWithType(Activity activity, LoginIntent2 loginIntent2, int loginType, Integer requestCode) {
        launchLogin(activity, new LoginIntent2(loginIntent2.getCommonData(),
                loginIntent2.callback, null, true), new LoginParams(loginType, false, false), requestCode, null);
    }

    /**
     * Central login router. A channel disabled in the login config shows a dialog and stops. A
     * non-empty web-login URL overrides any native screen. Otherwise the switch either picks a
     * screen name, possibly wrapping the intent in a type-specific subclass, or collects an error
     * message. Types 2 and 24 run tasks and return early. When no screen name results, a dialog
     * shows the collected message or the generic channel-unavailable text.
     */
    public void launchLogin(final Activity activity, LoginIntent2 loginIntent2, LoginParams loginParams, final Integer requestCode, final ActivityResultListener resultListener) {
        AccountInfo2 channel = LoginContext.getInstance().getLoginConfig().getAccountInfo(loginParams.loginType);
        if (!channel.enabled) {
            new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            return;
        }
        // The web path records the last login for every type, including 1, 7 and 14, which the
        // native path below leaves unrecorded.
        if (!TextUtils.isEmpty(channel.webLoginUrl)) {
            ActivityLauncher.start(activity, ActivityName.WebLinksActivity, new PageIntentData(loginIntent2.getCommonData(), AppleLoginTask.AppleLoginType.WEB_LOGIN).setWebLogin(channel.webLoginUrl, loginParams.accountId, loginIntent2.userId), null, requestCode);
            SdkContext.getInstance().setLastLogin(loginParams.loginType, false);
            return;
        }
        // Types 1, 7 and 14 are not recorded as the last login here; every other type is recorded
        // before its availability is checked, so it is recorded even when it then fails.
        if (!(loginParams.loginType == 1 || loginParams.loginType == 7 || loginParams.loginType == 14)) {
            SdkContext.getInstance().setLastLogin(loginParams.loginType, false);
        }
        ActivityName activityName = null;
        String errorMessage = null;
        switch (loginParams.loginType) {
            case 1:
                activityName = ActivityName.UrsLoginActivity;
                // The display mode is taken from extraObject only when it has the DisplayMode
                // type; any other value, null included, is passed as null.
                loginIntent2 = new AccountLoginIntentData(loginIntent2, loginParams.accountToken, loginParams.extraValue, loginParams.accountId, loginParams.extraObject instanceof AccountLoginIntentData.DisplayMode ? (AccountLoginIntentData.DisplayMode) loginParams.extraObject : null);
                break;
            case 2: {
                final LoginIntent2 guestIntent = loginIntent2;
                // Type 2 goes through SdcardPermissionGate, which reports back through this
                // callback. A deleted-account error shows an alert and delivers nothing; any other
                // error is delivered as ErrorIntentData.
                new SdcardPermissionGate(activity, loginIntent2.getGameId(), loginIntent2.getUserType(), loginIntent2.getConfig(), new AccountLoginTask2.LoginCallback() {
                    @Override
                    public void onSuccess(String uid, LoginResponse loginResponse) {
                        ActivityTracker.this.deliverResult(activity, guestIntent, new LoginResultData(uid, loginResponse), requestCode, resultListener);
                    }

                    @Override
                    public void onError(TaskError taskError, String detailReason) {
                        if (taskError == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                            new AlertDialogBuilder(activity).showAlert(ResourceUtils.getString(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), ResourceUtils.getString(activity, R.string.netease_mpay__ok));
                        } else {
                            ActivityTracker.this.deliverResult(activity, guestIntent, new ErrorIntentData(detailReason), requestCode, resultListener);
                        }
                    }
                }).requestSdcardPermission();
                // Returns so that the shared launch step at the end does not also run for type 2.
                return;
            }
            case 3:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    activityName = ActivityName.WeiboSSOLoginActivity;
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 4:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    activityName = ActivityName.FacebookLoginActivity;
                    loginIntent2 = new FacebookIntentData(loginIntent2, loginParams.accountName);
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 5:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    activityName = ActivityName.GoogleLoginActivity;
                    loginIntent2 = new GoogleIntentData(loginIntent2, loginParams.silent, loginParams.autoLogin);
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 7:
                activityName = ActivityName.EnterMobileActivity;
                loginIntent2 = new LoginIntentData(loginIntent2, loginParams.accountToken, loginParams.extraValue);
                break;
            case 9:
                if (!SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    // With the channel available, a missing app falls back to QR-code login
                    // instead of failing.
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                } else if (!AppInstallChecker.isWeixinInstalled(activity)) {
                    activityName = ActivityName.WxQrCodeLoginActivity;
                } else {
                    activityName = ActivityName.WeixinLoginActivity;
                }
                break;
            case 10:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    activityName = ActivityName.QQLoginActivity;
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 14:
                activityName = ActivityName.EnterMobile2Activity;
                loginIntent2 = new LoginIntentData(loginIntent2, loginParams.accountToken, loginParams.extraValue);
                break;
            case 17:
                activityName = ActivityName.QrCodeLoginActivity;
                break;
            case 18:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    activityName = ActivityName.BattleNetLoginActivity;
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 19:
                if (!AppInstallChecker.isYixinInstalled(activity)) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_yixin_not_installed);
                } else if (!SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                } else {
                    activityName = ActivityName.YiXinLoginActivity;
                }
                break;
            case 20:
                // Type 20 always ends in the channel-unavailable message.
                errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                break;
            case 21:
                if (SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    Logger2.debug("DouYin channel type: " + SdkFeatureChecker.DouyinSdkChecker.getDouyinChannelType(activity));
                    // The screen for type 21 comes from LoginContext rather than a fixed name.
                    activityName = LoginContext.getDouYinLoginActivity();
                } else {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                }
                break;
            case 22:
                activityName = ActivityName.AppleLoginActivity;
                break;
            case 23:
                if (!AppInstallChecker.isMowangInstalled()) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_mowang_not_installed);
                } else if (!SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                } else {
                    activityName = ActivityName.MoWangLoginActivity;
                }
                break;
            case 24:
                if (!AppInstallChecker.isDashenInstalled(activity)) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_dashen_not_installed);
                } else if (!SdkFeatureChecker.isChannelAvailable(activity, loginParams.loginType)) {
                    errorMessage = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available);
                } else {
                    final LoginIntent2 dashenIntent = loginIntent2;
                    // Type 24 fetches data before opening DaShenLoginActivity. An empty data field
                    // or a task error shows the generic channel-unavailable dialog, and the early
                    // return skips the shared launch step.
                    new DaShenLoginTask(activity, loginIntent2.getGameId(), new TaskCallback() {
                        public void onData(AlipayOrderResponse response) {
                            String result = response.data;
                            if (!TextUtils.isEmpty(result)) {
                                DaShenAuthIntent intentData = new DaShenAuthIntent(dashenIntent, result);
                                ActivityLauncher.start(activity, ActivityName.DaShenLoginActivity, intentData, null, requestCode);
                            } else {
                                new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
                            }
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            onData((AlipayOrderResponse) obj);
                        }

                        @Override
                        public void onError(TaskError taskError, String detailReason) {
                            new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
                        }
                    }).execute();
                    return;
                }
                break;
            case 25:
                activityName = ActivityName.UrsOAuthLoginActivity;
                break;
            case 29:
                activityName = ActivityName.KKLoginActivity;
                break;
            // Any type without a case leaves both the screen name and the message null, so the
            // generic channel-unavailable dialog is shown.
            default:
                break;
        }
        if (activityName != null) {
            ActivityLauncher.start(activity, activityName, loginIntent2, null, requestCode);
        } else {
            new AlertDialogBuilder(activity).show(errorMessage == null ? ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available) : errorMessage);
        }
    }

    /**
     * Records the reporting activity's hash code and sets the availability flag. On disable, a
     * runnable posted to the main looper 3000 ms later re-enables the API, but only if no other
     * activity has reported since. Example: activity A disables at 0 ms and activity B reports at
     * 1000 ms; A's reset at 3000 ms sees B's id and leaves the flag as B set it.
     */
    public void updateApiState(Activity activity, boolean available) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateApiState : ");
        sb.append(available);
        sb.append(", ");
        Logger2.debug(sb.toString() + activity);
        int activityId = activity.hashCode();
        ActivityTracker.currentActivityId = activityId;
        apiAvailable = Boolean.valueOf(available);
        if (!apiAvailable.booleanValue()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ApiResetRunnable(activityId), 3000);
        }
    }


    /**
     * A static nested class, so the delayed post holds only the int id and no reference to the
     * tracker or the activity.
     */
    public static class ApiResetRunnable implements Runnable {
        int activityId;

        public ApiResetRunnable(int activityId) {
            this.activityId = activityId;
        }

        @Override
        public void run() {
            if (this.activityId == ActivityTracker.getCurrentActivityId()) {
                Logger2.debug("reset ApiAvailable to true");
                ActivityTracker.setApiAvailable(true);
            }
        }
    }


    /**
     * Runs without a progress UI or error toast and reports only through the callback, which must
     * be non-null since both paths call it directly. Errors are mapped by
     * MpayApi.ErrorCode.convertErrCode, and useCache false makes the task skip its cache.
     */
    public void fetchUserTicket(Activity activity, String gameId, String userType, boolean useCache, final UserTicketCallback userTicketCallback) {
        UserTicketTask task = new UserTicketTask(activity, gameId, userType, new TaskCallback() {
            public void onData(AlipayOrderResponse orderResponse) {
                userTicketCallback.onSuccess(orderResponse.data);
            }

            @Override
            public void onSuccess(Object obj) {
                onData((AlipayOrderResponse) obj);
            }

            @Override
            public void onError(TaskError taskError, String detailReason) {
                int convertErrCode = MpayApi.ErrorCode.convertErrCode(taskError);
                userTicketCallback.onFailure(convertErrCode, detailReason);
            }
        });
        if (!useCache) {
            task.skipCache();
        }
        task.withoutProgress().withoutErrorToast();
        task.execute();
    }

    public void fetchDeviceId(Activity activity, String gameId, String userType, final UrsDeviceIdCallback ursDeviceIdCallback) {
        new UrsDeviceIdTask(activity, gameId, userType, new TaskCallback() {
            public void onData(UrsDeviceIdResponse response) {
                ursDeviceIdCallback.onSuccess(response.deviceId, response.deviceKey);
            }

            @Override
            public void onSuccess(Object obj) {
                onData((UrsDeviceIdResponse) obj);
            }

            @Override
            public void onError(TaskError taskError, String detailReason) {
                // ERR_LOGOUT maps to 1, ERR_RETRY to 2, and every other error to 3.
                int errorCode = 3;
                switch (taskError) {
                    case ERR_LOGOUT:
                        errorCode = 1;
                        break;
                    case ERR_RETRY:
                        errorCode = 2;
                        break;
                    default:
                        break;
                }
                ursDeviceIdCallback.onFailure(errorCode, detailReason);
            }
        }).withoutProgress().withoutErrorToast().execute();
    }

    /**
     * Returns null unless a logged-in record exists and the built User has a uid, token and device
     * id. The device id comes from the device store, not from the record.
     */
    public User getUser(Activity activity, String gameId, String userType) {
        AccountStorage accountStorage = new AccountStorage(activity, gameId);
        AccountRecord record = accountStorage.accounts().getAccount(userType);
        if (record == null || !record.loggedIn) {
            return null;
        }
        User user = new User(accountStorage.getDeviceStore().load().deviceId, record);
        if (user.uid == null || user.token == null || user.devId == null) {
            return null;
        }
        return user;
    }

    /**
     * With no extra items, the shared AppConfig.pendingList itself is returned. Otherwise a new
     * list holds the pending items followed by the given ones; for example, pending [a, b] plus
     * [c] gives [a, b, c].
     */
    public ArrayList buildPermissionList(PermissionUtils.PermissionItem[] permissionItems) {
        if (permissionItems == null || permissionItems.length == 0) {
            return AppConfig.pendingList;
        }
        ArrayList list = new ArrayList(AppConfig.pendingList);
        list.addAll(Arrays.asList(permissionItems));
        return list;
    }

    /**
     * Public entry point that always asks requestPermissionsInternal to refresh the configuration.
     */
    public void requestPermissions(Activity activity, String appKey, String sdkVersion, MpayConfig mpayConfig, PermissionGrantedAction permissionGrantedAction, PermissionUtils.PermissionItem[] permissionItems, Integer requestCode, AuthCallbackSource authCallbackSource) {
        requestPermissionsInternal(activity, appKey, sdkVersion, mpayConfig, permissionGrantedAction, permissionItems, requestCode, authCallbackSource, true);
    }

    /**
     * Chains three stages: the permission request; then a configuration load; then either applying
     * the loaded config and running the granted action, or handling the error. The auth-dialog
     * flag passed to PermissionUtils is true when there is no source or the source requires a
     * dialog. A permission failure only reports its message to the source, if there is one.
     */
    public void requestPermissionsInternal(final Activity activity, final String appKey, final String sdkVersion, final MpayConfig mpayConfig, final PermissionGrantedAction permissionGrantedAction, final PermissionUtils.PermissionItem[] permissionItems, final Integer requestCode, final AuthCallbackSource authCallbackSource, final boolean refreshConfig) {
        PermissionUtils.requestPermissions(activity, appKey, sdkVersion, mpayConfig, buildPermissionList(permissionItems), authCallbackSource == null || authCallbackSource.requiresAuthDialog(), new PermissionUtils.ResultCallback() {
            @Override
            public void onSuccess() {
                ConfigLoader.getInstance().load(activity, appKey, refreshConfig, new ConfigLoader.LoadCallback() {
                    @Override
                    public void onLoaded(UserConfig2 userConfig, ServerApi servers) {
                        // A null user config skips every setting below but still runs the granted
                        // action.
                        if (userConfig != null) {
                            if (userConfig.aasRollback) {
                                AASProxy.getInstance().setAasRollback();
                            }
                            AppConfig.MuMuPlatformOverride.updateForcePlatform(userConfig.forcePlatform);
                            CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
                            AASProxy.getInstance().setAASStatus(userConfig.aasStatus, userConfig.aasInterval, userConfig.aasMessage, commonConfig.rulesDetail, commonConfig.invalidRealnameRuleHeader, userConfig.aasExtra);
                            AASProxy.getInstance().setUnRealnameText(commonConfig.rulesSummary, commonConfig.rulesSummary);
                            AlipayInstallChecker.update(userConfig.alipayConfig);
                            ServerApi.setCurrent(servers);
                            DataLinkHelper.getInst().setEnableReportEvents(userConfig.reportEventsEnabled);
                        }
                        permissionGrantedAction.run();
                    }

                    @Override
                    public void onFailure(ConfigTask.ErrorType errorType, final String message) {
                        // Only read-server errors count toward the network-test prompt, and only
                        // when the source requires an auth dialog.
                        if (ConfigTask.ErrorType.ReadServerError == errorType) {
                            if (authCallbackSource != null && authCallbackSource.requiresAuthDialog()) {
                                AccountStorage accountStorage = new AccountStorage(activity, appKey);
                                CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
                                NetErrorCounter counter = accountStorage.netErrors().load();
                                // Records the current wall-clock time together with
                                // netTestLimitInterval. The resulting count is then compared
                                // against netTestLimitTime.
                                counter.record(new Date().getTime(), commonConfig.netTestLimitInterval);
                                // Suggest a network test once enough read errors have piled up
                                if (counter.count >= commonConfig.netTestLimitTime) {
                                    // Clearing before the dialog starts the count again. This
                                    // branch returns without saving the counter and without the
                                    // plain error alert below.
                                    accountStorage.netErrors().clear();
                                    new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_goto_net_test), ResourceUtils.getString(activity, R.string.netease_mpay__net_check_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            ActivityLauncher.start(activity, ActivityName.NetTestActivity, new NetTestIntent(new IntentData.CommonData(appKey, sdkVersion, mpayConfig), authCallbackSource.createAuthCallback()), new ActivityLauncher.LaunchOptions(true), requestCode);
                                        }
                                    }, ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            authCallbackSource.onAuthFinish("");
                                        }
                                    }, false);
                                    return;
                                }
                                // Below the threshold, the updated counter is saved and the
                                // ordinary error handling follows.
                                accountStorage.netErrors().save(counter);
                            }
                        }
                        // With a dialog-requiring source, the message is shown and reported on
                        // confirm; with any other source it is reported at once. Without a source,
                        // nothing is reported, and the granted action does not run on this path.
                        if (authCallbackSource != null && authCallbackSource.requiresAuthDialog()) {
                            new AlertDialogBuilder(activity).showAlert(message, ResourceUtils.getString(activity, R.string.netease_mpay__confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    authCallbackSource.onAuthFinish(message);
                                }
                            });
                        } else if (authCallbackSource != null) {
                            authCallbackSource.onAuthFinish(message);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                if (authCallbackSource != null) {
                    authCallbackSource.onAuthFinish(message);
                }
            }
        });
    }

    /**
     * Acts only when the core SDK is present and a protocol callback is registered. The save is
     * posted to the main looper, so it runs after this method returns.
     */
    public void notifyAgreeProtocol(Activity activity, String uid) {
        if (SdkFeatureChecker.hasNeteaseCoreSdk()) {
            Logger2.log("Enter notifyAgreeProtocol");
            final UserProtocolCallback userProtocolCallback = MpayConfig.getUserProtocolCallback();
            if (userProtocolCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.saveConfirm(userProtocolCallback, uid);
                    }
                });
            }
        }
    }

    private static void saveConfirm(UserProtocolCallback userProtocolCallback, String uid) {
        userProtocolCallback.saveConfirmByUid(uid);
    }

    public void setExtCallback(CommonMpayExtCallback commonMpayExtCallback) {
        this.extCallback = commonMpayExtCallback;
    }

    public void saveClientLog(String key, String log, Map values) {
        // Copies the field to a local, so a concurrent setExtCallback(null) between the check and
        // the call cannot cause a null dereference.
        CommonMpayExtCallback commonMpayExtCallback = this.extCallback;
        if (commonMpayExtCallback != null) {
            commonMpayExtCallback.onSaveClientLog(key, log, values);
        }
    }

    /**
     * Custom detection data is applied only when given; verification results arrive through the
     * callback.
     */
    public void startFaceVerify(final Activity activity, String customId, String verifyToken, GLFaceDetectData gLFaceDetectData, final FaceVerifyCallback callback) {
        FaceVerifier faceVerifier = new FaceVerifier(activity, customId, verifyToken);
        if (gLFaceDetectData != null) {
            faceVerifier.setCustomVerifyData(gLFaceDetectData);
        }
        faceVerifier.verify(callback);
    }


    /**
     * Mutable parameter bundle for launchLogin. The with and fill methods return this so calls
     * chain, for example new LoginParams(1, false, false).fillFromRecord(r).withString(v).
     */
    public static class LoginParams {
        public int loginType;
        public String accountId;
        public String accountToken;
        public String accountName;
        public String extraValue;
        public boolean autoLogin;
        public boolean silent;
        public Object extraObject;

        public LoginParams(int loginType, boolean autoLogin, boolean silent) {
            this.loginType = loginType;
            this.autoLogin = autoLogin;
            this.silent = silent;
            this.accountId = null;
            this.accountToken = null;
            this.accountName = null;
            this.extraValue = null;
        }

        /**
         * A null record leaves the account fields as they were. Otherwise the account id, the
         * token from getToken(false) and the display name are copied from the record.
         */
        public LoginParams fillFromRecord(AccountRecord accountRecord) {
            if (accountRecord != null) {
                this.accountId = accountRecord.account;
                this.accountToken = accountRecord.getToken(false);
                this.accountName = accountRecord.displayAccount;
            }
            return this;
        }

        public LoginParams withObject(Object obj) {
            this.extraObject = obj;
            return this;
        }

        public LoginParams withString(String value) {
            this.extraValue = value;
            return this;
        }
    }

    /**
     * Records the SDK screen in front. A finishing screen stops being the current one; track false
     * leaves the record as it is.
     */
    public void setCurrent(Activity activity, boolean track) {
        if (!track) {
            return;
        }
        // A finishing screen never becomes current. It clears the record only when it is the
        // recorded screen, so an older screen that finishes late cannot erase a newer one.
        if (!activity.isFinishing()) {
            currentActivity = new WeakReference<>(activity);
        } else if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    /**
     * Null when nothing was recorded, the record was cleared, or the screen has been garbage
     * collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** While the API is held unavailable, closing screens leave the current screen as it is. */
    public boolean isPaused() {
        // Reads the same static flag that tryEnter checks, so it stays true from
        // updateApiState(false) until the delayed reset or a later call enables the API again.
        return !apiAvailable;
    }

    /**
     * Flag 0 asks for no extra package details. Only NameNotFoundException is caught, and it is
     * read as not installed.
     */
    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Receives the login outcome from deliverResult when the caller supplied a request code.
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResultData activityResultData);
    }

    public interface ErrorMessageCallback {
        void onError(String message);
    }

    /**
     * Called by handleLoginError for errors it does not send to a verification or password screen.
     */
    public interface LoginErrorHandler {
        void onUnhandled();
    }

    /**
     * Run by requestPermissionsInternal once the configuration has loaded, whether or not a user
     * config came back.
     */
    public interface PermissionGrantedAction {
        void run();
    }

}
