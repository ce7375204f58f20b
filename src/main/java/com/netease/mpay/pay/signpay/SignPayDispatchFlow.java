/*
 * Pays a sign-pay order through one pay channel. `onSaveInstanceState` checks the stored device id
 * and login tokens, then channel availability and, for two channels, whether the required app is
 * installed. Any gap shows a failure result and stops. Otherwise it builds `PayIntentData2` and
 * either runs an Epay or Ecard task directly or launches the channel's activity with request code
 * 4. Task callbacks and `PayStep` replies from `onActivityResult` all funnel into `handleStatus`,
 * which shows the outcome through a `SignPayHandler` flow built for the order.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayChannelDispatchData;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.server.response.EpayPayResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.EcardPayTask;
import com.netease.mpay.task.pay.EpayPayTask;
import com.netease.mpay.view.content.signpay.SignResultContentView;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public class SignPayDispatchFlow extends SignPayHandler {

    public SignPayDispatchFlow(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Builds a new flow for the order id with no sign method on every call; it is used for success
     * display as well as failure.
     */
    private SignPayHandler.SignPayFlow getPayFailureHelper() {
        return getFlow((SignMethodsResp.SignMethod) null, ((PayChannelDispatchData) intentData).orderId);
    }

    /**
     * The `intentData` parameter shadows the field. The field (`this.intentData`) supplies game id
     * and user type, and the parameter supplies the order id and the data for `EpayActivity`;
     * `unblockId` receives the account's pay token.
     */
    public void payByEpay(String unblockId, final PayIntentData2 intentData) {
        new EpayPayTask(activity, ((PayChannelDispatchData) this.intentData).getGameId(),
                ((PayChannelDispatchData) this.intentData).getUserType(),
                unblockId,
                intentData.orderId, new TaskCallback() {
            public void onPayResponse(EpayPayResponse response) {
                // SDK-style responses are paid in-process, mapping failure to status 2 and success
                // to 0. Other responses open `EpayActivity` with request code 4, whose `PayStep`
                // reply arrives through `onActivityResult`.
                if (response.isSdkPay()) {
                    new EpayPayProcessor(SignPayDispatchFlow.this.activity,
                            new EpayPayProcessor.EpayPayResultListener() {
                                @Override
                                public void onFailure() {
                                    handleStatus(2);
                                }

                                @Override
                                public void onSuccess() {
                                    handleStatus(0);
                                }
                            })
                            .pay(response);
                } else {
                    ActivityLauncher.launch(SignPayDispatchFlow.this.activity, ActivityLauncher.ActivityName.EpayActivity,
                            intentData.withEpayData(response.epayData), null, 4);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the task delivers an `EpayPayResponse` on success.
                onPayResponse((EpayPayResponse) result);
            }

            @Override
            public void onFailure(TaskError error, String errorMessage) {
                // A task error maps to status 1, which `handleStatus` shows as the failure view.
                handleStatus(1);
            }
        }).execute();
    }

    @Override
    public PayChannelDispatchData parseIntent(Intent intent) {
        return new PayChannelDispatchData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Device data may be absent, leaving `udid` null, which the check below treats like an
        // empty value.
        AccountStorage accountStorage = new AccountStorage(activity, ((PayChannelDispatchData) this.intentData).getGameId());
        DeviceDataModule deviceDataModule = accountStorage.getDeviceStore().load();

        String udid = null;
        if (null != deviceDataModule) {
            udid = deviceDataModule.udid;
        }
        AccountRecord accountRecord = accountStorage.accounts().getAccount(((PayChannelDispatchData) this.intentData).getUserType());
        // Any missing piece among device id, account, pay token and access token ends the flow
        // with a login-expired failure before any pay task runs.
        if (TextUtils.isEmpty(udid) || null == accountRecord
                || TextUtils.isEmpty(accountRecord.payToken) || TextUtils.isEmpty(accountRecord.accessToken)) {
            getPayFailureHelper().showResult(new SignPayHandler.ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE)
                    .withMessage(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again)));
            return;
        }
        OrderInit.PayChannel payChannel = ((PayChannelDispatchData) this.intentData).payChannel;
        // A null or unavailable channel shows a server-error failure.
        if (null == payChannel || !payChannel.isAvailable()) {
            getPayFailureHelper().showResult(new SignPayHandler.ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE)
                    .withMessage(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server)));
            return;
        }
        String packageError = null;
        // Only channels named `weixinpay` and `tenpay` get an app check; every other channel skips
        // straight to payment.
        if ("weixinpay".equals(((PayChannelDispatchData) this.intentData).payChannel.name)
                && !AppInstallChecker.isWeixinInstalled(activity)) {
            packageError = ResourceUtils.getString(activity, R.string.netease_mpay__sign_pay_weixin_not_install);
        } else if ("tenpay".equals(((PayChannelDispatchData) this.intentData).payChannel.name)
                && !AppInstallChecker.isQQInstalled(activity)) {
            packageError = ResourceUtils.getString(activity, R.string.netease_mpay__sign_pay_qq_not_install);
        }
        if (!TextUtils.isEmpty(packageError)) {
            getPayFailureHelper().showResult(new SignPayHandler.ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE).withMessage(packageError));
            return;
        }

        // The account uid and order id go into one data object shared by all three payment
        // branches below.
        final PayIntentData2 payIntentData = new PayIntentData2(((PayChannelDispatchData) this.intentData).getCommonData(),
                accountRecord.uid,
                ((PayChannelDispatchData) this.intentData).orderId, ((PayChannelDispatchData) this.intentData).payChannel, false);

        // Routing is by channel id. `epay` always runs the task, and `ecard` runs the task only
        // when it is not a web pay. Everything else, for example `ecard` with `isWebPay()` true,
        // looks up its activity through `PayChannelUtils`.
        if (((PayChannelDispatchData) this.intentData).payChannel.id.equals("epay")) {
            payByEpay(accountRecord.payToken, payIntentData);
        } else if (((PayChannelDispatchData) this.intentData).payChannel.id.equals("ecard")
                && (!((PayChannelDispatchData) this.intentData).payChannel.isWebPay())) {
            payByEcard(accountRecord.payToken, payIntentData);
        } else {
            ActivityLauncher.ActivityName activityName = PayChannelUtils.getChannelActivity(
                    ((PayChannelDispatchData) this.intentData).payChannel.id, false);
            // When no activity matches, the channel name is only logged: no activity is launched
            // and no result view is shown.
            if (null != activityName) {
                ActivityLauncher.launch(activity, activityName, payIntentData, null, 4);
            } else {
                StringBuildHelper.appendAndLog(new StringBuilder("Unknown channel: "),
                        ((PayChannelDispatchData) this.intentData).payChannel.name);
            }
        }
    }

    /**
     * Same shadowing as `payByEpay`. A queried response maps success to 0 and processing to 1;
     * anything else maps to 2. Processing is therefore shown as the failure view. `onConfirmed`
     * opens `EcardActivity` with request code 4.
     */
    private void payByEcard(String unblockId, final PayIntentData2 intentData) {
        new EcardPayTask(activity, ((PayChannelDispatchData) this.intentData).getGameId(),
                ((PayChannelDispatchData) this.intentData).getUserType(), unblockId,
                intentData.orderId, new EcardPayTask.Callback() {

            @Override
            public void onEpayResponse(PayQueryResponse response) {
                if (response.isSuccess()) {
                    handleStatus(0);
                } else if (response.isProcessing()) {
                    handleStatus(1);
                } else {
                    handleStatus(2);
                }
            }

            @Override
            public void onConfirmed() {
                ActivityLauncher.launch(SignPayDispatchFlow.this.activity, ActivityLauncher.ActivityName.EcardActivity,
                        intentData, null, 4);
            }

            @Override
            public void onFailure(TaskCallback.TaskError error, String errorMessage) {
                handleStatus(1);
            }

        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);

        // Any reply that is not a `PayStep`, including a null one, returns to the sign-pay view
        // rather than showing a result.
        if (resultData instanceof PayStep) {
            handleStatus(((PayStep) resultData).resultCode);
        } else {
            getPayFailureHelper().showSignPay();
        }
    }

    /**
     * 0 shows the success view; 1, 2, 4 and 5 show failure; 3 and any other code return to the
     * sign-pay view.
     */
    private void handleStatus(int statusCode) {
        switch (statusCode) {
            case 0:
                getPayFailureHelper().showResult(
                        new SignPayHandler.ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_SUCCESS));
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                getPayFailureHelper().showResult(new SignPayHandler.ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE));
                break;
            case 3:
            default:
                getPayFailureHelper().showSignPay();
                break;
        }
    }
}
