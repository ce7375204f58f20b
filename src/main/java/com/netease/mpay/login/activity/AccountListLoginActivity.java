/*
 * Drives an account-list login screen: it loads the server login config and the stored accounts,
 * builds a LoginState, and hands it to a LoginController. It then turns the controller's user
 * actions into login tasks or child-screen launches. Setup runs in onSaveInstanceState, which
 * creates accountStorage, userConfig and serverConfig before showLoginViewWithRefresh reads them,
 * so those fields stay null until it has run. Results from tasks and child screens converge on
 * handleResult. Nested static callbacks reach back into the activity's fields, such as loginView
 * and oneKeyLogin, through an explicit owner reference.
 */
package com.netease.mpay.login.activity;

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
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.AppConfig;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.Mobile2LoginArgs;
import com.netease.mpay.intent.QrCodeLoginArgs;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.server.response.RelatedLoginResult;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountRecordUtils;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.task.AppleLoginTask.AppleLoginType;
import com.netease.mpay.task.DeleteAccountTask;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.Mobile2CheckTask;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.view.content.login.LoginController;
import com.netease.mpay.view.content.login.LoginHost;
import com.netease.mpay.view.content.login.LoginState;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.widget.InputChecker;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.ViewUtils;

/**
 * Every method reads the parsed request through intentData, of the LoginIntent type that
 * parseIntent builds from the launching Intent.
 */
public class AccountListLoginActivity extends AbstractLoginActivity2<LoginIntent> {

