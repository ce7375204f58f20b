/*
 * Runs a login page for one game: onCreate loads the game's account storage and config, may log
 * out the current account for switch-account mode, and loads the list of login types, narrowing it
 * for ticket and scan modes. setupLoginView then builds a LoginController, and every user action
 * comes back through loginPageListener. Each login path either runs a task or launches a child
 * page with a request code. Results come back through migrateCallback, LoginFailureCallback or
 * handleResult, which end the page via finishLogin or rebuild the view. The paths share storage,
 * loginConfig, loginTypeList, the accountList/currentAccount snapshot and three flags, so
 * setupLoginView must run before any path reads the snapshot.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.AppConfig;
import com.netease.mpay.SdkConfig;
import com.netease.mpay.bridge.AuthCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.deeplink.DeeplinkManager;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.DouYinMigrateEvent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.Mobile2LoginArgs;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.intent.QrCodeLoginArgs;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ServerParams;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.server.response.RelatedLoginResult;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.AccountRecordUtils;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.DeleteAccountTask;
import com.netease.mpay.task.AccountLoginTask3;
import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.task.CaptchaSendTask;
import com.netease.mpay.task.DeviceLoginTask2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.Mobile2CheckTask;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.login.LoginController;
import com.netease.mpay.view.content.login.LoginPageListener;
import com.netease.mpay.view.content.login.LoginState;
import com.netease.mpay.view.content.login.PhoneInputListener;
import com.netease.mpay.view.content.login.VerifyCodeListener;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.widget.InputChecker;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.BroadcastHelper;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.dialog.TwoButtonDialog;

import java.util.ArrayList;

/**
 * Login page logic hosted by a FragmentActivity passed to the constructor. parseIntent always
 * returns a LoginIntent, so every method casts intentData to LoginIntent to read the mode, game
 * id, user type, callback and child intent data.
 */
public class LoginActivity extends AbstractLoginActivity2 {

    /**
     * Empty default until onCreate replaces it with the stored game config, which supplies uiMode,
     * accountGroup, forceMobileLogin, logoutOnSwitch, the agreement and the login tip and notice.
     */
    private UserConfig2 loginConfig = new UserConfig2();
    /**
     * Null until onCreate has a game id; isMigrateAccountValid2 checks for null because
     * finishLogin can run before it is set.
     */
    private AccountStorage storage;
    /**
     * Refilled from storage for loginConfig.accountGroup on every setupLoginView; onDeleteAccount
     * also removes entries from it directly so the view sees the deletion at once.
     */
    private AccountConfig accountList = new AccountConfig();
    /**
     * The stored account for the user type at the last setupLoginView; finishLogin compares it
     * with storage to decide whether the caller must get onLogout.
     */
    private AccountRecord currentAccount;
    /**
     * Placeholder built with null until onCreate loads the real list; in ticket and scan modes it
     * is replaced by a restricted clone, so lookups here see only the allowed types.
     */
    private ServerApi loginTypeList = new ServerApi(null);

    /**
     * Grouped channel data built from loginTypeList in onCreate; it feeds LoginState and
     * getAccountListResponse.
     */
    private AccountInfo2.AccountListData accountListHolder = new AccountInfo2.AccountListData();

    /**
     * Rebuilt on every setupLoginView and read by tryAutoLogin when force is false.
     */
    private LoginState loginViewState;
    /**
     * Null until the first setupLoginView reaches view creation; an auto-login that starts during
     * that first setup returns before the controller exists.
     */
    private LoginController loginView;

    /**
     * Orientation at the last setup, compared in onConfigurationChanged so only a real orientation
     * change rebuilds the view.
     */
    private boolean isLandscape = false;

    /**
     * Set from the one-pass prefetch result or from the intent's one-pass extra, and passed to
     * OnePassLoginTask.
     */
    private boolean isAutoLoginFlag = false;
    /**
     * Mirrors the agreement checkbox through onAgreementChanged and is forced true when the user
     * agrees in a migrate-error dialog; MigrateLoginTask receives it.
     */
    private boolean isOtherLoginFlag = false;
    /**
     * True only between tryAutoLogin starting a launch and finishLogin; while true,
     * handleLoginEvent ends the page on the next result instead of showing it.
     */
    private boolean isLoginInProgress = false;

    public LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Always false, so LoginState is always built with migration not skipped.
     */
    private boolean shouldSkipMigration() {
        return false;
    }

    private boolean isSwitchAccount() {
        return LoginIntent.Mode.SWITCH_ACCOUNT == ((LoginIntent) intentData).mode;
    }

    private boolean isScanCodeLogin() {
        return LoginIntent.Mode.SCAN_CODE_OTHER_LOGIN == ((LoginIntent) intentData).mode;
    }

    /**
     * True for the scan-code, user-ticket and link-auth modes; in these modes setupLoginView skips
     * saved accounts, the one-pass entry and auto-login.
     */
    private boolean isOtherLoginMode() {
        LoginIntent.Mode mode = ((LoginIntent) intentData).mode;
        return LoginIntent.Mode.SCAN_CODE_OTHER_LOGIN == mode
                || LoginIntent.Mode.GET_USER_TICKET_OTHER_LOGIN == mode
                || LoginIntent.Mode.DOULINK_AUTH_OTHER_LOGIN == mode;
    }

    private boolean isGetUserTicketLogin() {
        return LoginIntent.Mode.GET_USER_TICKET_OTHER_LOGIN == ((LoginIntent) intentData).mode;
    }

    @Override
    public LoginIntent parseIntent(Intent intent) {
        return new LoginIntent(intent);
    }

    /**
     * Keeps the field and the global SdkContext direct-login flag in step; tryAutoLogin sets it
     * and finishLogin clears it.
     */
    private void setLoginInProgress(boolean inProgress) {
        this.isLoginInProgress = inProgress;
        SdkContext.getInstance().setDirectLogin(inProgress);
    }

    /**
     * 尝试自动登录
     *
     * @param force 为 false 时需登录页状态允许自动登录
     * @return 是否已发起自动登录
     */
    private boolean tryAutoLogin(boolean force) {
        // With force set, as from requestAutoLogin, the LoginState check is skipped, which lets it
        // run even before the first state is built.
        if (!force) {
            if (null == loginViewState || !loginViewState.isAutoLoginAllowed()) {
                return false;
            }
        }
        // Example: uiMode 2, one group, hasMore false, one channel whose type is an auto-login
        // type, so that channel is launched at once.
        AccountInfo2 autoLoginAccountInfo = getAccountListResponse();
        if (null != autoLoginAccountInfo) {
            // Set before launching so the child page's result goes through handleLoginEvent and
            // ends this page rather than redisplaying it.
            setLoginInProgress(true);
            handleResultCode(autoLoginAccountInfo.loginType);
            return true;
        }
        return false;
    }

