/*
 * Drives an account-selection login. Once an account is chosen, it runs an ExpiredLoginTask for
 * the game id and user type carried by CbgIntentData and returns the response data as a
 * LoginSuccessIntent. handleLogin is the entry point and needs currentUser to be set; otherwise it
 * returns an ErrorIntentData straight away. Task failures go to ActivityTracker's login error
 * handling first, and only its onUnhandled fallback reaches this class. There, a logout error
 * clears the user's token and shows a retry dialog: OK re-runs account selection and Cancel
 * returns a BackEvent. Each result handed back goes through CbgIntentData.returnResult.
 */
package com.netease.mpay.outauth;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.AppConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.User;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.CbgIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginSuccessIntent;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.ExpiredLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.List;

public class CbgLoginHandler extends AbstractLoginActivity {

    public CbgLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntent.Mode getLoginRequestParams() {
        return LoginIntent.Mode.GET_USER_TICKET_OTHER_LOGIN;
    }

    @Override
    public String getLoginTitle() {
        return ResourceUtils.getString(activity, R.string.netease_mpay__choose_cbg_login_account);
    }

    /**
     * Closing reports an ErrorIntentHandler and no ticket. A ticket is only delivered from the success path
     * of startCbgAuth.
     */
    @Override
    public void onLoginSucceeded() {
        ((CbgIntentData) intentData).returnResult(activity, new ErrorIntentHandler());
    }

    @Override
    public List getExcludedTypes() {
        return AppConfig.forcePlatforms;
    }

    @Override
    public CbgIntentData parseIntent(Intent intent) {
        return new CbgIntentData(intent);
    }

    /**
     * Hands the failure to ActivityTracker together with the child intent data, the current user
     * and the fixed value 6. The anonymous handler's onUnhandled supplies the local fallback
     * behaviour.
     */
    private void onAuthError(TaskCallback.TaskError taskError, final String message) {
        ActivityTracker.getInstance().handleLoginError(activity, ((CbgIntentData) this.intentData).getChildIntentData(), taskError, this.currentUser, null, Integer.valueOf(6), new ActivityTracker.LoginErrorHandler() {
            @Override
            public void onUnhandled() {
                // A logout error means the stored token is no longer usable, so it is cleared
                // before the dialog offers a retry. Any other error only shows its message in the
                // loading dialog.
                if (TaskCallback.TaskError.ERR_LOGOUT == taskError) {
                    CbgLoginHandler.this.currentUser.token = null;
                    CbgLoginHandler.this.showErrorDialog(message);
                } else {
                    CbgLoginHandler.this.loadingDialog.show(message);
                }
            }
        });
    }

    /**
     * The OK button hands currentUser back to onAccountSelected, so the same account goes through
     * the login flow again. The Cancel button ends the flow with a BackEvent.
     */
    public void showErrorDialog(String message) {
        this.loadingDialog.show(message, ResourceUtils.getString(this.activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CbgLoginHandler.this.onAccountSelected(CbgLoginHandler.this.currentUser);
            }
        }, ResourceUtils.getString(this.activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((CbgIntentData) CbgLoginHandler.this.intentData).returnResult(CbgLoginHandler.this.activity, new BackEvent());
            }
        }, false);
    }

    private void startCbgAuth(AccountRecord accountRecord) {
        new ExpiredLoginTask(this.activity, ((CbgIntentData) this.intentData).getGameId(), ((CbgIntentData) this.intentData).getUserType(), accountRecord, new TaskCallback<AlipayOrderResponse>() {
            @Override
            public void onSuccess(AlipayOrderResponse alipayOrderResponse) {
                // The response data is logged and then passed unchanged as the ticket inside the
                // LoginSuccessIntent.
                StringBuildHelper.appendAndLog(new StringBuilder("CBGLoginActivity onSuccess: "), alipayOrderResponse.data);
                ((CbgIntentData) CbgLoginHandler.this.intentData).returnResult(CbgLoginHandler.this.activity, new LoginSuccessIntent(alipayOrderResponse.data));
            }

            @Override
            public void onFailure(TaskCallback.TaskError taskError, String message) {
                CbgLoginHandler.this.onAuthError(taskError, message);
            }
        }).prepare().execute();
    }

    @Override
    public void handleLogin(User user) {
        // Without a current user there is no account to authorise. The flow therefore returns an
        // error carrying the no-user message instead of starting the task.
        if (this.currentUser == null) {
            ((CbgIntentData) this.intentData).returnResult(this.activity, new ErrorIntentData(ResourceUtils.getString(this.activity, R.string.netease_mpay__err_auth_login_no_user)));
            return;
        }
        setCurrentUser(this.currentUser);
        startCbgAuth(this.currentUser);
    }
}
