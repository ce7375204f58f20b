/*
 * Shows the URS login page and performs the URS login for it. The constructor creates a
 * UrsLoginListener over this instance, and onCreate passes it to the view. The listener calls back
 * into the static helpers here to read intentData, show toasts and start the login. submitUrsLogin
 * runs ExtraLoginTask. On success it returns the login result through the intent data; on error
 * the base class handles it and the form may be notified.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.ExtraLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.view.content.UrsLoginView;
import com.netease.mpay.view.subview.UrsLoginFormView;

public class UrsLoginActivity extends AbstractLoginActivity2 {
    /**
     * Created once in the constructor and handed to the view in onCreate.
     */
    private UrsLoginView.UrsLoginViewListener listener;

    public UrsLoginActivity(FragmentActivity activity) {
        super(activity);
        listener = new UrsLoginListener(this);
    }

    /**
     * All seven of these static getters return the same intentData and differ only by name;
     * callers cast the result to LoginIntent2.
     */
    public static IntentData getUrsIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getResultIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getFormatIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getQueryIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getBindIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getSentIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    public static IntentData getRetryIntentData(UrsLoginActivity loginActivity) {
        return loginActivity.intentData;
    }

    /**
     * Static entry point for UrsLoginListener and DialogConfirmCallback; it only forwards to the
     * private submitUrsLogin. The form path passes a null ticket and dialog. The dialog path
     * passes a null password and failure callback.
     */
    public static void loginWithUrs(UrsLoginActivity loginActivity, String account, String relatedAccount, String password
            , String ticket, UrsLoginFormView.UrsFailureCallback failureCallback, Dialog loadingDialog) {
        loginActivity.submitUrsLogin(account, relatedAccount, password, ticket, failureCallback, loadingDialog);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final UserConfig2 userConfig = new AccountStorage(activity, ((LoginIntent2) intentData).getGameId()).getGameStorage().getConfig();
        // The input hint comes from a template filled for account type 1; the action item comes
        // from the stored user config.
        UrsLoginView viewer = new UrsLoginView(activity, AccountUtils.getStringForAccount(activity, ((LoginIntent2) intentData).getGameId()
                , R.string.netease_mpay__login_input_urs_template, 1), listener, buildActionItem(userConfig));
        viewer.show();
    }

    private void submitUrsLogin(final String account, String relatedAccount, String password, String ticket
            , final UrsLoginFormView.UrsFailureCallback failureCallback, final Dialog loadingDialog) {
        // The arguments are not in this method's parameter order: relatedAccount, password and
        // ticket come before the typed account, followed by a fixed true.
        new ExtraLoginTask(activity
                , ((LoginIntent2) intentData).getGameId()
                , ((LoginIntent2) intentData).getUserType()
                , ((LoginIntent2) intentData).getLoginParams()
                , relatedAccount
                , password
                , ticket
                , account
                , true
                , new AccountLoginTask2.LoginCallback() {
            @Override
            public void onSuccess(String account, LoginResponse loginResponse) {
                // When a dialog was passed, it is closed on success before the result is returned.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ((LoginIntent2) intentData).returnResult(activity, new LoginResultData(account, loginResponse));
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                if (loadingDialog != null) {
                    // On a retryable error the dialog stays open; on any other error it is
                    // dismissed.
                    if (!error.isRetryable()) {
                        loadingDialog.dismiss();
                    }
                }
                handleLogoutError(error, message, null);
                // The form hears of the failure only when it supplied a callback and the error
                // does not require a relogin.
                if (failureCallback != null && !error.requiresRelogin()) {
                    failureCallback.onFailure();
                }
            }
        }).execute();
    }

    /**
     * This and the show helpers below all just toast msg; they differ only by name.
     */
    public static void showFormatError(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }

    public static void showUrsError(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }

    public static void showNoPhoneBound(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }

    public static void showSmsSent(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }

    public static void showSmsError(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }

    public static void showUrsHint(UrsLoginActivity loginActivity, String msg) {
        loginActivity.toast(msg);
    }
}
