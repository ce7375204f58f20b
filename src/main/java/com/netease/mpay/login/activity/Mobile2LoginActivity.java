/*
 * parseIntent decides which of two pages an instance is: intents whose Mobile2LoginArgs carry
 * options become the code page, and all others become the entry page. The entry page is built in
 * onSaveInstanceState and passes its input to MobileViewListener. The code page is built in
 * onCreate, and its contentCallback sends codes with CaptchaSendTask and logs in with
 * CaptchaLoginTask. Both login paths end in submitRequest, and openNextStep and goBack each report
 * traceLoginSpecTypeDone(1, 0) after the base behaviour.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.Mobile2LoginArgs;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.CaptchaLoginTask;
import com.netease.mpay.task.CaptchaSendTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.AccountIndexContent;
import com.netease.mpay.view.content.LoginContent;
import com.netease.mpay.view.content.Mobile2LoginContent;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.widget.LoginLogTracer;

/**
 * Mobile login, built on login config 14: the mobile entry page (LoginIntentData) and, opened from
 * it with the mobile check's result, the code page (Mobile2LoginArgs). The code page's content view
 * is built from the token and options in the intent, and user actions come back through
 * contentCallback.
 */
public class Mobile2LoginActivity extends AbstractLoginActivity2<LoginIntent2> {

    public Mobile2LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        Mobile2LoginArgs args = new Mobile2LoginArgs(intent);
        // Args are parsed first; if options is null, the same intent is read again as plain
        // LoginIntentData.
        return null != args.options ? args : new LoginIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The code page returns here; only the entry page builds its view in this method.
        if (intentData instanceof Mobile2LoginArgs) {
            return;
        }
        AccountStorage accountStorage = new AccountStorage(activity, getLoginIntentData().getGameId());
        UserConfig2 userConfig = accountStorage.getGameStorage().getConfig();
        // The UI config comes from account info 14 for this game, with the intent's preset mobile
        // and options applied. The casts are needed because the setters return a wider type.
        AccountIndexContent.AccountIndexData data = (AccountIndexContent.AccountIndexData) ((AccountIndexContent.AccountIndexData) new AccountIndexContent.AccountIndexData(ServerApi.load(activity, getLoginIntentData().getGameId()).getAccountInfo(14).getUiConfig())
                .setPresetMobile(getLoginIntentData().presetMobile))
                .setPresetOptions(getLoginIntentData().presetOptions);
        new LoginContent(activity, data, new MobileViewListener(this), buildActionItem(userConfig)).show();
        // Records 14 as the last login type, then starts the spec-type trace that openNextStep and
        // goBack close.
        SdkContext.getInstance().setLastLogin(14, false);

        LoginLogTracer.traceLoginSpecTypeStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry pages return here, because args() is only valid when intentData is
        // Mobile2LoginArgs.
        if (!(intentData instanceof Mobile2LoginArgs)) {
            return;
        }
        UserConfig2 userConfig = new AccountStorage(activity, args().getGameId()).getGameStorage().getConfig();
        // contentView is set before show because switchPage and resetPage in contentCallback use
        // it later.
        contentView = new Mobile2LoginContent(activity, new Mobile2LoginContent.Mobile2Data(args().token, args().options), contentCallback, buildActionItem(userConfig));
        contentView.show();
    }

    private final Mobile2LoginContent.Mobile2Listener contentCallback = new Mobile2LoginContent.Mobile2Listener() {
        @Override
        public void onClose() {
            openNextStep();
        }

        @Override
        public void onVerifyResult(final int type, final MobileSmsView.VerifyCallback callback) {
            // The send type is passed to the task. The success toast uses the vvc text for type 2
            // and the sms text for any other type.
            new CaptchaSendTask(activity, args().getGameId(), args().getUserType(), args().token, type, new CaptchaSendTask.Callback() {
                @Override
                public void onError(String msg) {
                    // On error, a result is returned through ErrorIntentHandler and then the
                    // message is toasted.
                    args().returnResult(activity, new ErrorIntentHandler());
                    toast(msg);
                }

                @Override
                public void onSuccess() {
                    toast(ResourceUtils.getString(activity, 2 == type ? R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(String msg, ApiException.LoginInfo info) {
                    // When the failure carries login info, a captcha dialog opens. Once it is
                    // ready, CaptchaLoginTask runs with a null code and info.third as ticket, and
                    // success dismisses the dialog and submits. Without info, only the message is
                    // toasted. In either case the view's callback gets onFailure at once, not
                    // after the dialog.
                    if (null != info) {
                        SmsCaptchaActivity.showSmsDialog(activity, info, new SmsCaptchaActivity.SmsDialogListener() {
                            @Override
                            public void onDialogReady(final Dialog dialog) {
                                new CaptchaLoginTask(activity, args().getGameId(), args().getUserType(), args().getLoginParams(), args().token, null, new AccountLoginTask2.LoginCallback() {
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
                                }).setTicket(info.third).execute();
                            }
                        });
                    } else {
                        toast(msg);
                    }
                    if (null != callback) {
                        callback.onFailure();
                    }
                }
            }).execute();
        }

        @Override
        public void onError(String msg) {
            toast(msg);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void switchPage(int state) {
            contentView.switchPage(state);
        }

        @Override
        public void onSmsSent(final int type, String code) {
            // An empty code is refused with a toast, and no request is made.
            if (TextUtils.isEmpty(code)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_captcha));
            } else {
                new CaptchaLoginTask(activity, args().getGameId(), args().getUserType(), args().getLoginParams(), args().token, code, new AccountLoginTask2.LoginCallback() {
                    @Override
                    public void onSuccess(final String account, final LoginResponse response) {
                        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                        submitRequest(account, response);
                    }

                    @Override
                    public void onError(TaskCallback.TaskError error, String msg) {
                        toast(msg);
                        // After the error toast, the page for this send type is reset.
                        contentView.resetPage(type);
                    }
                }).execute();
            }
        }
    };

    private Mobile2LoginContent contentView;

    @Override
    public void openNextStep() {
        super.openNextStep();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    // Accessors for the listener classes of this page
    void showToast(String text) {
        toast(text);
    }

    /**
     * Valid only on the entry page; args() is the code-page counterpart.
     */
    LoginIntentData getLoginIntentData() {
        return (LoginIntentData) intentData;
    }

    Mobile2LoginArgs args() {
        return (Mobile2LoginArgs) intentData;
    }
}
