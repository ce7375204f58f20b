/*
 * Lets the user pick an account linked to a mobile number and log in with it, and sends them
 * through an extra verification login when the server asks for one. onCreate loads stored account
 * data and shows MobileRelatedLoginContent. Choosing an item runs CredentialLoginTask, which
 * either submits the login response or yields a verify token. If the user accepts the tip dialog,
 * that token is kept in verifyToken and a child login is launched. When a LoginResultData comes
 * back, through the launch listener or through handleResult, checkVerifyToken confirms the token
 * before the result is passed on and then clears it.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.AccountLoginIntentData;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.CredentialLoginTask;
import com.netease.mpay.task.TokenVerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.MobileRelatedLoginContent;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.dialog.TwoButtonDialogVariant;

public class RelatedLoginVerifyActivity extends AbstractLoginActivity2 {

    /**
     * Token from CredentialLoginTask that still needs confirming. It is set only when the user
     * accepts the verify tip, and it is null or empty when nothing is pending.
     */
    private String verifyToken;
    /**
     * Loaded in onCreate and read by loadAvatar to fetch account icons, so avatars can only be
     * requested after onCreate has run.
     */
    private ServerApi verifyResponse;

    public RelatedLoginVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void openNextStep() {
        super.openNextStep();
        // Traced after the parent step runs; goBack records the same call with the same arguments.
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();

        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public RelatedLoginArgs parseIntent(Intent intent) {
        return new RelatedLoginArgs(intent);
    }

    private void showVerifyTips(String token, int typeResult) {
        final TwoButtonDialogVariant dialog = new TwoButtonDialogVariant(activity);
        // Only the positive action does anything. The negative text is null, and onNegative and
        // onClose are empty, so dismissing the dialog leaves verifyToken unset.
        dialog.showWithButtons(ResourceUtils.getString(activity, R.string.netease_mpay__related_login_need_verify_tips), ResourceUtils.getString(activity, R.string.netease_mpay__go_verify), null, new TwoButtonDialogVariant.ButtonCallback() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                // The token is stored only when the user accepts, so a dismissed dialog never
                // leads checkVerifyToken to call the server.
                verifyToken = token;
                ActivityTracker.LoginParams loginParams = new ActivityTracker.LoginParams(typeResult, true, false);
                // With typeResult 1, the child login gets the ONLY_SHOW_LOGIN_UI display mode.
                // Other values launch it without a display mode.
                if (typeResult == 1) {
                    loginParams.withObject(AccountLoginIntentData.DisplayMode.ONLY_SHOW_LOGIN_UI);
                }
                // Request code 6 marks this child login. A login result passes through
                // checkVerifyToken before onActivityResult; any other result is forwarded straight
                // away.
                ActivityTracker.getInstance().launchLogin(activity, ((RelatedLoginArgs) intentData).getChildIntentData(), loginParams, 6, new ActivityTracker.ActivityResultListener() {
                    @Override
                    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final ActivityResultData activityResultData) {
                        if (activityResultData instanceof LoginResultData) {
                            checkVerifyToken((LoginResultData) activityResultData, new Runnable() {
                                @Override
                                public void run() {
                                    RelatedLoginVerifyActivity.this.onActivityResult(requestCode, resultCode, data, activityResultData);
                                }
                            });
                        } else {
                            RelatedLoginVerifyActivity.this.onActivityResult(requestCode, resultCode, data, activityResultData);
                        }
                    }
                });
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the content is built because buildActionItem takes this game config.
        UserConfig2 config = new AccountStorage(activity, ((RelatedLoginArgs) intentData).getGameId()).getGameStorage().getConfig();
        verifyResponse = ServerApi.load(activity, ((RelatedLoginArgs) intentData).getGameId());


        RelatedLoginArgs args = (RelatedLoginArgs) intentData;
        // The second flag is the negation of response.registered, so it is true when the server
        // reports the mobile as not registered.
        new MobileRelatedLoginContent(activity, new MobileRelatedLoginContent.MobileRelatedData(args.mobile, !args.response.registered, args.extra, args.tips), contentListener, buildActionItem(config)).show();
    }

    // Checks the pending related-login token first, then continues with the result either way.
    private void checkVerifyToken(final LoginResultData result, final Runnable next) {
        // An empty or null token means nothing is pending, so next runs at once without a network
        // call.
        if (TextUtils.isEmpty(verifyToken)) {
            next.run();
            return;
        }
        new TokenVerifyTask(activity, ((RelatedLoginArgs) intentData).getGameId(), ((RelatedLoginArgs) intentData).getUserType(), verifyToken, new TaskCallback() {
            public void onVerifyResult(AlipayOrderResponse response) {
                // The success toast needs both a non-null response and a non-empty account name. A
                // null response still continues, only silently.
                if (response != null && !TextUtils.isEmpty(result.account)) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__related_login_verify_success, result.account));
                }
                // Cleared before continuing, so a later result does not verify the same token
                // again.
                verifyToken = null;
                next.run();
            }

            @Override
            public void onSuccess(Object data) {
                onVerifyResult((AlipayOrderResponse) data);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String errorMessage) {
                // A failed verification does not block the login: the token is dropped and next
                // still runs, just as on success.
                verifyToken = null;
                next.run();
            }
        }).execute();
    }

    @Override
    public void handleResult(final ActivityResultData result) {
        // A login result waits for the token check before the parent handles it; any other result
        // goes to the parent at once.
        if (result instanceof LoginResultData) {
            checkVerifyToken((LoginResultData) result, new Runnable() {
                @Override
                public void run() {
                    RelatedLoginVerifyActivity.super.handleResult(result);
                }
            });
        } else {
            super.handleResult(result);
        }
    }

    private final MobileRelatedLoginContent.MobileRelatedListener contentListener = new MobileRelatedLoginContent.MobileRelatedListener() {
        @Override
        public void onClose() {
            openNextStep();
        }

        @Override
        public void onHelp() {
            getDialog().showMessage(
                    ResourceUtils.getString(activity, R.string.netease_mpay__help),
                    ((RelatedLoginArgs) intentData).extra != null ? ((RelatedLoginArgs) intentData).extra.split("\n") : null);
        }

        @Override
        public void loadAvatar(ImageView imageView, int logoutId) {
            // logoutId selects which stored account's icon is loaded into the view.
            verifyResponse.getAccountInfo(logoutId).loadIcon(activity, ((RelatedLoginArgs) intentData).getGameId(), imageView);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onItemSelected(String accountName, int typeResult) {
            // Logs in with the mobile, the token from the args and the chosen account name. The
            // listener has three outcomes: success, error, or a verify token.
            new CredentialLoginTask(activity, ((RelatedLoginArgs) intentData).getGameId(), ((RelatedLoginArgs) intentData).getUserType(), ((RelatedLoginArgs) intentData).getLoginParams(), ((RelatedLoginArgs) intentData).mobile, ((RelatedLoginArgs) intentData).token, accountName, new CredentialLoginTask.StringResultListener() {
                @Override
                public void onSuccess(String accountName, LoginResponse loginResponse) {
                    // Direct success skips verification, and the response goes straight to
                    // submitRequest.
                    submitRequest(accountName, loginResponse);
                }

                @Override
                public void onError(TaskCallback.TaskError error, String errorMessage) {
                    handleLogoutError(error, errorMessage, ((RelatedLoginArgs) intentData).accountId);
                }

                @Override
                public void onResult(String token) {
                    // The server asked for extra verification. The returned token is held back
                    // until the user accepts the tip, and typeResult shapes the child login.
                    showVerifyTips(token, typeResult);
                }
            }).execute();
        }
    };
}
