package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.PaySuccessData;
import com.netease.mpay.intent.ScanCodePayData;
import com.netease.mpay.intent.ScanCodeResultData;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.ViewUtils;

/**
 * Runs a scan-code payment. Setup happens in onSaveInstanceState, and the payment starts on the
 * first window focus.
 */
public class ScanCodePayFlow extends ActivityDelegate {
    private ScanCodePayHelper payHelper;
    private Resources resources;
    private boolean payStarted;

    public ScanCodePayFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ScanCodePayData parseIntent(Intent intent) {
        return new ScanCodePayData(intent);
    }

    private void loadPayResponse() {
        ScanCodeInfo response = null;
        if (((ScanCodePayData) intentData).target instanceof ScanCodePayData.OrderTarget) {
            ScanCodePayData.OrderTarget data = ((ScanCodePayData.OrderTarget) ((ScanCodePayData) intentData).target);
            response = data.info;
        }
    }

    private void showError(String errMsg) {
        new ErrorIntentData(errMsg).sendResult(activity);
    }

    private void checkAndPay() {
        AccountStorage storage = new AccountStorage(activity, ((ScanCodePayData) intentData).getGameId());
        DeviceDataModule device = storage.getDeviceStore().load();
        AccountRecord payAccount = storage.accounts().getAccount(((ScanCodePayData) intentData).target.getUid());
        // A missing stored account for the order's uid, or one without a token, counts as not
        // logged in.
        if (payAccount == null || TextUtils.isEmpty(payAccount.token)) { // 未登录
            // 游客账号
            if (((ScanCodePayData) intentData).target instanceof ScanCodePayData.OrderTarget
                    && ((ScanCodePayData.OrderTarget) ((ScanCodePayData) intentData).target).info.account.type == 2
                    && storage.accounts().listByType(2).size() > 0) {
                // An order whose account is type 2, while type-2 accounts are stored locally, is
                // refused with the guest message and the flow finishes.
                new AlertDialogBuilder(activity).showAlert(
                        resources.getString(R.string.netease_mpay__scancode_err_no_pay_guest),
                        resources.getString(R.string.netease_mpay__ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishFlow(true);
                            }
                        }
                );
                return;
            }

            // Otherwise the user is offered a login. On success, checkAndPay runs again from the
            // top and re-reads storage.
            new AlertDialogBuilder(activity).show(resources.getString(R.string.netease_mpay__scancode_pay_no_account),
                    resources.getString(R.string.netease_mpay__ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            ActivityTracker.getInstance().openLoginActivity(activity, ((ScanCodePayData) intentData).getCommonData(), LoginIntent.Mode.SCAN_CODE_OTHER_LOGIN, null, null, new AuthenticationCallback() {

                                // Only onLoginSuccess acts; the other callbacks do nothing here.
                                @Override
                                public void onAASLeftTime(boolean isProfessional, long left) {

                                }

                                @Override
                                public void onReachAASTimeout() {

                                }

                                @Override
                                public void onLoginSuccess(User user) {
                                    checkAndPay();
                                }

                                @Override
                                public void onLoginFailed(int type, String detail, LoginData loginData) {

                                }

                                @Override
                                public void onGuestBindSuccess(User user) {

                                }
                                @Override
                                public void onCheckResult(boolean mobileVerified, boolean tokenAvailable) {

                                }

                                @Override
                                public void onDialogFinish() {

                                }

                                @Override
                                public void onRealNameVerified() {

                                }

                                @Override
                                public void onLogout(String account, boolean automaticallyLogout) {

                                }

                            }, 2);

                        }
                    },
                    resources.getString(R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishFlow(true);
                        }
                    }, false
            );
            return;
        }

        if (((ScanCodePayData) intentData).target instanceof ScanCodePayData.OrderTarget) {
            ScanCodePayData.OrderTarget data = ((ScanCodePayData.OrderTarget) ((ScanCodePayData) intentData).target);

            // This relies on the device store returning a record, because deviceId is read without
            // a null check.
            payHelper.pay(data.info.orderInfo, device.deviceId, payAccount, null, new PayResultCallback(data.info));
        } else if (((ScanCodePayData) intentData).target instanceof ScanCodePayData.ResultTarget) {
            // A ResultTarget starts no payment; only the scan result is sent.
            new ScanCodeResultData().sendResult(activity);
        }
    }

    private void retryCheckAndPay() {
        new ErrorIntentHandler().sendResult(activity);
        loadPayResponse();
    }

    private void finishFlow(boolean success) {
        // A BackEvent is always sent, whatever the outcome.
        new BackEvent().sendResult(activity);
        if (success) {
            loadPayResponse();
        }
    }

    private void showLoadingView() {
        activity.setContentView(R.layout.netease_mpay__loading);
        final View loadingIcon = activity.findViewById(R.id.netease_mpay__loading_background);
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__loading_rotate));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ViewUtils.prepareWindow(activity);
        showLoadingView();
        // resources is set only here, and checkAndPay and PayResultCallback read it, so this must
        // run before the first focus change.
        resources = activity.getResources();

        // A missing or invalid target ends the flow with the "no user" error before the pay helper
        // is built.
        if (((ScanCodePayData) intentData).target == null || !((ScanCodePayData) intentData).target.isValid()) {
            showError(resources.getString(R.string.netease_mpay__scancode_err_pay_no_user));
            return;
        }

        payStarted = false;

        payHelper = new ScanCodePayHelper(activity, ((ScanCodePayData) intentData).getPayParams(), ((ScanCodePayData) intentData).getGameId(), ((ScanCodePayData) intentData).getConfig());
        View actionBarView = getActionBarView();
        if (actionBarView != null) {
            actionBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // payStarted makes checkAndPay run once, on the first focus gain, not on every refocus.
        if (!payStarted && hasFocus) {
            payStarted = true;
            checkAndPay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData previousResultData) {
        super.onActivityResult(requestCode, resultCode, data, previousResultData);
        // For request code 2, any previous result other than LoginResultData triggers a retry.
        if (requestCode == 2) {
            if (!(previousResultData instanceof LoginResultData)) {
                retryCheckAndPay();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The loading layout is set again after a configuration change.
        showLoadingView();
    }

    public class PayResultCallback implements PaymentCallback {
        private final ScanCodeInfo response;

        public PayResultCallback(ScanCodeInfo response) {
            this.response = response;
        }
        @Override
        public void onFinish(int code, final PaymentResult result, final PayData data) {
            // 0 is success, 1 shows the failure message, 4 finishes as a success, and any other
            // code finishes as not successful.
            if (code == 0) {
                new PaySuccessData().sendResult(activity);
            } else if (code == 1) {
                showError(resources.getString(R.string.netease_mpay__scancode_pay_failure));
            } else if (code == 4) {
                finishFlow(true);
            } else {
                finishFlow(false);
            }
        }
    }
}
