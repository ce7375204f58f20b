package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.Mobile2LoginArgs;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.CaptchaLoginTask;
import com.netease.mpay.task.CaptchaSendTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.Mobile2LoginContent;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.widget.LoginLogTracer;

/**
 * Login page for the Mobile2 flow. The content view is built from the token and options in the
 * intent, and user actions come back through contentCallback.
 */
public class Mobile2LoginActivity extends AbstractLoginActivity2<Mobile2LoginArgs> {


    public Mobile2LoginActivity(FragmentActivity activity) {
        super(activity);
    }
    @Override
    public Mobile2LoginArgs parseIntent(Intent intent) {
        return new Mobile2LoginArgs(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the stored config for this game id so that buildActionItem can decide which
        // extra actions the page offers.
        UserConfig2 userConfig = new AccountStorage(activity, intentData.getGameId()).getGameStorage().getConfig();
        // contentView is assigned only here, so any contentCallback method that touches it must
        // not run before onCreate.
        contentView = new Mobile2LoginContent(activity, new Mobile2LoginContent.Mobile2Data(intentData.token, intentData.options), contentCallback, buildActionItem(userConfig));
        contentView.show();
    }

    private final Mobile2LoginContent.Mobile2Listener contentCallback = new Mobile2LoginContent.Mobile2Listener() {
        @Override
        public void onNextStep() {
            openNextStep();
        }

        @Override
        public void onSendSms(final int type, final MobileSmsView.VerifyCallback callback) {
            // The type is passed through unchanged to both the task and the success text, so the
            // toast matches the code that was requested.
            new CaptchaSendTask(activity, intentData.getGameId(), intentData.getConfig(), intentData.token, type, new CaptchaSendTask.Callback() {
                @Override
                public void onError(String msg) {
                    // A hard error ends the whole page with an error result before the message is
                    // shown. The view callback is not told in this case.
                    intentData.finishWith(activity, new ErrorIntentHandler());
                    toast(msg);
                }

                @Override
                public void onSuccess() {
                    // Type 2 shows the vvc success text. Every other type shows the SMS success
                    // text.
                    toast(ResourceUtils.getString(activity, 2 == type ? R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(String msg, ApiException.LoginInfo info) {
                    // When the server returns login info, the dialog's ready event starts a ticket
                    // login with a null code. The dialog is dismissed only on success, so after a
                    // failure it stays open with just a toast.
                    if (null != info) {
                        SmsCaptchaActivity.showSmsDialog(activity, info, new SmsCaptchaActivity.SmsDialogListener() {
                            @Override
                            public void onDialogReady(final Dialog dialog) {
                                new CaptchaLoginTask(activity, intentData.getGameId(), intentData.getConfig(), intentData.getLoginParams(), intentData.token, null, new AccountLoginTask2.LoginCallback() {
                                    @Override
                                    public void onSuccess(String account, LoginResponse response) {
                                        dialog.dismiss();
                                        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                                        submitRequest(account, response);
                                    }

                                    @Override
                                    public void onError(TaskCallback.TaskError error, String msg) {
                                        toast(msg);
                                    }
                                }).setTicket(info.ticket).execute();
                            }
                        });
                    } else {
                        toast(msg);
                    }
                    // The view is told of the failure right away in both branches, without waiting
                    // for the dialog.
                    if (null != callback) {
                        callback.onFailure();
                    }
                }
            }).execute();
        }

        @Override
        public void onShowError(String msg) {
            toast(msg);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onStateChanged(int state) {
            contentView.setState(state);
        }

        @Override
        public void onCaptchaSubmit(final int type, String code) {
            // An empty code only shows a hint and starts no task.
            if (TextUtils.isEmpty(code)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_captcha));
            } else {
                new CaptchaLoginTask(activity, intentData.getGameId(), intentData.getConfig(), intentData.getLoginParams(), intentData.token, code, new AccountLoginTask2.LoginCallback() {
                    @Override
                    public void onSuccess(final String account, final LoginResponse response) {
                        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                        submitRequest(account, response);
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String msg) {
                        toast(msg);
                        // After a failed login, the captcha input for the same type is reset so
                        // the user can enter a new code.
                        contentView.resetCaptcha(type);
                    }
                }).execute();
            }
        }
    };

    private Mobile2LoginContent contentView;

    @Override
    public void openNextStep() {
        // Leaving the page, forward or back, logs (1, 0). A successful login logs (0, 0) instead.
        super.openNextStep();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

}