    /**
     * Set during onSaveInstanceState from ServerApi.load, then replaced by its clone(), filtered
     * to AppConfig.supportedPlatforms and given the checkstand mode from userConfig; it is null
     * before that runs.
     */
    private ServerApi serverConfig;
    /**
     * Channel groups built from serverConfig; if isAccountListEmpty reports them empty, setup
     * sends an error result instead of showing the screen.
     */
    private AccountInfo2.AccountListData accountListData;
    /**
     * Created per game id during setup; every account read, save, logout and config lookup in this
     * class goes through it.
     */
    private AccountStorage accountStorage;
    /**
     * Game config read once at setup; accountListKey selects the stored list, exitOnSwitchLogout
     * steers the switch-account logout, and buildActionItem receives this field.
     */
    private UserConfig2 userConfig;
    /**
     * Reloaded on every show; onAccountRemoved edits its entries in place before the deletion task
     * runs.
     */
    private AccountConfig accountList;
    /**
     * Stored account for the intent's user type, reloaded on every show and passed to
     * LoginState.setAccounts.
     */
    private AccountRecord currentAccount;
    /**
     * Null until the first show; several callbacks dereference it directly, so they rely on a show
     * having happened first.
     */
    private LoginController loginView;
    /**
     * Orientation recorded at the last show; onConfigurationChanged compares the new configuration
     * against it to decide whether to rebuild.
     */
    private boolean isPortrait = false;
    /**
     * Auto-login flag taken from the intent's one-pass data or from OnePassCheckCallback, and
     * handed to OnePassLoginTask on a related login.
     */
    private boolean oneKeyLogin = false;
    /**
     * Snapshot rebuilt on each show and pushed to the controller either through its constructor or
     * through update.
     */
    private LoginState loginViewData = null;
    /**
     * Error results go straight to handleResult. All other results go through this screen's
     * onActivityResult.
     */
    private final ActivityTracker.ActivityResultListener activityResultListener = new ActivityTracker.ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
            if (resultData instanceof ErrorIntentData) {
                handleResult(resultData);
            } else {
                // The qualified AccountListLoginActivity.this is needed because this anonymous
                // class has its own onActivityResult with a matching parameter list; an
                // unqualified call would recurse into itself.
                AccountListLoginActivity.this.onActivityResult(requestCode, resultCode, data, resultData);
            }
        }
    };
    /**
     * Host object the controller calls back into; it holds this activity as its owner.
     */
    private final LoginHost loginViewListener = new LoginViewListenerImpl(this);

    /**
     * Wraps a FragmentActivity instead of being one; the base class keeps it as activity, which
     * every UI and storage call here uses.
     */
    public AccountListLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * First-time or rebuild show: with refresh false, a new LoginController is always constructed.
     */
    private void showLoginView() {
        showLoginViewWithRefresh(false);
    }

    /**
     * Reuses the existing controller when there is one; otherwise showLoginViewWithRefresh falls
     * back to building a new one.
     */
    private void refreshLoginView() {
        showLoginViewWithRefresh(true);
    }


    /**
     * Returns the result to the caller and ends the scene. Only cancel-type results
     * (ErrorIntentHandler or BackEvent) also report a "cancel" finish and trace the login as done
     * with 1; LoginResultData skips both.
     */
    private void handleResultEvent(ActivityResultData result) {
        intentData.returnResult(activity, result);
        SdkContext.getInstance().finishScene();
        if (result instanceof ErrorIntentHandler || result instanceof BackEvent) {
            AnalyticsTracker.reportLoginFinish(activity, intentData.getGameId(), null, "cancel");
            LoginLogTracer.traceLoginDone(1);
        }
    }

    /**
     * Code 10001 is handled inside the current view with the expired tip. Any other code is passed
     * as the first LoginParams argument, the slot loginWithAccount fills with a login type, and
     * the launched screen reports back through activityResultListener under request code 6.
     */
    private void handleErrorCode(int errorCode) {
        if (10001 == errorCode) {
            loginView.showExpiredTip();
        } else {
            final ActivityTracker.LoginParams loginParams = new ActivityTracker.LoginParams(errorCode, true, false);
            ActivityTracker.getInstance().launchLogin(activity, intentData.getChildIntentData(), loginParams, 6, activityResultListener);
        }
    }


    @Override
    public LoginIntent parseIntent(Intent intent) {
        return new LoginIntent(intent);
    }

    /**
     * The controller consumes back presses while it has an inner page to return to; otherwise back
     * cancels the whole login. Returning true on every path keeps the host from running its
     * default back handling.
     */
    @Override
    public boolean interceptBack() {
        if (loginView != null && loginView.canGoBack()) {
            loginView.goBack();
        } else {
            handleResultEvent(new ErrorIntentHandler());
        }
        return true;
    }

    @Override
    public void onStart() {
        // The callback key is registered only when both the intent callback and the tracker's
        // registry exist, and this happens before the base onStart runs.
        if (intentData.callback != null && ActivityTracker.getInstance().callbackRegistry != null) {
            ActivityTracker.getInstance().callbackRegistry.register(intentData.callbackKey);
        }
        super.onStart();
    }

    private void showLoginViewWithRefresh(boolean refresh) {
        // Skipping the show on a finishing activity avoids building views, and in re-login mode
        // starting a login, after the caller has already been answered.
        if (activity.isFinishing()) {
            return;
        }
        // The list and the current account are re-read on every show, so removals and new logins
        // since the last show appear after a refresh.
        accountList = accountStorage.accounts().getAccountList(userConfig.accountListKey);
        currentAccount = accountStorage.accounts().getAccount(intentData.getUserType());

        isPortrait = ViewUtils.isPortrait(activity);
        // This local shadows the userConfig field and reads the config again, so region and alias
        // come from the fresh read while buildActionItem below receives the field read at setup.
        UserConfig2 userConfig = accountStorage.getGameStorage().getConfig();
        String region = userConfig.region;
        int alias = userConfig.alias;
        // The three enabled or available flags come from serverConfig.getAccountInfo for types 7,
        // 14 and 1; the fifth argument is fixed at false here.
        loginViewData = new LoginState(accountListData,
                serverConfig.getAccountInfo(7).enabled,
                serverConfig.getAccountInfo(14).enabled,
                serverConfig.getAccountInfo(1).isAvailable(activity),
                false,
                region,
                alias,
                serverConfig.displayConfig,
                serverConfig.displayOptions);
        loginViewData.setAccounts(currentAccount, accountList);
        ExtraOnePass extraOnePass = intentData.onePass;
        // The one-pass preset applies only when the intent carries both a mobile number and an
        // operator and the common config has a link for that operator; otherwise oneKeyLogin keeps
        // its previous value.
        if (extraOnePass != null && !TextUtils.isEmpty(extraOnePass.mobile) && !TextUtils.isEmpty(intentData.onePass.operator)) {
            AccountStore accountStore = new AccountStore(activity);
            CommonConfig.ProtocolLink onePass = accountStore.getCommonConfig().getOnePassLink(intentData.onePass.operator);
            if (onePass != null) {
                oneKeyLogin = intentData.onePass.autoLogin;
                loginViewData.setOnePass(intentData.onePass.mobile, onePass.title, onePass.url);
            }
        }
        // A refresh updates and redraws the live controller in place. Any other case, including a
        // refresh before the first show, builds a new controller, which is also how a rotation
        // rebuild takes effect.
        if (refresh && loginView != null) {
            loginView.update(loginViewData);
            loginView.refresh();
        } else {
            loginView = new LoginController(activity, loginViewData, loginViewListener, buildActionItem(this.userConfig));
            loginView.show();
        }

        // Re-login mode hides the content and logs straight in. The account whose key equals the
        // list's alias is preferred, then the first entry: with an empty alias and entries [A, B],
        // A is used. With no account, the content is shown again and loginWithAccount(null) only
        // toasts the expired message. This path reads accountList.alias and entries without a null
        // check.
        if (LoginIntent.Mode.DIRECT_RE_LOGIN == intentData.mode) {
            setContentVisibility(View.INVISIBLE);
            AccountRecord account = null;
            if (!TextUtils.isEmpty(accountList.alias)) {
                account = accountStorage.accounts().getAccount(accountList.alias);
            }
            if (null == account && !accountList.entries.isEmpty()) {
                account = (AccountRecord) accountList.entries.get(0);
            }
            if (null == account) {
                setContentVisibility(View.VISIBLE);
            }
            loginWithAccount(account, null);
        }

    }

    /**
     * All of the screen's setup happens here, not in a creation hook. A missing callback or game
     * id sends an error result at once and leaves accountStorage, userConfig and serverConfig
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (intentData.callback == null || intentData.getGameId() == null) {
            new ErrorIntentHandler().sendResult(activity);
        } else {
            accountStorage = new AccountStorage(activity, intentData.getGameId());
            userConfig = accountStorage.getGameStorage().getConfig();
            // Switching accounts first logs out the account currently logged in for this user
            // type, but only if it has a non-empty uid.
            if (LoginIntent.Mode.SWITCH_ACCOUNT == intentData.mode) {
                AccountRecord record = accountStorage.accounts().getLoggedInAccount(intentData.getUserType());
                if (record != null && !TextUtils.isEmpty(record.uid)) {
                    accountStorage.accounts().logout(record.uid, intentData.getUserType());
                    AuthenticationCallback authenticationCallback = intentData.callback;
                    if (authenticationCallback != null) {
                        // With exitOnSwitchLogout, the callback is told the logout ends the flow
                        // (true) and the screen returns an error result without loading anything.
                        // Otherwise it is told false and the list is shown so another account can
                        // be picked.
                        if (userConfig.exitOnSwitchLogout) {
                            authenticationCallback.onLogout(record.uid, true);
                            new ErrorIntentHandler().sendResult(activity);
                            return;
                        }
                        authenticationCallback.onLogout(record.uid, false);
                    }
                }
            }
            // The loaded config is replaced by its clone() before platform filtering and the
            // checkstand assignment, so those edits are made on the clone.
            serverConfig = ServerApi.load(activity, intentData.getGameId());
            serverConfig = serverConfig.clone();
            serverConfig.filterPlatforms(AppConfig.supportedPlatforms);
            serverConfig.checkstandFlags = CheckstandFlags.Mode.fromValue(userConfig.checkstandMode);
            accountListData = serverConfig.buildAccountListData(activity);
            // An empty channel list means there is nothing to log in with, so the caller gets an
            // error result instead of an empty screen.
            if (isAccountListEmpty(accountListData)) {
                new ErrorIntentHandler().sendResult(activity);
            } else {
                showLoginView();
                if (!TextUtils.isEmpty(intentData.toastMessage)) {
                    toast(intentData.toastMessage);
                }
                // The role-bind scene is set only after the view is shown, so it is never set on
                // either error path above.
                SdkContext.getInstance().setRoleBindScene();
            }
        }

    }


    /**
     * Checks only the first group. For example, groups [g0 with 0 channels, g1 with 3] counts as
     * empty, and so does a null or empty groups list or a null first group.
     */
    private static boolean isAccountListEmpty(AccountInfo2.AccountListData accountListData) {
        return accountListData.groups == null || accountListData.groups.isEmpty() || accountListData.groups.get(0) == null || accountListData.groups.get(0).getChannels().isEmpty();
    }


    /**
     * Branch order matters. A non-null token logs in silently. Otherwise a stored mobile number on
     * a mobile-type account switches the view to mobile login. Otherwise a null account, a missing
     * serverConfig or an unavailable login type toasts the expired message. Only the remaining
     * cases open a full login screen.
     */
    private void loginWithAccount(AccountRecord account, String alertMessage) {
        if (account != null && account.token != null) {
            loginWithAccountTask(account);
        } else if (account != null && AccountRecordUtils.hasMobile(account) && LoginTypeNames.isMobileLogin(account.loginType)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.switchToMobileLogin();
        } else if (account == null || serverConfig == null || !serverConfig.isLoginTypeAvailable(activity, account.loginType)) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        } else {
            // This branch is reached only with a null token, so the third argument evaluates to
            // false; fillFromRecord copies the record's details and alertMessage is attached for
            // the launched screen.
            final ActivityTracker.LoginParams loginParams = new ActivityTracker.LoginParams(account.loginType, false, !TextUtils.isEmpty(account.token))
                    .fillFromRecord(account).withString(alertMessage);
            ActivityTracker.getInstance().launchLogin(activity, intentData.getChildIntentData(), loginParams, 6, activityResultListener);
        }
    }

    /**
     * Token login runs through GuestPhotoLoginTask, and SwitchAccountCallback handles its outcome.
     * If the task's guide is dismissed, the bind screen opens under request code 12.
     */
    private void loginWithAccountTask(AccountRecord account) {
        SwitchAccountCallback switchAccountCallback = new SwitchAccountCallback(this, account);
        GuestPhotoLoginTask.OnGuideDismissListener onGuideDismissListener = new GuestPhotoLoginTask.OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                ActivityTracker.getInstance().openBindActivity(activity, intentData.getCommonData(), true, null, new ActivityLauncher.LaunchOptions(true), 12);
            }
        };
        // The record passed in is the one the task logs in with; SwitchAccountCallback keeps the
        // same instance so error handling can refresh its token later.
        new GuestPhotoLoginTask(activity, intentData.getGameId(), intentData.getUserType(), account, true, switchAccountCallback, onGuideDismissListener).execute();
    }


    /**
     * Funnel for task and child-screen results. A login result goes through the platform checks, a
     * back event closes the screen, an error shows its message, and anything else ensures a view
     * exists.
     */
    @Override
    public void handleResult(ActivityResultData result) {
        if (result instanceof LoginResultData) {
            handleAuthEvent((LoginResultData) result);
        } else if (result instanceof BackEvent) {
            handleResultEvent(result);
        } else if (result instanceof ErrorIntentData) {
            ErrorIntentData errorData = (ErrorIntentData) result;
            // needReload rebuilds the view from storage before the message is shown. Setting the
            // content visible also undoes the hiding done by the direct re-login path.
            if (errorData.needReload) {
                showLoginView();
            }
            setContentVisibility(View.VISIBLE);
            toast(errorData.message);
        } else {
            // For other results the view is built only if none exists yet, so an existing
            // controller keeps its current page.
            if (loginView == null) {
                showLoginView();
            }
            setContentVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether a successful login can return at once. When the install check is false or
     * the login type skips the platform check, it returns immediately. The forced-platform
     * override stamps its platform on both the result and the saved record. When platform
     * selection is enabled, not yet done, and the platform is -1, the fresh login is logged out
     * and selection opens instead.
     */
    private void handleAuthEvent(LoginResultData resultData) {
        if (!AlipayInstallChecker.isInstalled() || AccountRecord.skipsPlatformCheck(resultData.loginType)) {
            handleResultEvent(resultData);
        } else if (AppConfig.MuMuPlatformOverride.isForceMuMuEnabled()) {
            AccountRecord accountRecord = accountStorage.accounts().getLoggedInAccount(intentData.getUserType());
            if (accountRecord != null) {
                resultData.platform = AppConfig.MuMuPlatformOverride.getForcedPlatform();
                accountRecord.platform = AppConfig.MuMuPlatformOverride.getForcedPlatform();
                accountStorage.accounts().saveAccount(accountRecord, intentData.getUserType(), true);
            }
            handleResultEvent(resultData);
        } else if (!serverConfig.platformSelectEnabled || intentData.platformSelected || -1 != resultData.platform) {
            handleResultEvent(resultData);
        } else {
            // The uid is logged out before selection opens, so leaving selection does not keep an
            // account logged in without a platform.
            accountStorage.accounts().logout(resultData.uid, intentData.getUserType());
            openSelectPlatform();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding needs a controller to exist. showLoginView constructs a new controller, which
        // also records the new orientation in isPortrait.
        if (loginView != null && ViewUtils.isOrientationChanged(!isPortrait, newConfig)) {
            showLoginView();
        }
    }

    /**
     * Translates controller events into actions on the owner activity. It is static and reaches
     * the activity only through owner, which the nested callbacks also use via their listener
     * field.
     */
    static class LoginViewListenerImpl implements LoginHost {

        final AccountListLoginActivity owner;

        public LoginViewListenerImpl(AccountListLoginActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onBackEvent() {
            owner.handleResultEvent(new BackEvent());
        }

        @Override
        public void onSendSmsCode() {
            // The last-login type is recorded as 7 before the prefetch; OnePassCheckCallback then
            // receives the number and operator to decide whether one-pass can be shown.
            SdkContext.getInstance().setLastLogin(7, false);
            ApiPrefetchMobileTask task = new ApiPrefetchMobileTask(owner.activity, owner.intentData.getGameId(), 5, new OnePassCheckCallback(this));
            task.tryCachedPrefetch(false, false);
        }

        @Override
        public boolean isAccountCheckPending() {
            // A check counts as pending while ApiPrefetchMobileTask holds a valid prefetch for
            // this game id.
            return ApiPrefetchMobileTask.hasValidPrefetch(owner.activity, owner.intentData.getGameId());
        }

        @Override
        public void onRelatedLogin(String pToken) {
            // The current oneKeyLogin value is read when the task is built, so a later prefetch
            // result does not affect a login already started.
            new OnePassLoginTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getUserType(), owner.intentData.getLoginParams(), owner.oneKeyLogin, pToken, 5, new RelatedLoginCallback2(this)).execute();
        }

        @Override
        public void onOtherRuleClick(String link) {
            owner.openWebLink(link);
            AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "other_rule");
        }

        @Override
        public void onLoginTimeout(String pToken) {
            // The string argument is shown as the toast text.
            owner.toast(pToken);
        }

        @Override
        public void onViewOpened() {
            // NOP;
        }

        @Override
        public void onViewClosed() {
            // NOP;
        }

        @Override
        public boolean isFloating() {
            return false;
        }

        @Override
        public void onPrivacyRuleClick() {
            // The privacy link is opened by link type and the page view is logged as
            // "privacy_rule".
            owner.openLinkByType(AppleLoginType.GLOBAL_PRIVACY_RULE);
            AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "privacy_rule");
        }

        @Override
        public void loadPlatformIcon(ImageView imageView, int i) {
            // The index comes from the controller and is looked up in serverConfig, so this must
            // only be called after setup has loaded it.
            AccountInfo2 accountConfig = owner.serverConfig.getAccountInfo(i);
            accountConfig.loadIcon(owner.activity, owner.intentData.getGameId(), imageView);
        }

        @Override
        public void bindAccountInfoDetail(View view, TextView textView, AccountInfo2 accountInfo) {
            accountInfo.bindDetailView(owner.activity, owner.intentData.getGameId(), view, textView);
        }

        @Override
        public void loadAccountIcon(View view, AccountInfo2 accountInfo) {
            // The icon config is looked up by the account's loginType in serverConfig, not taken
            // from the passed object, which only supplies the type.
            AccountInfo2 accountConfig = owner.serverConfig.getAccountInfo(accountInfo.loginType);
            accountConfig.bindIcon(owner.activity, owner.intentData.getGameId(), view);
        }

        @Override
        public void bindAccountInfo(View view, TextView textView, AccountInfo2 accountInfo) {
            accountInfo.bindView(owner.activity, owner.intentData.getGameId(), view, textView);
        }

        @Override
        public void onErrorCode(int errorCode) {
            owner.handleErrorCode(errorCode);
        }

        @Override
        public void onAccountLogin(String account, String password, final PasswordLoginView.LoginFailureCallback failureCallback) {
            // Checks run in order and the first failure toasts and stops: empty account, then
            // email format, then empty password. For example, "abc" with any password fails the
            // format check and no task runs.
            if (TextUtils.isEmpty(account)) {
                owner.toast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_err_no_input_account));
            } else if (!AccountUtils.isValidEmail(account)) {
                owner.toast(AccountUtils.getStringForAccount(owner.activity, owner.intentData.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            } else if (TextUtils.isEmpty(password)) {
                owner.toast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_login_password));
            } else {
                // The failure callback goes into AccountLoginCallback, so the password view can
                // react when the request fails.
                PasswordLoginTask logintask = new PasswordLoginTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getUserType(), owner.intentData.getLoginParams(), account, password, new AccountLoginCallback(this, failureCallback));
                logintask.execute();
            }
        }

        @Override
        public void onAccountRemoved(AccountRecord accountRecord) {
            // A null record is ignored. If accountList is null, no delete task runs but the login
            // types are still shown below.
            if(accountRecord == null){
                return;
            }
            if (owner.accountList != null && owner.accountList.entries != null) {
                // The entry is dropped from the in-memory list first, so the emptiness check right
                // after sees the removal without reloading storage.
                owner.accountList.entries.remove(accountRecord);
                DeleteAccountTask task = new DeleteAccountTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getUserType(), accountRecord, false);
                task.execute();
            }
            // When no saved accounts remain, the controller switches to the login-type choices.
            if (owner.accountList == null || owner.accountList.entries == null || owner.accountList.entries.size() < 1) {
                owner.loginView.showLoginTypes();
            }
        }

        @Override
        public void onAccountSelected(AccountRecord accountRecord) {
            SdkContext.getInstance().setLastLogin(accountRecord.loginType, true);
            // The record is re-read by uid so the login uses the stored token. A missing record
            // becomes null, and loginWithAccount then toasts the expired message.
            owner.loginWithAccount(owner.accountStorage.accounts().getAccount(accountRecord.uid), null);
        }

        @Override
        public void onQrCodeLogin(QrLoginActivity.QrLoginCallback qrCallback) {
            QrCodeLoginArgs qrCodeLoginArgs = new QrCodeLoginArgs(owner.intentData.getChildIntentData(), qrCallback);
            // The QR screen gets the child intent data plus the controller's callback and reports
            // back under request code 6.
            ActivityLauncher.launch(owner.activity, ActivityLauncher.ActivityName.QrCodeLoginActivity, qrCodeLoginArgs, null, 6);
        }

        @Override
        public void onResult(ActivityResultData result) {
            owner.handleResultEvent(result);
        }

        @Override
        public void onRegisterClick() {
            // Registration opens as a child screen under request code 8.
            ActivityLauncher.launch(owner.activity, ActivityLauncher.ActivityName.RegistrationActivity, owner.intentData.getChildIntentData(), null, 8);
        }

        @Override
        public void onMobile2Login(String extText) {
            // An invalid number toasts the mobile-input prompt. Otherwise Mobile2CheckTask runs,
            // and Mobile2LoginCallback keeps the number for the screen it launches.
            if (InputChecker.isInvalidMobile(extText)) {
                owner.toast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_mobile));
            } else {
                Mobile2CheckTask mobile2checktask = new Mobile2CheckTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getUserType(), extText, false, new Mobile2LoginCallback(this, extText));
                mobile2checktask.execute();
            }
        }

        @Override
        public void onMobileLogin(String extText) {
            // The last-login type is recorded even when the number then fails validation. The
            // tracer start is logged only for a valid number.
            SdkContext.getInstance().setLastLogin(7, false);
            if (InputChecker.isInvalidMobile(extText)) {
                owner.toast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_mobile));
            } else {
                LoginLogTracer.traceLoginSpecTypeStart();
                MobileCheckTask logintask = new MobileCheckTask(owner.activity, owner.intentData.getGameId(), owner.intentData.getUserType(), extText, false, new MobileCheckCallback(this, extText));
                logintask.execute();
            }
        }

        @Override
        public void onServiceRuleClick() {
            owner.openLinkByType(AppleLoginType.MOBILE_SERVICE_RULE);
            AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "service_rule");
        }

        @Override
        public void onRefreshLoginView() {
            // This hook opens the appeal flow with 1 rather than reloading the view.
            owner.openAppeal(1);
        }

        @Override
        public void onRefreshAccounts() {
            // Refreshing the accounts only steps the controller back one page.
            owner.loginView.goBack();
        }

        @Override
        public void showDialog(String title, String message, DialogInterface.OnClickListener positiveCallback, String negativeButtonText,
                      DialogInterface.OnClickListener negativeCallback, boolean cancelable) {
            owner.getDialog().show(title, message, positiveCallback, negativeButtonText, negativeCallback, cancelable);
        }

        @Override
        public void onAgreePrivacyChanged(boolean checked) {
            // The agreement choice is persisted as status 1 for agreed and 2 for declined, then
            // logged as "agree" or "disagree".
            SettingsWithLists settings = owner.accountStorage.getGameStorage().getCustomData();
            settings.status = checked ? 1 : 2;
            owner.accountStorage.getGameStorage().saveCustomData(settings);
            AnalyticsTracker.getInstance().logTrackedPage(owner.activity, checked ? "agree" : "disagree");
        }


    }

    /**
     * Handles the result of MobileCheckTask for the number the user entered and decides how to
     * continue toward the mobile login screen.
     */
    static class MobileCheckCallback implements TaskCallback {

        final LoginViewListenerImpl listener;
        final String mobile;

        public MobileCheckCallback(LoginViewListenerImpl listener, String mobile) {
            this.listener = listener;
            this.mobile = mobile;
        }

        private void showServiceRuleDialog(LoginResponseC result) {
            ServiceRuleDialog dialog = new ServiceRuleDialog(listener.owner.activity, new ServiceRuleDialogCallback(this, result));
            dialog.show();
        }

        /**
         * Four cases. Registered and agreed launches at once. Registered and not agreed asks for
         * agreement, then launches. Unregistered and agreed shows the service-rule dialog.
         * Unregistered and not agreed shows the agreement with launch as its accept action.
         * Nothing happens while loginView or userConfig is null.
         */
        public void handleMobileCheckResponse(LoginResponseC result) {
            if (listener.owner.loginView != null) {
                if (listener.owner.userConfig != null) {
                    if (result.registered) {
                        if (listener.owner.loginView.isAgreed()) {
                            launchMobileLogin(result);
                        } else {
                            listener.owner.loginView.requestAgreement(() -> launchMobileLogin(result));
                        }
                    } else if (listener.owner.loginView.isAgreed()) {
                        showServiceRuleDialog(result);
                    } else {
                        listener.owner.loginView.showAgreement(() -> launchMobileLogin(result), false, true, null);
                    }
                }
            }
        }

        @Override
        public void onSuccess(Object result) {
            handleMobileCheckResponse((LoginResponseC) result);
        }


        /**
         * Opens the mobile login screen in LOGIN mode with the check response, reporting back
         * under request code 6.
         */
        void launchMobileLogin(LoginResponseC result) {
            ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                    new LoginArgs(listener.owner.intentData.getChildIntentData(), mobile, null, LoginArgs.Mode.LOGIN, result), null, 6);
        }


        @Override
        public void onFailure(TaskError taskError, String errorMessage) {
            // A failed check only shows the message; the view stays on the current page.
            listener.owner.toast(errorMessage);
        }
    }

    /**
     * Listener for the unregistered-number dialog: agreeing launches mobile login with the stored
     * response, and refusing does nothing.
     */
    static class ServiceRuleDialogCallback implements ServiceRuleDialog.ServiceRuleListener {

        final MobileCheckCallback callback;
        final LoginResponseC response;

        public ServiceRuleDialogCallback(MobileCheckCallback callback, LoginResponseC response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void onRefuse() {
            // NOP
        }

        @Override
        public void onServiceRuleClick() {
            // The service-rule link is opened by type here, unlike the Mobile2 variant, which
            // opens the URL carried in its response.
            callback.listener.owner.openLinkByType(AppleLoginType.MOBILE_SERVICE_RULE);
            AnalyticsTracker.getInstance().logTrackedPage(callback.listener.owner.activity, "service_rule");
        }

        @Override
        public void onAgree() {
            callback.launchMobileLogin(response);
        }


    }

    /**
     * Same flow as MobileCheckCallback for Mobile2CheckTask results, using LoginResponseB and the
     * Mobile2 login screen.
     */
    static class Mobile2LoginCallback implements TaskCallback {

        final LoginViewListenerImpl listener;
        final String mobile;

        public Mobile2LoginCallback(LoginViewListenerImpl listener, String mobile) {
            this.listener = listener;
            this.mobile = mobile;
        }

        private void showServiceRuleDialog(LoginResponseB result) {
            ServiceRuleDialog dialog = new ServiceRuleDialog(listener.owner.activity, new Mobile2RuleDialogCallback(this, result));
            dialog.show();
        }

        void launchMobile2Login(LoginResponseB result) {
            ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                    new Mobile2LoginArgs(listener.owner.intentData.getChildIntentData(), mobile, null, LoginArgs.Mode.LOGIN, result), null, 6);
        }

        @Override
        public void onSuccess(Object result) {
            handleMobile2Response((LoginResponseB) result);
        }

        public void handleMobile2Response(LoginResponseB result) {
            if (listener.owner.loginView != null && listener.owner.userConfig != null) {
                if (result.registered) {
                    if (listener.owner.loginView.isAgreed()) {
                        launchMobile2Login(result);
                    } else {
                        listener.owner.loginView.requestAgreement(() -> launchMobile2Login(result));
                    }
                } else if (listener.owner.loginView.isAgreed()) {
                    showServiceRuleDialog(result);
                } else {
                    // The fourth argument lets the agreement prompt open the service-rule URL
                    // carried in this response.
                    listener.owner.loginView.showAgreement(() -> launchMobile2Login(result), false, true, () -> openAgreement(result));
                }
            } else {
                // When the view or config is missing, the spec-type login is traced as done with
                // (1, 0) instead of continuing.
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            }
        }

        @Override
        public void onFailure(TaskError taskError, String errorMessage) {
            listener.owner.toast(errorMessage);
        }

        private void openAgreement(LoginResponseB result) {
            // The link comes from the server response rather than a fixed link type, and the page
            // view is logged as "service_rule".
            listener.owner.openWebLink(result.serviceRuleUrl);
            AnalyticsTracker.getInstance().logTrackedPage(listener.owner.activity, "service_rule");
        }

    }

    /**
     * Dialog listener for Mobile2: agreeing launches the Mobile2 screen and the rule link opens
     * the response's own URL.
     */
    static class Mobile2RuleDialogCallback implements ServiceRuleDialog.ServiceRuleListener {

        final Mobile2LoginCallback callback;
        final LoginResponseB response;

        public Mobile2RuleDialogCallback(Mobile2LoginCallback callback, LoginResponseB response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void onRefuse() {
            // NOP
        }

        @Override
        public void onServiceRuleClick() {
            callback.openAgreement(response);
        }

        @Override
        public void onAgree() {
            callback.launchMobile2Login(response);
        }

    }

    /**
     * Password-login outcome. Success builds a LoginResultData and returns it through
     * handleResultEvent directly, without passing through handleAuthEvent's platform checks.
     */
    static class AccountLoginCallback implements AccountLoginTask2.LoginCallback {
        final LoginViewListenerImpl listener;
        final PasswordLoginView.LoginFailureCallback callback;

        public AccountLoginCallback(LoginViewListenerImpl listener, PasswordLoginView.LoginFailureCallback callback) {
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String accountName, LoginResponse loginResponse) {
            listener.owner.handleResultEvent(new LoginResultData(accountName, loginResponse));
        }

        @Override
        public void onError(TaskError taskError, String message) {
            listener.owner.toast(message);
            // The view's failure callback runs after the toast, so the password view can reset its
            // own state.
            callback.onFailure();
        }
    }

    static class RelatedLoginCallback2 implements OnePassLoginTask.OnePassCallback {

        final LoginViewListenerImpl listener;

        public RelatedLoginCallback2(LoginViewListenerImpl listener) {
            this.listener = listener;
        }

        /**
         * The related-account answer is turned into a LoginResponseC carrying its verify token,
         * then the related-login screen opens with the account id, name and info, reporting back
         * under request code 1.
         */
        @Override
        public void onRelatedResult(RelatedLoginResult protectMobileResponse) {
            LoginResponseC response = new LoginResponseC(protectMobileResponse.verifyToken, true, true);
            ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                    new RelatedLoginArgs(new LoginArgs(listener.owner.intentData.getChildIntentData(), protectMobileResponse.mobile, null, LoginArgs.Mode.LOGIN, response),
                            protectMobileResponse.relatedAccountId, protectMobileResponse.relatedAccountName, protectMobileResponse.relatedAccountInfo), null, 1);
        }

        @Override
        public void onError(TaskError taskError, String errorMessage) {
            // Errors reset the related-login section of the view as well as showing the message.
            listener.owner.toast(errorMessage);
            listener.owner.loginView.resetRelatedLogin();
        }


        @Override
        public void onSuccess(String tag, LoginResponse loginResponse) {
            // A finished one-pass login is passed to the owner's submitRequest with its tag.
            listener.owner.submitRequest(tag, loginResponse);
        }
    }

    static class OnePassCheckCallback implements ApiPrefetchMobileTask.ResultCallback2 {

        final LoginViewListenerImpl listener;

        public OnePassCheckCallback(LoginViewListenerImpl listener) {
            this.listener = listener;
        }


        /**
         * The flag is stored even when the result cannot be used. The one-pass entry appears only
         * with a configured link for the operator and a non-empty number and operator; otherwise
         * the user is told to switch to another login.
         */
        @Override
        public void onResult(boolean oneKeyLogin, String mobileNum, String operator) {
            listener.owner.oneKeyLogin = oneKeyLogin;
            AccountStore accountStore = new AccountStore(listener.owner.activity);
            CommonConfig.ProtocolLink onePass = accountStore.getCommonConfig().getOnePassLink(operator);
            if (onePass != null && !TextUtils.isEmpty(mobileNum) && !TextUtils.isEmpty(operator)) {
                listener.owner.loginView.showOnePass(mobileNum, onePass.title, onePass.url);
            } else {
                listener.owner.toast(ResourceUtils.getString(listener.owner.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
            }
        }
    }

    /**
     * Outcome of the silent token login; record is the account that was attempted.
     */
    static class SwitchAccountCallback implements AccountLoginTask2.LoginCallback {
        final AccountListLoginActivity owner;
        final AccountRecord record;

        public SwitchAccountCallback(AccountListLoginActivity owner, AccountRecord record) {
            this.owner = owner;
            this.record = record;
        }

        @Override
        public void onSuccess(String accountName, LoginResponse loginResponse) {
            // The response goes to the tracker with request code 4, and any screen it opens
            // reports back through ActivityResultForwarder into the owner.
            ActivityTracker.getInstance().handleLoginResponse(owner.activity, owner.intentData.getChildIntentData(), accountName, loginResponse, null, 4,
                    new ActivityResultForwarder(this));
        }

        @Override
        public void onError(TaskError taskError, String message) {
            // Errors go to the tracker first; only errors it does not handle reach
            // AccountErrorHandler.onUnhandled.
            ActivityTracker.getInstance().handleLoginError(owner.activity, owner.intentData.getChildIntentData(), taskError, record, null, 4,
                    new AccountErrorHandler(this, taskError, message));
        }
    }

    static class ActivityResultForwarder implements ActivityTracker.ActivityResultListener {

        final SwitchAccountCallback callback;

        public ActivityResultForwarder(SwitchAccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
            // Forwards into the owner's onActivityResult, the same entry used by the list's own
            // listener for non-error results.
            callback.owner.onActivityResult(requestCode, resultCode, data, resultData);
        }
    }

    static class AccountErrorHandler implements ActivityTracker.LoginErrorHandler {
        final SwitchAccountCallback callback;
        final TaskError error;
        final String message;

        public AccountErrorHandler(SwitchAccountCallback callback, TaskError error, String message) {
            this.callback = callback;
            this.error = error;
            this.message = message;
        }

        /**
         * Re-reads the record by uid. If it is gone or the error is one of the two deletion
         * errors, the user gets a message (an alert for a deleted account of loginType 2, a toast
         * otherwise) and the list is refreshed so the entry drops out.
         */
        @Override
        public void onUnhandled() {
            AccountRecord account = callback.owner.accountStorage.accounts().getAccount(callback.record.uid);
            if (account == null ||
                    error == TaskError.ERR_ACCOUNT_IN_DELETION || error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                if (callback.record.loginType == 2 && error == TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(callback.owner.activity);
                    alertDialogBuilder.showAlert(ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__ok));
                } else {
                    callback.owner.toast(message);
                }
                callback.owner.refreshLoginView();
            } else {
                // The attempted record takes the token now stored, and loginWithAccount picks its
                // branch from that token. A full login is retried only when serverConfig allows
                // the login type and the token is empty; otherwise the error is just shown.
                callback.record.token = account.token;
                if (callback.owner.serverConfig != null && callback.owner.serverConfig.isLoginTypeAvailable(callback.owner.activity, callback.record.loginType)
                    && TextUtils.isEmpty(callback.record.token)) {
                    callback.owner.loginWithAccount(callback.record, message);
                } else {
                    callback.owner.toast(message);
                }

            }
        }

    }

}
