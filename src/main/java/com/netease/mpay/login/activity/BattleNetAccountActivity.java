/*
 * Re-authenticates a game user's stored third-party account through the MobileAuth SDK and reports
 * the credentials through the credentialsCallback of CallbackIntentData. onSaveInstanceState
 * checks that BattleNetLoginActivity has initialised the SDK and loads the stored AccountRecord
 * for the user type. It then starts an auth flow bound to that record's thirdAccountId. A
 * successful auth with a matching account id saves the new token, starts a background token login
 * and passes a map of account fields to onSuccess. Every other outcome calls onFail with an error
 * code, and both paths finish the activity. checkAuthValid separately compares the current
 * MobileAuth session with an account id.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.OnAuthenticatedAccountSetListener;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.CheckAuthValidCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.CallbackIntentData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.TokenLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.SdkBaseUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.HashMap;

public class BattleNetAccountActivity extends AbstractLoginActivity2 {

    /**
     * Created per flow in startBattleNetAuth. onActivityResult gives it the first look at each
     * result.
     */
    private CallbackManager callbackManager;
    /**
     * storage and userRecord are set in onSaveInstanceState. saveToken and fetchLoginResult skip
     * their work while these are null.
     */
    private AccountStorage storage;
    private AccountRecord userRecord;

    public BattleNetAccountActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public CallbackIntentData parseIntent(Intent intent) {
        return new CallbackIntentData(intent);
    }

    public void startBattleNetAuth(final String original_account_id) {
        // Each call registers a new CallbackManager and replaces the one in the field.
        CallbackManager callbackManager = CallbackManager.Factory.create();
        this.callbackManager = callbackManager;
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount account) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onSuccess: "), account.toString());

                String authToken = account.getAuthToken();
                String accountId = account.getAccountId();
                // Rejects the account when the token or id is empty, or when the id differs from
                // the stored one. For example, stored id A signing in as B gives
                // ACCOUNT_NOT_MATCH.
                if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(accountId) || !TextUtils.equals(accountId, original_account_id)) {
                    forwardError(BattleNetAccountActivity.this, GetCredentialsErrCode.ACCOUNT_NOT_MATCH);
                    return;
                }

                forwardAccount(BattleNetAccountActivity.this, account);
            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                // Cancellation and SDK errors both map to UNKNOWN_ERR.
                forwardError(BattleNetAccountActivity.this, GetCredentialsErrCode.UNKNOWN_ERR);
            }

            @Override
            public void onError(BlzMobileAuthError error) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onError: ").append(error.getCode()).append(" "), error.getMessage());
                forwardError(BattleNetAccountActivity.this, GetCredentialsErrCode.UNKNOWN_ERR);
            }
        });

        // The flow is started on the origin activity only when the host is a PluginActivityProxy.
        // Otherwise the listener is registered but no flow begins here.
        if (activity instanceof PluginActivityProxy) {
            Activity proxyActivity = ((PluginActivityProxy) activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(proxyActivity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If init2 in BattleNetLoginActivity has not set its flag, the request fails at once with
        // NOT_INITIALIZED.
        if (!BattleNetLoginActivity.isInitialized()) {
            Logger2.log("BattleNet not initialized");
            failLogin(GetCredentialsErrCode.NOT_INITIALIZED);
            return;
        }

        storage = new AccountStorage(activity, ((CallbackIntentData) intentData).getGameId());
        // The account is looked up by user type and must have a thirdAccountId before the flow
        // starts.
        userRecord = storage.accounts().getAccount(((CallbackIntentData) intentData).getUserType());
        if (userRecord == null || TextUtils.isEmpty(userRecord.thirdAccountId)) {
            failLogin(GetCredentialsErrCode.USER_NOT_LOGIN);
            return;
        }

        startBattleNetAuth(userRecord.thirdAccountId);
    }

    public static void forwardAccount(BattleNetAccountActivity activity, BlzAccount account) {
        activity.finishLogin(account);
    }

    private void finishLogin(BlzAccount account) {
        // Order of steps: save the token, start the token login without awaiting it, hand the
        // account map to the caller, then finish the activity.
        saveToken(account);
        fetchLoginResult(account.getAuthToken(), account.getAccountId());

        HashMap<String, String> ret = new HashMap<>();
        ret.put("accountId", account.getAccountId());
        ret.put("authToken", account.getAuthToken());
        ret.put("regionId", account.getRegionId());
        ret.put("environmentType", account.getEnvironmentType().getValue());
        ret.put("version", account.getVersion());
        ret.put("accountName", account.getAccountName());
        ret.put("battleTag", account.getBattleTag());
        ret.put("bnetGuestID", account.getBnetGuestId());
        ret.put("displayName", account.getDisplayName());
        ((CallbackIntentData) intentData).credentialsCallback.onSuccess(ret);

        activity.finish();
    }

    private void saveToken(BlzAccount account) {
        // An empty token skips both the global EXT_ACCESS_TOKEN property and the stored record.
        if (TextUtils.isEmpty(account.getAuthToken())) {
            return;
        }
        Logger2.log("BattleNet update ext_access_token");
        SdkBaseUtils.setProp("EXT_ACCESS_TOKEN", account.getAuthToken());
        if (storage != null && userRecord != null) {
            userRecord.extAccessToken = account.getAuthToken();
            storage.accounts().saveAccount(userRecord, ((CallbackIntentData) intentData).getUserType(), true);
        }
    }

    private void fetchLoginResult(String authToken, String name) {
        if (userRecord == null) {
            return;
        }
        // Runs TokenLoginTask with the new token, the record's authCode and the account id as
        // login name. Both callbacks are empty, so the task's outcome does not change this screen.
        new TokenLoginTask(activity, ((CallbackIntentData) intentData).getGameId(), ((CallbackIntentData) intentData).getUserType(),
                ((CallbackIntentData) intentData).getLoginParams(), authToken, new AccountLoginTask2.LoginCallback() {

                    @Override
                    public void onSuccess(String message, LoginResponse response) {

                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String message) {

                    }

                }).setAuthCode(userRecord.authCode).setLoginName(name).execute();
    }

    public static void forwardError(BattleNetAccountActivity activity, GetCredentialsErrCode errCode) {
        activity.failLogin(errCode);
    }

    private void failLogin(GetCredentialsErrCode errCode) {
        ((CallbackIntentData) intentData).credentialsCallback.onFail(errCode);

        activity.finish();
    }

    public static void checkAuthValid(final String account_id, final CheckAuthValidCallback callback) {
        // Answers through isAuthValid(code, valid) in stages. No authenticated session gives 7; a
        // missing session account or a different id gives 5. Otherwise setAuthenticatedAccount
        // confirms asynchronously: a matching id gives 0 and true, a different id gives 5, and
        // removal or an error gives 6.
        if (!MobileAuth.getInstance().isAuthenticated()) {
            Logger2.log("BattleNet isAuthValid: not authenticate");
            callback.isAuthValid(7, false);
            return;
        }

        BlzAccount account = MobileAuth.getInstance().getAuthenticatedAccount();
        if (null == account || !TextUtils.equals(account.getAccountId(), account_id)) {
            Logger2.log("BattleNet isAuthValid: not consistent 1");
            callback.isAuthValid(5, false);
            return;
        }

        MobileAuth.getInstance().setAuthenticatedAccount(account.getAccountId(), new OnAuthenticatedAccountSetListener() {
            @Override
            public void onAuthenticatedAccountSet(BlzAccount blzAccount) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onAuthenticatedAccountSet: "), blzAccount.toString());
                if (TextUtils.equals(blzAccount.getAccountId(), account_id)) {
                    callback.isAuthValid(0, true);
                } else {
                    Logger2.log("BattleNet isAuthValid: not consistent 2");
                    callback.isAuthValid(5, false);
                }
            }

            @Override
            public void onAuthenticatedAccountRemoved() {
                Logger2.log("BattleNet onAuthenticatedAccountRemoved");
                callback.isAuthValid(6, false);
            }

            @Override
            public void onError(BlzMobileAuthError blzMobileAuthError) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onError: ").append(blzMobileAuthError.getCode()).append(" "), blzMobileAuthError.getMessage());
                callback.isAuthValid(6, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData parsedData) {
        // Results that the CallbackManager consumes stop here; the rest go to handleResult, which
        // skips the base request-code filter. This assumes startBattleNetAuth has already set
        // callbackManager.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.handleResult(parsedData);
        }
    }
}