    @Override
    public boolean interceptBack() {
        // Back first navigates inside the view; only at its root does the page end with
        // ErrorIntentHandler, reported as cancel. Returning true tells the host that back was
        // handled.
        if (loginView != null && loginView.canGoBack()) {
            loginView.goBack();
        } else {
            finishLogin(new ErrorIntentHandler());
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The registry hears of the close only when the caller gave a callback and a registry
        // exists; the receiver is unregistered under the same key that onCreate registered it
        // with.
        if (((LoginIntent) intentData).callback != null && ActivityTracker.getInstance().callbackRegistry != null) {
            ActivityTracker.getInstance().callbackRegistry.onLoginPageClosed(((LoginIntent) intentData).callbackKey);
        }
        RestoreProxy.getInstance().uploadLoginData();
        BroadcastHelper.unregister(activity, "KEY_LOGIN_ACTIVITY");
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from another screen re-reads account storage and recreates the controller, but
        // only if a view was built before.
        if (null != loginView) {
            reloadLoginView();
        }
    }

    /**
     * Recreates the LoginController from scratch, destroying any old one.
     */
    private void reloadLoginView() {
        setupLoginView(false);
    }

    /**
     * Keeps the existing controller and pushes the new state into it, falling back to recreation
     * when no controller exists yet.
     */
    private void reloadLoginViewWithUpdate() {
        setupLoginView(true);
    }

    /**
     * 按登录方式打开对应的授权页
     */
    private void handleResultCode(int loginType) {
        // Login type 10001 only shows the expired tip in the current view; any other type launches
        // its login page with request code 6, and the result returns through migrateCallback.
        if (10001 == loginType) {
            loginView.showExpiredTip();
        } else {
            ActivityTracker.LoginParams loginParams = new ActivityTracker.LoginParams(loginType, true, false);
            ActivityTracker.getInstance().launchLogin(activity, ((LoginIntent) intentData).getChildIntentData(), loginParams,
                    Integer.valueOf(6), migrateCallback);
        }
    }

    /**
     * 处理授权页返回结果
     */
    private final ActivityTracker.ActivityResultListener migrateCallback = new ActivityTracker.ActivityResultListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData activityResultData) {
            // Error results skip the base class and go straight to handleResult; all others go to
            // the base onActivityResult with the original request and result codes.
            if (activityResultData instanceof ErrorIntentData) {
                handleResult(activityResultData);
            } else {
                LoginActivity.this.onActivityResult(requestCode, resultCode, data, activityResultData);
            }
        }
    };

    /**
     * 仅有一个可自动登录的登录方式时返回该方式
     */
    private AccountInfo2 getAccountListResponse() {
        // Auto-login is considered only in uiMode 2; every other mode returns null.
        if (loginConfig.uiMode != 2) {
            return null;
        }
        AccountInfo2.AccountListData holder = this.accountListHolder;
        // Example: one group holding two channels fails the size check and yields null, as does a
        // single group when hasMore is true.
        if (!holder.hasMore && holder.groups.size() == 1) {
            ArrayList accountInfoList = ((AccountInfo2.ChannelGroup) this.accountListHolder.groups.get(0)).getChannels();
            if (accountInfoList.size() == 1) {
                AccountInfo2 local = (AccountInfo2) accountInfoList.get(0);
                if (local != null && LoginTypeNames.isAutoLoginType(local.loginType)) {
                    return local;
                }
            }
        }
        return null;
    }

    /**
     * Bridge from LoginController to this page: the view reports taps and asks for bindings, and
     * each method here runs a task, launches a child page or finishes.
     */
    private final LoginPageListener loginPageListener = new LoginPageListener() {

        @Override
        public void onPrivacyRuleClick() {
            openLinkByType(AppleLoginTask.AppleLoginType.GLOBAL_PRIVACY_RULE);
            AnalyticsTracker.getInstance().logTrackedPage(activity, "privacy_rule");
        }

        @Override
        public void onClose() {
            // The view may consume close itself, for example to leave a sub-panel; otherwise the
            // page ends with BackEvent, which finishLogin reports as cancel.
            if (loginView.handleClose()) {
                return;
            }
            finishLogin(new BackEvent());
        }

        @Override
        public void bindLoginItemDetail(View zoneButton, TextView mobileItemView, AccountInfo2 accountInfo) {
            accountInfo.bindDetailView(activity, ((LoginIntent) intentData).getGameId(), zoneButton, mobileItemView);
        }

        @Override
        public boolean isOnePassAvailable() {
            // Availability depends only on a still-valid cached prefetch for this game, so no
            // network call happens here.
            return ApiPrefetchMobileTask.hasValidPrefetch(activity, ((LoginIntent) intentData).getGameId());
        }

        @Override
        public void showToast(String message) {
            toast(message);
        }

        @Override
        public void onOnePassLogin() {
            // Recorded as login type 7 before the prefetch so the last attempted type is kept even
            // if the prefetch fails.
            SdkContext.getInstance().setLastLogin(7, false);
            new ApiPrefetchMobileTask(activity,
                    ((LoginIntent) intentData).getGameId(),
                    5,
                    new ApiPrefetchMobileTask.ResultCallback2() {
                        @Override
                        public void onResult(boolean autoLogin, String gameToken, String linkId) {
                            // The auto-login flag from the prefetch is stored even when the
                            // one-pass panel is not shown.
                            isAutoLoginFlag = autoLogin;
                            CommonConfig.ProtocolLink store = new AccountStore(activity).getCommonConfig().getOnePassLink(linkId);
                            // The panel needs a configured link for linkId and non-empty token and
                            // linkId; otherwise a toast suggests switching to another login
                            // method.
                            if (store != null && !TextUtils.isEmpty(gameToken) && !TextUtils.isEmpty(linkId)) {
                                loginView.showOnePass(gameToken, store.title, store.url);
                            } else {
                                toast(ResourceUtils.getString(activity,
                                        R.string.netease_mpay__one_pass_login_fail_switch_other_login));
                            }
                        }
                    }
            ).tryCachedPrefetch(false, false);
        }

        @Override
        public void onBack() {
            loginView.goBack();
        }

        @Override
        public void onMobileServiceRuleClick() {
            openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
            AnalyticsTracker.getInstance().logTrackedPage(activity, "service_rule");
        }

        @Override
        public void onMobile2Login(String phoneNumber) {
            // The last login type is recorded before validation, so even a rejected number updates
            // it.
            SdkContext.getInstance().setLastLogin(14, false);
            if (InputChecker.isInvalidMobile(phoneNumber)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_mobile));
                return;
            }
            LoginLogTracer.traceLoginSpecTypeStart();
            // The phone number is captured in Mobile2LoginCallback, because the check result
            // itself carries only the server response.
            new Mobile2CheckTask(activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    phoneNumber,
                    false,
                    new Mobile2LoginCallback(phoneNumber)
            ).execute();
        }

        @Override
        public void onRelatedLogin(String phoneNumber) {
            LoginLogTracer.traceLoginSpecTypeStart();
            // Runs the one-pass login with the remembered auto-login flag; the task reports either
            // a related account to confirm, an error or a finished login.
            new OnePassLoginTask(
                    activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    ((LoginIntent) intentData).getLoginParams(),
                    isAutoLoginFlag,
                    phoneNumber,
                    5,
                    new OnePassLoginTask.OnePassCallback() {
                        @Override
                        public void onRelatedResult(RelatedLoginResult info) {
                            // The verify token becomes a LoginResponseC, and the related-login
                            // page opens with request code 1 in LOGIN mode without a password.
                            LoginResponseC otpBindingData = new LoginResponseC(info.verifyToken, true, true);
                            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                                    new RelatedLoginArgs(new LoginArgs(((LoginIntent) intentData).getChildIntentData(),
                                            info.mobile, null, LoginArgs.Mode.LOGIN, otpBindingData),
                                            info.relatedAccountId, info.relatedAccountName, info.relatedAccountInfo),
                                    null, Integer.valueOf(1));
                        }

                        @Override
                        public void onError(TaskCallback.TaskError exception, String errorMessage) {
                            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                            toast(errorMessage);
                            // Resetting the related-login UI lets the user try again after the
                            // toast.
                            loginView.resetRelatedLogin();
                        }

                        @Override
                        public void onSuccess(String token, LoginResponse response) {
                            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                            // Unlike password login, success goes through the inherited
                            // submitRequest rather than finishLogin.
                            submitRequest(token, response);
                        }
                    }
            ).execute();
        }

        @Override
        public void onAppealClick() {
            openAppeal(1);
        }

        @Override
        public void onDouYinLogin() {
            SdkContext.getInstance().setLastLogin(30, false);
            AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key30);
            LoginLogTracer.traceLoginSpecTypeStart();
            // On success the token becomes the account name for doDouYinCloudLogin, with no
            // migrate data on this first attempt.
            MPayBridge.getInstance().authorize(activity, null, new AuthCallback() {
                @Override
                public void onSuccess(String openId, String token, String extra) {
                    AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key30, "success");
                    LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                    doDouYinCloudLogin(token, null);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    // The failure report carries the bridge's error code and message, and the
                    // trace is closed with that code.
                    AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key30, "fail", Integer.valueOf(errorCode), msg);
                    LoginLogTracer.traceLoginSpecTypeDone(1, errorCode);
                    toast(msg);
                }
            });
        }

        @Override
        public void onDouYinMiniLogin() {
            SdkContext.getInstance().setLastLogin(31, false);
            AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key31);
            LoginLogTracer.traceLoginSpecTypeStart();
            MPayBridge.getInstance().authorize(activity, null, new AuthCallback() {
                @Override
                public void onSuccess(String openId, String token, String extra) {
                    // The token is masked as *** in this log line while openId and extra are
                    // written as they are.
                    com.netease.ntunisdk.ngplugin.common.StringBuildHelper.appendAndLog(com.netease.ntunisdk.ngplugin.common.StringBuildHelper.newBuilder5(
                            "[LoginActivity] DouYinMiniLogin onSuccess: ", openId, ", token: ", "***", ", extra: "), extra);
                    AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key31, "success");
                    LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                    doDouYinMiniLogin(token);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    Logger2.log("[LoginActivity] DouYinMiniLogin onFailed: " + errorCode + ", msg: " + msg);
                    AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key31, "fail", Integer.valueOf(errorCode), msg);
                    LoginLogTracer.traceLoginSpecTypeDone(1, errorCode);
                    toast(msg);
                }
            });
        }

        @Override
        public boolean requestAutoLogin() {
            return tryAutoLogin(true);
        }

        // The mini flow passes the token as the account name and reports through
        // DouYinLoginCallback2, which handles fewer outcomes than the cloud callback.
        private void doDouYinMiniLogin(String token) {
            Logger2.log("[LoginActivity] Migrate: doDouYinMiniLogin");
            new MigrateLoginTask(activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    ((LoginIntent) intentData).getLoginParams(),
                    token,
                    null,
                    isOtherLoginFlag,
                    new DouYinLoginCallback2(token)
            ).execute();
        }

        @Override
        public void onDeleteAccount(AccountRecord record) {
            if (null == record) {
                return;
            }
            // Removing from the in-memory list first keeps the view correct while
            // DeleteAccountTask works on storage in the background.
            accountList.entries.remove(record);
            new DeleteAccountTask(
                    activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    record,
                    false
            ).execute();
            // When the last saved account goes, a forced auto-login is tried; if it started, the
            // view steps back, otherwise it shows the list of login types.
            if (accountList.entries.isEmpty()) {
                if (requestAutoLogin()) {
                    loginView.goBack();
                    return;
                }
                loginView.showLoginTypes();
            }
        }

        @Override
        public void onOtherRuleClick(String ruleUrl) {
            openWebLink(ruleUrl);
            AnalyticsTracker.getInstance().logTrackedPage(activity, "other_rule");
        }

        @Override
        public void onMobileLogin(final String phoneNum) {
            SdkContext.getInstance().setLastLogin(7, false);
            // Same order as mobile-2 login: record type 7, reject an invalid number with a toast,
            // then start the check task.
            if (InputChecker.isInvalidMobile(phoneNum)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_mobile));
                return;
            }

            LoginLogTracer.traceLoginSpecTypeStart();
            new MobileCheckTask(
                    activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    phoneNum,
                    false,
                    new MobileLoginCallback(phoneNum)
            ).execute();
        }

        @Override
        public void onRegister() {
            // Registration opens as a child page with request code 8; its result comes back
            // through the base activity-result handling.
            ActivityLauncher.launch(
                    activity,
                    ActivityLauncher.ActivityName.RegistrationActivity,
                    ((LoginIntent) intentData).getChildIntentData(),
                    null,
                    Integer.valueOf(8)
            );
        }

        @Override
        public void bindLoginItemIcon(View iconView, AccountInfo2 accountInfo) {
            // The icon comes from the login type's entry in loginTypeList, not from the item, so
            // items of the same type share one icon.
            AccountInfo2 typeInfo = loginTypeList.getAccountInfo(accountInfo.loginType);
            typeInfo.bindIcon(activity, ((LoginIntent) intentData).getGameId(), iconView);
        }

        @Override
        public void bindLoginItem(View switchAccountView, TextView accountName, AccountInfo2 accountInfo) {
            accountInfo.bindView(activity, ((LoginIntent) intentData).getGameId(), switchAccountView, accountName);
        }

        @Override
        public void onResultCode(int loginType) {
            handleResultCode(loginType);
        }

        @Override
        public void onPasswordLogin(String loginName, String pwd,
                final PasswordLoginView.LoginFailureCallback failureCallback) {
            // Checks run in order and stop at the first failure: an empty name, a name that fails
            // AccountUtils.isValidEmail, then an empty password. Example: "abc" with any password
            // gets the format toast.
            if (TextUtils.isEmpty(loginName)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_no_input_account));
                return;
            }
            if (!AccountUtils.isValidEmail(loginName)) {
                toast(AccountUtils.getStringForAccount(activity, ((LoginIntent) intentData).getGameId(),
                        R.string.netease_mpay__login_err_format_template, 1));
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_login_password));
                return;
            }

            LoginLogTracer.traceLoginSpecTypeStart();
            new PasswordLoginTask(
                    activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    ((LoginIntent) intentData).getLoginParams(),
                    loginName,
                    pwd,
                    new AccountLoginTask2.LoginCallback() {
                        @Override
                        public void onSuccess(String token, LoginResponse response) {
                            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                            // A password login ends the page directly with the token and response;
                            // it does not go through ActivityTracker as saved-account logins do.
                            finishLogin(new LoginResultData(token, response));
                        }

                        @Override
                        public void onError(TaskCallback.TaskError exception, String errorMessage) {
                            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                            toast(errorMessage);
                            // The view's failure callback runs after the toast so the form can
                            // reset.
                            failureCallback.onFailure();
                        }
                    }
            ).execute();
        }

        @Override
        public void onQrCodeLogin(QrLoginActivity.QrLoginCallback source) {
            // The QR page opens with request code 6, and the caller's source callback travels
            // inside QrCodeLoginArgs.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.QrCodeLoginActivity,
                    new QrCodeLoginArgs(((LoginIntent) intentData).getChildIntentData(), source), null, Integer.valueOf(6));
        }

        @Override
        public void bindLoginTypeIcon(ImageView iconView, int loginType) {
            AccountInfo2 typeInfo = loginTypeList.getAccountInfo(loginType);
            typeInfo.loadIcon(activity, ((LoginIntent) intentData).getGameId(), iconView);
        }

        @Override
        public void onAccountLogin(AccountRecord record) {
            // The record is read again from storage by uid, so a view holding a stale copy still
            // logs in with current data; a removed account becomes null and gets the expired
            // toast.
            SdkContext.getInstance().setLastLogin(record.loginType, true);
            loginWithAccount(storage.accounts().getAccount(record.uid), null);
        }

        @Override
        public void onResult(ActivityResultData data) {
            finishLogin(data);
        }

        @Override
        public void showDialog(String msg, String title, DialogInterface.OnClickListener clkOK, String skipButtonText,
                DialogInterface.OnClickListener clkSkip, boolean cancelable) {
            getDialog().show(msg, title, clkOK, skipButtonText, clkSkip, cancelable);
        }

        @Override
        public void onAgreementChanged(boolean state) {
            // The choice is saved in the game's custom data as status 1 for agree and 2 for
            // disagree, and the same value feeds isOtherLoginFlag for later migrate logins.
            isOtherLoginFlag = state;
            SettingsWithLists config = storage.getGameStorage().getCustomData();
            config.status = state ? 1 : 2;
            storage.getGameStorage().saveCustomData(config);
            AnalyticsTracker.getInstance().logTrackedPage(activity, state ? "agree" : "disagree");
        }

        // douYinCode is null on the first attempt and a MigrateData of entered phone plus one-time
        // ticket on the retry after migration.
        private void doDouYinCloudLogin(String accountName, MigrateLoginTask.MigrateData douYinCode) {
            Logger2.log("[LoginActivity] Migrate: doDouYinCloudLogin: " + douYinCode);
            new MigrateLoginTask(activity,
                    ((LoginIntent) intentData).getGameId(),
                    ((LoginIntent) intentData).getUserType(),
                    ((LoginIntent) intentData).getLoginParams(),
                    accountName,
                    douYinCode,
                    isOtherLoginFlag,
                    new DouYinCloudLoginCallback(accountName)
            ).execute();
        }

        // Handles the MobileCheckTask result for one phone number and decides, from the server's
        // rule state and the local agreement, whether to open the mobile login page now or after
        // consent.
        class MobileLoginCallback implements TaskCallback {
            final String phoneNumber;

            MobileLoginCallback(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            /**
             * Refusing the service rule does nothing, so the user stays on the login page.
             */
            private void showServiceRule(final LoginResponseC info) {
                new ServiceRuleDialog(activity, new ServiceRuleDialog.ServiceRuleListener() {
                    @Override
                    public void onServiceRuleClick() {
                        openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
                        AnalyticsTracker.getInstance().logTrackedPage(activity, "service_rule");
                    }

                    @Override
                    public void onAgree() {
                        startMobileLogin(info);
                    }

                    @Override
                    public void onRefuse() {
                    }
                }).show();
            }

            /**
             * Example: the server reports the rule agreed but the local box is unchecked, so the
             * view asks for agreement and opens the mobile page once it is given.
             */
            public void handleResponse(final LoginResponseC info) {
                if (loginView == null) {
                    // The login trace is closed as a failure because the page was torn down before
                    // the check returned.
                    LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                    return;
                }
                if (info.serviceRuleAgreed) {
                    if (loginView.isAgreed()) {
                        startMobileLogin(info);
                    } else {
                        loginView.requestAgreement(() -> startMobileLogin(info));
                    }
                } else if (loginView.isAgreed()) {
                    showServiceRule(info);
                } else {
                    loginView.showAgreement(() -> startMobileLogin(info), false, true, null);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((LoginResponseC) obj);
            }

            /**
             * Opens the mobile page with request code 6 in LOGIN mode, passing the server response
             * so that page can go on.
             */
            private void startMobileLogin(LoginResponseC info) {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                        new LoginArgs(((LoginIntent) intentData).getChildIntentData(), phoneNumber, null,
                                LoginArgs.Mode.LOGIN, info),
                        null, Integer.valueOf(6));
            }

            @Override
            public void onFailure(TaskCallback.TaskError exception, String errorMessage) {
                toast(errorMessage);
            }
        }

        // Mobile-2 counterpart of MobileLoginCallback; it reads the service-rule URL from the
        // LoginResponseB rather than opening a fixed rule link.
        class Mobile2LoginCallback implements TaskCallback {
            final String phoneNumber;

            Mobile2LoginCallback(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            private void openServiceRule(LoginResponseB info) {
                openWebLink(info.serviceRuleUrl);
                AnalyticsTracker.getInstance().logTrackedPage(activity, "service_rule");
            }

            private void showServiceRule(final LoginResponseB info) {
                new ServiceRuleDialog(activity, new ServiceRuleDialog.ServiceRuleListener() {
                    @Override
                    public void onServiceRuleClick() {
                        openServiceRule(info);
                    }

                    @Override
                    public void onAgree() {
                        startMobile2Login(info);
                    }

                    @Override
                    public void onRefuse() {
                    }
                }).show();
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((LoginResponseB) obj);
            }

            private void startMobile2Login(LoginResponseB info) {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                        new Mobile2LoginArgs(((LoginIntent) intentData).getChildIntentData(), phoneNumber, null,
                                LoginArgs.Mode.LOGIN, info),
                        null, Integer.valueOf(6));
            }

            /**
             * Follows the same four cases as mobile login. Here the agreement panel also gets an
             * action that opens info.serviceRuleUrl.
             */
            public void handleResponse(final LoginResponseB info) {
                if (loginView == null) {
                    return;
                }
                if (info.serviceRuleAgreed) {
                    if (loginView.isAgreed()) {
                        startMobile2Login(info);
                    } else {
                        loginView.requestAgreement(() -> startMobile2Login(info));
                    }
                } else if (loginView.isAgreed()) {
                    showServiceRule(info);
                } else {
                    loginView.showAgreement(() -> startMobile2Login(info), false, true, () -> openServiceRule(info));
                }
            }

            @Override
            public void onFailure(TaskCallback.TaskError exception, String errorMessage) {
                toast(errorMessage);
            }
        }

        // Callbacks of the cloud migrate login: a rule prompt, a service dialog, code verification
        // after a successful migrate, a phone re-entry flow when verification is needed, and the
        // final result.
        class DouYinCloudLoginCallback implements MigrateLoginTask.MigrateCallback {
            final String accountName;

            DouYinCloudLoginCallback(String accountName) {
                this.accountName = accountName;
            }

            /**
             * The positive button opens the URL sent with the failure; the negative and close
             * buttons only dismiss.
             */
            private void showServiceDialog(String text, final String url) {
                TwoButtonDialog dialog = new TwoButtonDialog(activity);
                dialog.setActionParams("douyin_transfer_service", "service", "", "cancel");
                dialog.showWithButtons(text,
                        ResourceUtils.getString(activity, R.string.netease_mpay__oversea_realname_gm),
                        null,
                        new TwoButtonDialog.ButtonCallback() {
                            @Override
                            public void onPositive() {
                                openWebLink(url);
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });
            }

            @Override
            public void onMigrateError(String ruleVersion) {
                new ServiceRuleDialog(activity, new ServiceRuleDialog.ServiceRuleListener() {
                    @Override
                    public void onServiceRuleClick() {
                        openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
                        AnalyticsTracker.getInstance().logTrackedPage(activity, "service_rule");
                    }

                    @Override
                    public void onAgree() {
                        // Agreeing forces the agreement flag true so the retry with the same
                        // account name is sent as agreed.
                        isOtherLoginFlag = true;
                        doDouYinCloudLogin(accountName, null);
                    }

                    @Override
                    public void onRefuse() {
                    }
                }).show();
            }

            @Override
            public void onMigrateFailed(String text, String url) {
                showServiceDialog(text, url);
            }

            @Override
            public void onMigrateSuccess(String verifyAccount, String mobile) {
                // After migration the user confirms with an SMS code sent to the returned mobile;
                // verifyAccount is the account the code is checked against.
                loginView.showCodeInput(mobile, new DouYinCloudLoginDialogCallback(verifyAccount));
            }

            /**
             * After the migrate prompt, the entered phone is sent with the one-time ticket from
             * LoginContext and an empty account name.
             */
            @Override
            public void onNeedVerify(ApiException.ChannelMigrateInfo migrateInfo) {
                showMigrate(migrateInfo, new PhoneInputListener() {
                    @Override
                    public void onInput(String input) {
                        doDouYinCloudLogin("", new MigrateLoginTask.MigrateData(input,
                                LoginContext.getInstance().getDouYinOneTimeTicket()));
                    }
                });
            }

            private void showMigrate(final ApiException.ChannelMigrateInfo migrateInfo, final PhoneInputListener phoneCallback) {
                // An invalid migrate info shows nothing; with a channel count other than one or
                // two, the dialog still shows but OK opens no input.
                if (!migrateInfo.isValid()) {
                    return;
                }
                showMigrateDialog(activity, migrateInfo.mobileNickname, new Runnable() {
                    @Override
                    public void run() {
                        if (migrateInfo.loginChannels.size() == 2) {
                            loginView.showDualPhoneInput(phoneCallback);
                        } else if (migrateInfo.loginChannels.size() == 1) {
                            loginView.showPhoneInput(phoneCallback);
                        }
                    }
                });
            }

            /**
             * The source text is inserted into the tip; the dialog is dismissed before the
             * runnable opens the phone input.
             */
            private void showMigrateDialog(Activity activity, String source, final Runnable runnable) {
                final TwoButtonDialog dialog = new TwoButtonDialog(activity);
                dialog.setActionParams("douyin_cloud_transfer_tip", "confirm", "", "cancel");
                dialog.showWithButtons(
                        ResourceUtils.getString(activity, R.string.netease_mpay__douyin_cloud_migrate_enter_tip, source),
                        ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                        null,
                        new TwoButtonDialog.ButtonCallback() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                runnable.run();
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onClose() {
                            }
                        });
            }

            @Override
            public void onSuccess(String token, LoginResponse response) {
                finishLogin(new LoginResultData(token, response));
            }

            @Override
            public void onError(TaskCallback.TaskError exception, String errorMessage) {
                toast(errorMessage);
            }

            /**
             * Links the code-input panel to the captcha and login tasks for one verifyAccount.
             */
            class DouYinCloudLoginDialogCallback implements VerifyCodeListener {
                final String verifyAccount;

                DouYinCloudLoginDialogCallback(String verifyAccount) {
                    this.verifyAccount = verifyAccount;
                }

                @Override
                public void onCodeInput(String code) {
                    // Typed codes log in with no captcha dialog, so nothing is dismissed on the
                    // result.
                    loginWithCode(code, null);
                }

                @Override
                public void onSendCode(MobileSmsView.VerifyCallback callback) {
                    new CaptchaSendTask(activity,
                            ((LoginIntent) intentData).getGameId(),
                            ((LoginIntent) intentData).getUserType(),
                            verifyAccount,
                            1,
                            new DouYinCloudVerifyCallback(callback)
                    ).execute();
                }

                /**
                 * code is null when called from the SMS dialog path; the dialog, if any, is handed
                 * to the result callback to be dismissed.
                 */
                private void loginWithCode(String code, Dialog dialog) {
                    new AccountLoginTask3(activity,
                            ((LoginIntent) intentData).getGameId(),
                            ((LoginIntent) intentData).getUserType(),
                            ((LoginIntent) intentData).getLoginParams(),
                            verifyAccount,
                            code,
                            new DouYinCloudLoginTaskCallback(dialog)
                    ).execute();
                }

                /**
                 * Passes send results to the panel's callback, which may be null; a failure that
                 * carries verify info opens the SMS dialog instead.
                 */
                class DouYinCloudVerifyCallback implements CaptchaSendTask.Callback {
                    final MobileSmsView.VerifyCallback callback;

                    DouYinCloudVerifyCallback(MobileSmsView.VerifyCallback callback) {
                        this.callback = callback;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message, ApiException.LoginInfo verifyInfo) {
                        // Once the SMS dialog is ready, login runs with no code and with that
                        // dialog attached, so a later success dismisses it.
                        SmsCaptchaActivity.showSmsDialog(activity, verifyInfo, new SmsCaptchaActivity.SmsDialogListener() {
                            @Override
                            public void onDialogReady(Dialog dialog) {
                                loginWithCode(null, dialog);
                            }
                        });
                    }
                }

                class DouYinCloudLoginTaskCallback implements AccountLoginTask3.AccountLoginCallback {
                    final Dialog dialog;

                    DouYinCloudLoginTaskCallback(Dialog dialog) {
                        this.dialog = dialog;
                    }

                    @Override
                    public void onNeedVerify(ApiException.ChannelMigrateInfo migrateInfo) {
                        // The code panel is cleared and closed before the migrate prompt starts
                        // over with phone entry.
                        loginView.resetCodeInput();
                        loginView.goBack();
                        showMigrate(migrateInfo, new PhoneInputListener() {
                            @Override
                            public void onInput(String input) {
                                doDouYinCloudLogin("", new MigrateLoginTask.MigrateData(input,
                                        LoginContext.getInstance().getDouYinOneTimeTicket()));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String token, LoginResponse response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finishLogin(new LoginResultData(token, response));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError exception, String errorMessage) {
                        // Retryable errors keep the dialog open so the user can try again; others
                        // close it. The code input is cleared either way.
                        if (dialog != null && !exception.isRetryable()) {
                            dialog.dismiss();
                        }
                        toast(errorMessage);
                        loginView.resetCodeInput();
                    }
                }
            }
        }

        // Callbacks for the mini login; need-verify and migrate-failed do nothing here, so those
        // outcomes leave the page unchanged.
        class DouYinLoginCallback2 implements MigrateLoginTask.MigrateCallback {
            final String accountName;

            DouYinLoginCallback2(String accountName) {
                this.accountName = accountName;
            }

            @Override
            public void onNeedVerify(ApiException.ChannelMigrateInfo migrateInfo) {
            }

            @Override
            public void onMigrateError(String ruleVersion) {
                new ServiceRuleDialog(activity, new ServiceRuleDialog.ServiceRuleListener() {
                    @Override
                    public void onServiceRuleClick() {
                        openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
                        AnalyticsTracker.getInstance().logTrackedPage(activity, "service_rule");
                    }

                    @Override
                    public void onAgree() {
                        // After agreeing, the retry runs doDouYinCloudLogin, so later outcomes
                        // arrive through DouYinCloudLoginCallback rather than this one.
                        isOtherLoginFlag = true;
                        doDouYinCloudLogin(accountName, null);
                    }

                    @Override
                    public void onRefuse() {
                    }
                }).show();
            }

            @Override
            public void onMigrateSuccess(String verifyAccount, String mobile) {
                loginView.showCodeInput(mobile, new DouYinLoginDialogCallback(verifyAccount));
            }

            @Override
            public void onSuccess(String token, LoginResponse response) {
                finishLogin(new LoginResultData(token, response));
            }

            @Override
            public void onError(TaskCallback.TaskError exception, String errorMessage) {
                toast(errorMessage);
            }

            @Override
            public void onMigrateFailed(String text, String url) {
            }

            /**
             * Same code-input wiring as the cloud variant, but its login results go to
             * DouYinLoginTaskCallback.
             */
            class DouYinLoginDialogCallback implements VerifyCodeListener {
                final String verifyAccount;

                DouYinLoginDialogCallback(String verifyAccount) {
                    this.verifyAccount = verifyAccount;
                }

                @Override
                public void onCodeInput(String code) {
                    loginWithCode(code, null);
                }

                @Override
                public void onSendCode(MobileSmsView.VerifyCallback callback) {
                    new CaptchaSendTask(activity,
                            ((LoginIntent) intentData).getGameId(),
                            ((LoginIntent) intentData).getUserType(),
                            verifyAccount,
                            1,
                            new DouYinVerifyCallback(callback)
                    ).execute();
                }

                private void loginWithCode(String code, Dialog dialog) {
                    new AccountLoginTask3(activity,
                            ((LoginIntent) intentData).getGameId(),
                            ((LoginIntent) intentData).getUserType(),
                            ((LoginIntent) intentData).getLoginParams(),
                            verifyAccount,
                            code,
                            new DouYinLoginTaskCallback(dialog)
                    ).execute();
                }

                class DouYinVerifyCallback implements CaptchaSendTask.Callback {
                    final MobileSmsView.VerifyCallback callback;

                    DouYinVerifyCallback(MobileSmsView.VerifyCallback callback) {
                        this.callback = callback;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message, ApiException.LoginInfo verifyInfo) {
                        // As in the cloud variant, the SMS dialog path logs in with no code and
                        // hands over the dialog for dismissal.
                        SmsCaptchaActivity.showSmsDialog(activity, verifyInfo, new SmsCaptchaActivity.SmsDialogListener() {
                            @Override
                            public void onDialogReady(Dialog dialog) {
                                loginWithCode(null, dialog);
                            }
                        });
                    }
                }

                class DouYinLoginTaskCallback implements AccountLoginTask3.AccountLoginCallback {
                    final Dialog dialog;

                    DouYinLoginTaskCallback(Dialog dialog) {
                        this.dialog = dialog;
                    }

                    @Override
                    public void onNeedVerify(ApiException.ChannelMigrateInfo migrateInfo) {
                    }

                    @Override
                    public void onSuccess(String token, LoginResponse response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finishLogin(new LoginResultData(token, response));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError exception, String errorMessage) {
                        // Retryable errors leave the dialog open; the toast and code-input reset
                        // always happen.
                        if (dialog != null && !exception.isRetryable()) {
                            dialog.dismiss();
                        }
                        toast(errorMessage);
                        loginView.resetCodeInput();
                    }
                }
            }
        }
    };

    /**
     * Chooses how to log in a saved account in a fixed order: missing, has token, invalid type-2
     * record, a type needing mobile, an available type, otherwise expired. Example: no token,
     * mobile required and the record has a mobile, so the view switches to mobile login.
     */
    private void loginWithAccount(AccountRecord targetAccount, String message) {
        // 帐号对象为空代表未在记录中找到该帐号
        if (null == targetAccount) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        if (null != targetAccount.token) {
            loginWithAccountRecord(targetAccount);
            return;
        }
        if (targetAccount.loginType == 2 && !targetAccount.valid) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }
        if (loginTypeList.getAccountInfo(targetAccount.loginType).needMobile
                && (loginConfig.forceMobileLogin || AccountRecordUtils.hasMobile(targetAccount))) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.switchToMobileLogin();
            return;
        }
        if (loginTypeList.isLoginTypeAvailable(activity, targetAccount.loginType)) {
            // The record's type page opens with data from the record plus an optional message;
            // token is null at this point, so the third argument is false.
            ActivityTracker.LoginParams loginParams = new ActivityTracker.LoginParams(
                    targetAccount.loginType,
                    false,
                    !TextUtils.isEmpty(targetAccount.token)
            ).fillFromRecord(targetAccount).withString(message);

            ActivityTracker.getInstance().launchLogin(activity, ((LoginIntent) intentData).getChildIntentData(), loginParams,
                    Integer.valueOf(6), migrateCallback);
        } else {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * 直接登录流程中收到结果时结束登录页
     *
     * @return 结果是否已被处理
     */
    private boolean handleLoginEvent(ActivityResultData resultData) {
        // Outside an auto-login this returns false and the caller shows the result; inside one the
        // view may consume it, otherwise the page ends with it.
        if (isLoginInProgress) {
            if (loginView != null && loginView.consumeResult()) {
                return true;
            }
            finishLogin(resultData);
            return true;
        }
        return false;
    }

    private void loginWithAccountRecord(AccountRecord record) {
        // The failure callback keeps the record so errors can retry or reload with it.
        LoginFailureCallback loginCallback = new LoginFailureCallback(record);
        // When the task's guide is dismissed, the bind page opens with request code 12.
        GuestPhotoLoginTask.OnGuideDismissListener reloginListener = new GuestPhotoLoginTask.OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                ActivityTracker.getInstance().openBindActivity(activity, ((LoginIntent) intentData).getCommonData(), true, null,
                        new ActivityLauncher.LaunchOptions(true), Integer.valueOf(12));
            }
        };
        new GuestPhotoLoginTask(activity,
                ((LoginIntent) intentData).getGameId(),
                ((LoginIntent) intentData).getUserType(),
                record,
                true,
                loginCallback,
                reloginListener
        ).execute();
    }

    /**
     * Device login with an account name and migrate ticket; errors appear in a dialog rather than
     * a toast, and needing verification restarts the migrate prompt.
     */
    private void doDouYinLogin(final String phoneNumber, final DeviceLoginTask2.MigrateTicketData oneTimeTicket) {
        Logger2.log("[LoginActivity] Migrate: doDouYinLogin: " + phoneNumber + ", " + oneTimeTicket);
        new DeviceLoginTask2(
                activity,
                ((LoginIntent) intentData).getGameId(),
                ((LoginIntent) intentData).getUserType(),
                ((LoginIntent) intentData).getLoginParams(),
                new DeviceLoginTask2.DeviceMigrateCallback() {
                    private void showServiceDialog(String text, final String url) {
                        TwoButtonDialog dialog = new TwoButtonDialog(activity);
                        dialog.setActionParams("douyin_transfer_service", "service", "", "cancel");
                        dialog.showWithButtons(text,
                                ResourceUtils.getString(activity, R.string.netease_mpay__oversea_realname_gm),
                                null,
                                new TwoButtonDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive() {
                                        openWebLink(url);
                                    }

                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onClose() {
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(String token, LoginResponse response) {
                        Logger2.log("[LoginActivity] DouYinLoginTask : login success");
                        finishLogin(new LoginResultData(token, response));
                    }

                    @Override
                    public void onNeedVerify(ApiException.ChannelMigrateInfo migrateInfo) {
                        // The passed migrateInfo is not used; startDouYinMigrate reads the info
                        // from LoginContext instead.
                        startDouYinMigrate();
                    }

                    @Override
                    public void onMigrateFailed(String text, String url) {
                        showServiceDialog(text, url);
                    }

                    @Override
                    public void onError(TaskCallback.TaskError exception, String msg) {
                        getDialog().show(msg);
                    }
                }
        ).setAccountName(phoneNumber
        ).setMigrateData(oneTimeTicket
        ).execute();
    }

    /**
     * Migrate info comes from LoginContext. Channel counts are handled as in showMigrate, and the
     * retry goes through DouYinLoginTask with a ticket.
     */
    private void startDouYinMigrate() {
        final ApiException.ChannelMigrateInfo channelMigrationInfo = LoginContext.getInstance().getChannelMigrationInfo();

        if (!channelMigrationInfo.isValid()) {
            return;
        }

        showDouYinMigrateDialog(activity, channelMigrationInfo.mobileNickname, new Runnable() {
            @Override
            public void run() {
                PhoneInputListener phoneCallback = new PhoneInputListener() {
                    @Override
                    public void onInput(String input) {
                        doDouYinLogin("", new DeviceLoginTask2.MigrateTicketData(input,
                                LoginContext.getInstance().getDouYinOneTimeTicket()));
                    }
                };
                if (channelMigrationInfo.loginChannels.size() == 2) {
                    loginView.showDualPhoneInput(phoneCallback);
                } else if (channelMigrationInfo.loginChannels.size() == 1) {
                    loginView.showPhoneInput(phoneCallback);
                }
            }
        });
    }

    /**
     * The source parameter is not read; the tip text is a fixed resource. OK dismisses the dialog,
     * then runs onOKClicked.
     */
    private void showDouYinMigrateDialog(Activity activity, String source, final Runnable onOKClicked) {
        final TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setActionParams("douyin_transfer_tip",
                "confirm",
                "",
                "cancel");
        dialog.showWithButtons(
                ResourceUtils.getString(activity, R.string.netease_mpay__douyin_login_migrate_enter_tip),
                ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                null,
                new TwoButtonDialog.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        onOKClicked.run();
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onClose() {
                    }
                }
        );
    }

    /**
     * 当前帐号与存储中的已登录帐号不一致时需通知注销
     */
    private boolean isMigrateAccountValid2() {
        // Only a snapshot account that is logged in, remembered and has uid and token can need a
        // logout notice.
        if (currentAccount == null || !currentAccount.loggedIn || !currentAccount.remembered
                || currentAccount.uid == null || currentAccount.token == null) {
            return false;
        }
        AccountStorage storage = this.storage;
        if (storage == null) {
            return false;
        }
        // Example: the snapshot has uid A and storage now holds uid B for the user type, so the
        // result is true; the same uid and token give false.
        AccountRecord anotherAccountRecord = storage.accounts().getAccount(((LoginIntent) intentData).getUserType());

        if (anotherAccountRecord == null || !anotherAccountRecord.loggedIn || !anotherAccountRecord.remembered
                || anotherAccountRecord.uid == null || anotherAccountRecord.token == null) {
            // A stored account that is missing or not fully logged in counts as changed.
            return true;
        }
        return !currentAccount.uid.equals(anotherAccountRecord.uid)
                || !currentAccount.token.equals(anotherAccountRecord.token);
    }

    /**
     * Does nothing once the host is finishing. Otherwise it refreshes accounts, rebuilds
     * LoginState, may start auto-login and return early, and then updates or recreates the view.
     */
    private void setupLoginView(boolean keepSize) {
        if (activity.isFinishing())
            return;

        // prepare runs before the reads, and both the account list and the current-account
        // snapshot are taken here, so finishLogin compares against this moment.
        storage.accounts().prepare(activity);
        accountList = storage.accounts().getAccountList(this.loginConfig.accountGroup);
        currentAccount = storage.accounts().getAccount(((LoginIntent) intentData).getUserType());

        isLandscape = ViewUtils.isLandscape(activity);

        // One-pass and mobile-2 entries come from whether types 7 and 14 are enabled, and type 1
        // from its availability on this device.
        loginViewState = new LoginState(
                accountListHolder,
                loginTypeList.getAccountInfo(7).enabled,
                loginTypeList.getAccountInfo(14).enabled,
                loginTypeList.getAccountInfo(1).isAvailable(activity),
                shouldSkipMigration(),
                loginConfig.loginTip,
                loginConfig.loginNotice,
                loginTypeList.displayConfig,
                loginTypeList.displayOptions
        );
        loginViewState.setOtherLoginMode(isOtherLoginMode());

        if (!isOtherLoginMode()) {
            loginViewState.setAccounts(
                    storage.accounts().getAccount(((LoginIntent) intentData).getUserType()),
                    accountList
            );
            // The one-pass extra only fills the state; it does not start the prefetch task.
            ExtraOnePass onePass = ((LoginIntent) intentData).onePass;
            // The one-pass entry needs both a non-empty mobile and a non-empty operator, and the link
            // must exist in LinkStore. Its autoLogin flag is copied into isAutoLoginFlag, which
            // later goes to RelatedLoginTask.
            if (onePass != null && !TextUtils.isEmpty(onePass.mobile)
                    && !TextUtils.isEmpty(((LoginIntent) intentData).onePass.operator)) {
                CommonConfig.ProtocolLink store = new AccountStore(activity).getCommonConfig()
                        .getOnePassLink(((LoginIntent) intentData).onePass.operator);
                if (null != store) {
                    ExtraOnePass currentOnePass = ((LoginIntent) intentData).onePass;
                    isAutoLoginFlag = currentOnePass.autoLogin;
                    loginViewState.setOnePass(currentOnePass.mobile, store.title, store.url);
                }
            }
            // A started auto-login returns before the view is built or updated, so loginView can
            // stay null.
            if (tryAutoLogin(false)) {
                return;
            }
        }

        // keepSize updates the existing controller in place; otherwise the old one is destroyed
        // before a new one is shown.
        if (keepSize && loginView != null) {
            loginView.update(loginViewState);
            loginView.refresh();
        } else {
            if (loginView != null) {
                loginView.destroy();
            }
            loginView = new LoginController(activity, loginViewState, loginPageListener, buildActionItem(loginConfig));
            loginView.show();
        }

        // Re-login picks the aliased account, else the first saved entry; when neither exists,
        // content is shown again and loginWithAccount(null) gives the expired toast.
        if (LoginIntent.Mode.DIRECT_RE_LOGIN == ((LoginIntent) intentData).mode) {
            setContentVisibility(View.INVISIBLE);
            AccountRecord targetAccount;
            if (!TextUtils.isEmpty(accountList.alias)) {
                targetAccount = storage.accounts().getAccount(accountList.alias);
            } else {
                targetAccount = null;
            }
            if (null == targetAccount && !accountList.entries.isEmpty()) {
                targetAccount = (AccountRecord) accountList.entries.get(0);
            }
            if (null == targetAccount) {
                setContentVisibility(View.VISIBLE);
            }
            loginWithAccount(targetAccount, null);
        }

        // A pending deep link launches login type 24 once and clears the flag, so a later setup
        // does not repeat it.
        if (DeeplinkManager.getInstance().isPending()) {
            handleResultCode(24);
            DeeplinkManager.getInstance().setPending(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginIntent loginIntent = (LoginIntent) this.intentData;
        // Without a callback or game id the page ends at once with an error result, before any
        // analytics or storage work.
        if (null == loginIntent.callback || loginIntent.getGameId() == null) {
            new ErrorIntentHandler().sendResult(activity);
            return;
        }
        AnalyticsTracker.reportLoginStart(activity);
        LoginLogTracer.traceLoginStart();

        storage = new AccountStorage(activity, ((LoginIntent) intentData).getGameId());
        loginConfig = storage.getGameStorage().getConfig();
        // Switch-account mode logs out the stored account; if logoutOnSwitch is set, the callback
        // gets onLogout with true and the page closes, otherwise it gets false and login goes on.
        if (isSwitchAccount()) {
            AccountRecord target = storage.accounts().getAccount(((LoginIntent) intentData).getUserType());
            if (null != target && !TextUtils.isEmpty(target.uid)) {
                storage.accounts().logout(target.uid, ((LoginIntent) intentData).getUserType());
                AuthenticationCallback authenticationCallback = ((LoginIntent) intentData).callback;
                if (null != authenticationCallback) {
                    if (loginConfig.logoutOnSwitch) {
                        authenticationCallback.onLogout(target.uid, true);
                        new ErrorIntentHandler().sendResult(activity);
                        return;
                    }
                    authenticationCallback.onLogout(target.uid, false);
                }
            }
        }

        loginTypeList = ServerApi.load(activity, ((LoginIntent) intentData).getGameId());

        // The restriction is applied to a clone, not to the list returned by load; ticket mode
        // also sets displayConfig to 1.
        if (isGetUserTicketLogin()) {
            ServerApi ticketLoginTypes = loginTypeList.clone();
            loginTypeList = ticketLoginTypes;
            ticketLoginTypes.displayConfig = 1;
            ticketLoginTypes.restrictTo(SdkConfig.USER_TICKET_LOGIN_TYPES);
        } else if (isScanCodeLogin()) {
            loginTypeList = loginTypeList.clone();
            loginTypeList.restrictTo(SdkConfig.SCAN_CODE_LOGIN_TYPES);
        }

        loginTypeList.agreement = ServerParams.Agreement.of(loginConfig.agreement);

        accountListHolder = loginTypeList.buildAccountListData(activity);
        // With no login types left, for example after the scan restriction removed them all, the
        // page ends with ErrorIntentData, reported as fail.
        if (accountListHolder.isEmpty()) {
            finishLogin(new ErrorIntentData("登录方式列表为空"));
            return;
        }

        // First build of the view; keepSize is false, so a new controller is created.
        reloadLoginView();

        if (!TextUtils.isEmpty(((LoginIntent) intentData).toastMessage)) {
            toast(((LoginIntent) intentData).toastMessage);
        }

        // The receiver stays registered until onDestroy and rebuilds the view in place when an
        // account enters deletion or is deleted.
        BroadcastHelper.register(activity,
                "KEY_LOGIN_ACTIVITY",
                "ACTION_ACCOUNT_DELETE_STATUS_CHANGED",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }

                        Logger2.log("[LoginActivity] RECEIVER_TAG KEY_LOGIN_ACTIVITY" + intent);

                        BroadcastHelper.DeleteStatus statusPair = BroadcastHelper.parseDeleteStatus(intent);

                        if (statusPair.inDeletion || statusPair.deleted) {
                            reloadLoginViewWithUpdate();
                        }
                    }
                });
    }

    /**
     * Ends the page with a result. If the page was opened with a callback and the account that was
     * current when the view was last set up no longer matches storage, the callback gets onLogout
     * for that account before the result is delivered. The in-progress flag and the pending deep
     * link are always cleared. ErrorIntentHandler and BackEvent are tracked as "cancel",
     * ErrorIntentData as "fail" and LoginResultData as "success".
     */
    private void finishLogin(ActivityResultData resultData) {
        if (null != ((LoginIntent) intentData).callback && isMigrateAccountValid2()) {
            ((LoginIntent) intentData).callback.onLogout(currentAccount.uid, false);
        }
        ((LoginIntent) intentData).returnResult(activity, resultData);
        setLoginInProgress(false);

        DeeplinkManager.getInstance().setPending(false);

        // Result types outside these four get no finish report or trace.
        if (resultData instanceof ErrorIntentHandler || resultData instanceof BackEvent) {
            AnalyticsTracker.reportLoginFinish(activity, ((LoginIntent) intentData).getGameId(), null, "cancel");
            LoginLogTracer.traceLoginDone(1);
        } else if (resultData instanceof ErrorIntentData) {
            AnalyticsTracker.reportLoginFinish(activity, ((LoginIntent) intentData).getGameId(), null, "fail");
            LoginLogTracer.traceLoginDone(10);
        } else if (resultData instanceof LoginResultData) {
            AnalyticsTracker.reportLoginFinish(activity, ((LoginIntent) intentData).getGameId(), ((LoginResultData) resultData).loginType, "success");
            LoginLogTracer.traceLoginDone(0);
        }
    }

    @Override
    public void handleResult(ActivityResultData data) {
        // Dispatches child-page results: success goes to onLoginSuccess, back ends the page,
        // errors show a toast, the migrate event starts phone migration, and other data may end or
        // refresh the page.
        if (data instanceof LoginResultData) {
            onLoginSuccess((LoginResultData) data);
        } else if (data instanceof BackEvent) {
            finishLogin(data);
        } else if (data instanceof ErrorIntentData) {
            ErrorIntentData errorIntentData = (ErrorIntentData) data;
            // A reload error rebuilds the view and still shows the toast; without it, a running
            // auto-login ends the page with the error instead.
            if (errorIntentData.needReload) {
                reloadLoginView();
            } else {
                if (handleLoginEvent(data)) {
                    return;
                }
            }

            setContentVisibility(View.VISIBLE);
            toast(errorIntentData.message);
        } else if (data instanceof DouYinMigrateEvent) {
            startDouYinMigrate();
        } else {
            // Outside an auto-login the view is rebuilt only when it is missing or asks for it,
            // then made visible in case re-login hid it.
            if (handleLoginEvent(data)) {
                return;
            }

            if (loginView == null || loginView.needsReload()) {
                reloadLoginView();
            }
            setContentVisibility(View.VISIBLE);
        }
    }

    private void onLoginSuccess(LoginResultData data) {
        // The platform checks apply only when the install check passes and the login type is not
        // exempt; every other success finishes directly.
        if (AlipayInstallChecker.isInstalled() && !AccountRecord.skipsPlatformCheck(data.loginType)) {
            // With the forced-platform override on, both the result and the stored record get the
            // forced platform before finishing.
            if (AppConfig.MuMuPlatformOverride.isForceMuMuEnabled()) {
                AccountRecord accountRecord = storage.accounts().getAccount(((LoginIntent) intentData).getUserType());
                if (null != accountRecord) {
                    data.platform = AppConfig.MuMuPlatformOverride.getForcedPlatform();
                    accountRecord.platform = AppConfig.MuMuPlatformOverride.getForcedPlatform();
                    storage.accounts().saveAccount(accountRecord, ((LoginIntent) intentData).getUserType(), true);
                }
                finishLogin(data);
            } else if (loginTypeList.platformSelectEnabled && !((LoginIntent) intentData).ignoreRealName
                    && -1 == data.platform) {
                storage.accounts().logout(data.uid, ((LoginIntent) intentData).getUserType());
                openSelectPlatform();
            } else {
                finishLogin(data);
            }
            return;
        }
        finishLogin(data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change rebuilds the view; other configuration changes keep it.
        if (null != loginView && ViewUtils.isOrientationChanged(isLandscape, newConfig)) {
            reloadLoginView();
        }
    }

    /**
     * Result handler for a saved-account login: success and errors go through ActivityTracker with
     * request code 4, and unhandled errors fall back to retry, toast or reload here.
     */
    class LoginFailureCallback implements AccountLoginTask2.LoginCallback {
        final AccountRecord record;

        LoginFailureCallback(AccountRecord record) {
            this.record = record;
        }

        @Override
        public void onSuccess(String token, LoginResponse loginResponse) {
            // The follow-up page's result is routed back into this page's onActivityResult.
            ActivityTracker.getInstance().handleLoginResponse(activity, ((LoginIntent) intentData).getChildIntentData(), token,
                    loginResponse, null, Integer.valueOf(4), new ActivityTracker.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data,
                                ActivityResultData activityResultData) {
                            LoginActivity.this.onActivityResult(requestCode, resultCode, data, activityResultData);
                        }
                    });
        }

        @Override
        public void onError(final TaskCallback.TaskError exception, final String errorMessage) {
            ActivityTracker.getInstance().handleLoginError(activity,
                    ((LoginIntent) intentData).getChildIntentData(),
                    exception,
                    record,
                    null,
                    Integer.valueOf(4),
                    new ActivityTracker.LoginErrorHandler() {
                        @Override
                        public void onUnhandled() {
                            // If the account is still stored and the error is not about deletion,
                            // the stored token is copied onto the record before deciding whether
                            // to retry.
                            AccountRecord target = storage.accounts().getAccount(record.uid);
                            if (null != target
                                    && exception != TaskCallback.TaskError.ERR_ACCOUNT_IN_DELETION
                                    && exception != TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                record.token = target.token;
                                // A retry through loginWithAccount happens only when the type is
                                // available and the token is still empty; otherwise only the error
                                // is shown.
                                if (loginTypeList.isLoginTypeAvailable(activity, record.loginType)
                                        && TextUtils.isEmpty(record.token)) {
                                    loginWithAccount(record, errorMessage);
                                } else {
                                    toast(errorMessage);
                                }
                                return;
                            }
                            // A deleted type-2 account gets an alert rather than a toast; the view
                            // is then rebuilt in place so the removed account disappears.
                            if (record.loginType == 2 && exception == TaskCallback.TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                new AlertDialogBuilder(activity).showAlert(
                                        ResourceUtils.getString(activity,
                                                R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                                        ResourceUtils.getString(activity, R.string.netease_mpay__ok));
                            } else {
                                toast(errorMessage);
                            }
                            reloadLoginViewWithUpdate();
                        }
                    }
            );
        }
    }
}
