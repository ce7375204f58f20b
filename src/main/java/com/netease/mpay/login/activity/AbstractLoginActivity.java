/*
 * Base login screen that lists saved accounts in a ScanCodeLoginContent and logs in with the one
 * the user picks. onSaveInstanceState sets up storage, config and the dialog helper, then calls
 * start. start rereads and filters the account list, picks the current user and shows the content.
 * Picking an account that has a stored token runs GuestPhotoLoginTask; on error the token is
 * cleared and the error leads to a dialog, a refreshed view or a new login attempt. An account
 * without a token goes through onAccountSelected. Results from the login screens come back through
 * authCallback, which finds the matching stored account and calls the subclass's handleLogin.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountUtils;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.view.content.ScanCodeLoginContent;
import com.netease.mpay.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractLoginActivity extends AbstractLoginActivity2 {

    protected Resources resources;
    protected AccountStorage storageManager;
    /**
     * Starts as a default config so reads made before onSaveInstanceState have a value.
     * onSaveInstanceState replaces it with the stored config.
     */
    protected UserConfig2 loginConfig = new UserConfig2();
    protected AccountConfig userList;
    protected AccountRecord currentUser;
    protected AlertDialogBuilder loadingDialog;
    public abstract String getLoginTitle();
    public abstract void onLoginSucceeded();
    public abstract LoginIntent.Mode getLoginRequestParams();

    /**
     * isAutoLoginEnabled() needs this to return true and also needs loginConfig.autoLoginEnabled
     * to be set.
     */
    public boolean isAutoLoginDisabled() { return false; }
    public void start() {
        refreshAccountView();
    }
    public abstract void handleLogin(User user);
    public void onViewClicked(View v) {

    }
    /**
     * Login types to hide from the list. Null or an empty list keeps every account.
     */
    public List getExcludedTypes() { return null; }

    public AbstractLoginActivity(FragmentActivity ct) {
        super(ct);
    }

    /**
     * Skipped while the action bar is shown. The list is reread from storage and the current user
     * is re-picked each time. A currentUser whose name is still in the list is kept, otherwise it
     * is replaced whenever the list is non-empty.
     */
    private void refreshAccountView() {
        if(isActionBarShown()) {
            return;
        }
        loadAccountList();
        // Passing the old username keeps the same account after the reload. If the name is gone or
        // there was no user, setCurrentUser falls back to the account named by the list's alias,
        // then to the first entry.
        setCurrentUser(findAccountByName(null != currentUser ? currentUser.username : null));

        ScanCodeLoginContent.ScanCodeLoginData accountData = new ScanCodeLoginContent.ScanCodeLoginData(currentUser, userList, getLoginTitle(), isAutoLoginEnabled());

        ScanCodeLoginContent content = new ScanCodeLoginContent(activity,
                accountData,
                accountListener,
                buildActionItem(loginConfig));
        content.show();
    }

    private ScanCodeLoginContent.ScanCodeLoginListener accountListener = new ScanCodeLoginContent.ScanCodeLoginListener() {

        @Override
        public void onRender(View v) {
            onViewClicked(v);
        }

        @Override
        public void onLogin() {
            onLoginSucceeded();
        }

        @Override
        public void loadAvatar(ImageView avatarView, int avatar_index) {
            // avatar_index is used as the login type for getAccountInfo, and that type's icon is
            // loaded into the given view.
            AccountInfo2 info = ServerApi.load(activity, ((LoginIntent2)intentData).getGameId()).getAccountInfo(avatar_index);
            info.loadIcon(activity, ((LoginIntent2)intentData).getGameId(), avatarView);
        }

        // Back takes the same path as confirming, ending in onLoginSucceeded.
        @Override
        public void onBack() {
            onLogin();
        }

        @Override
        public void onLoginWithOther() {
            // authCallback is passed along, so a success on the opened login page comes back to
            // onLoginSuccess here.
            ActivityTracker.getInstance().openLoginActivity(activity, ((LoginIntent2)intentData).getCommonData(), getLoginRequestParams(), null, null,
                    authCallback, Integer.valueOf(1));
        }

        @Override
        public void onLogin(AccountRecord account) {
            currentUser = account;
            // With an empty list there is nothing to log in with, so the full login page opens
            // instead, even though currentUser has already been set.
            if(!hasAccounts(userList)) {
                ActivityTracker.getInstance().openLoginActivity(activity, ((LoginIntent2)intentData).getCommonData(), getLoginRequestParams(), null, null,
                        authCallback, Integer.valueOf(1));
            } else if(!TextUtils.isEmpty(currentUser.token)) {
                // A saved token allows a direct token login. Accounts without a token go to
                // onAccountSelected in the else branch.
                new GuestPhotoLoginTask(activity, ((LoginIntent2)intentData).getGameId(), ((LoginIntent2)intentData).getUserType(), currentUser, true,
                        new AccountLoginTask2.LoginCallback() {

                            @Override
                            public void onSuccess(String accessToken, LoginResponse resp) {
                                //登录成功，进入游戏
                                ActivityTracker.getInstance().handleLoginResponse(activity, ((LoginIntent2)intentData).withCallback(authCallback),
                                        accessToken, resp, null, null, null);

                            }

                            @Override
                            public void onError(final TaskError error, final String message) {
                                // On any error, the stored token for this username and user type
                                // is cleared before handleLoginError decides what to do.
                                storageManager.accounts().clearToken(currentUser.username, ((LoginIntent2)intentData).getUserType());
                                ActivityTracker.getInstance().handleLoginError(activity, ((LoginIntent2)intentData).withCallback(authCallback), error, currentUser, null, null,
                                        new ActivityTracker.LoginErrorHandler() {
                                            @Override
                                            public void onUnhandled() {
                                                // Errors reach here only when handleLoginError
                                                // leaves them unhandled. They are split into logout
                                                // or account-in-deletion, account already deleted,
                                                // and everything else, which only shows the message.
                                                boolean isLogOut = TaskError.ERR_LOGOUT == error;
                                                boolean isAccountInDeletion = TaskError.ERR_ACCOUNT_IN_DELETION == error;

                                                if(isLogOut || isAccountInDeletion) {
                                                    // When auto-login is on, the expired-login notice
                                                    // ends with an ErrorIntentData result carrying an
                                                    // empty message and true, and this screen does not
                                                    // stay open.
                                                    if(isAutoLoginEnabled()) {
                                                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                ErrorIntentData data = new ErrorIntentData("", true);
                                                                data.sendResult(activity);
                                                            }

                                                        };
                                                        loadingDialog.showAlert(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again),
                                                                ResourceUtils.getString(activity, R.string.netease_mpay__i_know),
                                                                listener);
                                                    } else if(isAccountInDeletion){
                                                        loadingDialog.show(message);
                                                        //从缓存中加载列表
                                                        loadAccountList();
                                                        //重新选中同名账号
                                                        currentUser = findAccountByName(currentUser.username);
                                                        // If the name is no longer in the list, currentUser
                                                        // is null at this point, and the refresh falls back
                                                        // to the alias entry or the first entry.
                                                        refreshAccountView();
                                                    } else {
                                                        //login again
                                                        currentUser.token = null;
                                                        // onAccountSelected does not read the token. It
                                                        // either blocks the account, sends it to mobile
                                                        // login or calls launchLogin.
                                                        onAccountSelected(currentUser);
                                                    }
                                                } else if(TaskError.ERR_ACCOUNT_HAS_BEEN_DELETED == error){
                                                    loadingDialog.show(message);
                                                    // Dropping currentUser makes the refresh pick the
                                                    // alias entry or the first remaining account.
                                                    currentUser = null;
                                                    refreshAccountView();
                                                } else {
                                                    loadingDialog.show(message);
                                                }
                                            }
                                        });
                            }

                        }, null).execute();
            } else {
                onAccountSelected(currentUser);
            }

        }

    };

    private void loadAccountList(){
        // The storage filter from loginConfig is applied first. removeUnsupportedAccounts then
        // removes excluded types from the returned entries in place.
        userList = storageManager.accounts().getUserList(loginConfig.userListFilter);
        removeUnsupportedAccounts();
    }

    private void removeUnsupportedAccounts() {
        List excludes = getExcludedTypes();
        if(null != excludes && !excludes.isEmpty() && null != userList && null != userList.entries
                && userList.entries.size() != 0) {
            Iterator iter = userList.entries.iterator();
            while(iter.hasNext()) {
                AccountRecord record = (AccountRecord)iter.next();
                // Null records are removed together with excluded types. Example: with excludes
                // [2] and entries of types [1, 2, null], only the type-1 entry is kept.
                if(null != record && !excludes.contains(Integer.valueOf(record.loginType))) {
                    continue;
                }
                iter.remove();
            }
        }
    }

    private AccountRecord findAccountByName(String username) {
        // A null or empty username returns null without scanning. If names repeat, the first
        // matching entry is returned.
        if(!TextUtils.isEmpty(username) && null != userList) {
            Iterator iter = userList.entries.iterator();
            while(iter.hasNext()) {
                AccountRecord entry = (AccountRecord)iter.next();
                if(TextUtils.equals(username, entry.username)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * A non-null argument is always used. With null, an empty list leaves currentUser unchanged;
     * otherwise the alias entry is used, then the first entry.
     */
    public void setCurrentUser(AccountRecord newUser) {
        if(newUser != null) {
            currentUser = newUser;
            return;
        }

        if(!hasAccounts(userList)) {
            return;
        }

        currentUser = findAccountByName(userList.alias);
        if(currentUser == null && userList.entries.size() > 0) {
            currentUser = (AccountRecord)userList.entries.get(0);
        }

    }

    public static boolean hasAccounts(AccountConfig userlist) {
        // A null list, null entries and zero entries all give false.
        return null != userlist && null != userlist.entries && userlist.entries.size() > 0;
    }

    public void onAccountSelected(AccountRecord account) {
        // With auto-login on, choosing an account ends the screen with an error result instead of
        // logging in.
        if(isAutoLoginEnabled()) {
            ErrorIntentData error = new ErrorIntentData(ResourceUtils.getString(activity, R.string.netease_mpay__scancode_err_login_no_user));
            error.sendResult(activity);
            return;
        }

        // A type-2 record marked not valid only gets an expired-login toast, and no login is
        // attempted.
        if(account.loginType == 2 && !account.valid) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        ServerApi serverApi = ServerApi.load(activity, ((LoginIntent2)intentData).getGameId());
        boolean loginPhoneAvailable = serverApi.getAccountInfo(account.loginType).mobileEnabled;

        // The mobile login page opens only if this login type supports mobile and either the
        // config forces mobile login or AccountUtils.needsMobileVerify flags the account.
        if(loginPhoneAvailable && (loginConfig.forceMobileLogin || AccountUtils.needsMobileVerify(account))) {
            ActivityTracker.getInstance().openLoginActivity(activity, ((LoginIntent2)intentData).getCommonData(), getLoginRequestParams(),
                    ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile),
                    null, authCallback, Integer.valueOf(1));
            return;
        }

        // params is filled from the record, and its accountId is reused for the LoginIntent2. The
        // launched activity's result is forwarded to onActivityResult.
        ActivityTracker.LoginParams params = new ActivityTracker.LoginParams(account.loginType, true, false).fillFromRecord(account);

        ActivityTracker.getInstance().launchLogin(
                activity,
                new LoginIntent2(((LoginIntent2)intentData).getCommonData(), authCallback, params.accountId, false),
                params, Integer.valueOf(6), new ActivityTracker.ActivityResultListener() {

                    @Override
                    public void onActivityResult(int requestCode,
                                                 int resultCode,
                                                 Intent data,
                                                 ActivityResultData target) {
                        AbstractLoginActivity.this.onActivityResult(requestCode, resultCode, data, target);
                    }

                });

    }

    @Override
    public void handleResult(ActivityResultData result) {
        // A BackEvent ends the flow the same way as a success, an ErrorIntentData only shows a
        // toast, and any other result is ignored.
        if(result == null) {
            return;
        }

        if(result instanceof BackEvent) {
            this.onLoginSucceeded();
        } else if(result instanceof ErrorIntentData) {
            toast(((ErrorIntentData)result).message);
        }
    }

    private final AuthenticationCallback authCallback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            // The list is reread without the loginConfig filter or the excluded types. currentUser
            // becomes the entry whose login type and token match the returned user. If several
            // entries match, the last one wins; if none match, currentUser stays null.
            userList = storageManager.accounts().read();

            currentUser = null;
            //find current user.
            for(AccountRecord data : (ArrayList<AccountRecord>) userList.entries) {
                if(data.loginType == user.type) {
                    if(null != data.token && data.token.equals(user.token)) {
                        currentUser = data;
                    }
                }
            }
            // handleLogin runs even when no stored entry matched the user.
            AbstractLoginActivity.this.handleLogin(user);
        }

        // The remaining callbacks have empty bodies, so those events have no effect on this
        // screen.
        @Override
        public void onDialogFinish() {

        }

        @Override
        public void onAASLeftTime(boolean isForceAlert, long aasLeftTime) {

        }

        @Override
        public void onReachAASTimeout() {

        }

        @Override
        public void onCheckResult(boolean isTimeout, boolean checkSucceed) {

        }

        @Override
        public void onLoginFailed(int loginMethod, String message,
                                  LoginData params) {

        }

        @Override
        public void onLogout(String message, boolean isTimeout) {

        }

        @Override
        public void onGuestBindSuccess(User user) {

        }

        @Override
        public void onRealNameVerified() {

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All the fields that the listener and the account view rely on are set here, before
        // start. Storage is keyed by the game id from the intent.
        resources = activity.getResources();
        storageManager = new AccountStorage(activity, ((LoginIntent2)intentData).getGameId());
        loginConfig = storageManager.getGameStorage().getConfig();
        loadingDialog = new AlertDialogBuilder(activity);
        start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change rebuilds the content from a reloaded list, unless the action bar
        // is shown.
        refreshAccountView();
    }

    private boolean isAutoLoginEnabled() {
        // True only when the subclass's isAutoLoginDisabled returns true and the stored config
        // enables auto-login. With the base implementation it is always false.
        return isAutoLoginDisabled() && loginConfig.autoLoginEnabled;
    }

    /**
     * Whether the list holds an account for the scan-code page to offer.
     */
    public static boolean isAutoLoginEnabled(AccountConfig accounts) {
        // A non-null config with at least one entry gives true.
        return accounts != null && !accounts.entries.isEmpty();
    }
}
