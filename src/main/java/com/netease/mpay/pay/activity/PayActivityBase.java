/*
 * Base class for the pay screens. It loads the current account on creation, ties the title buttons
 * and the back key to the two abstract finish steps, and routes a chosen pay channel to its flow.
 * payWithChannel checks that the channel is available and its app installed. It then opens the
 * deposit amount screen for one-step pay, or dispatches to the Epay, ecard, bridge or generic
 * channel path. Each server task reports to a callback class whose errors go through
 * handleTaskError. Retries come back in through the static call helpers, because the submit
 * methods are private.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.DepositIntentData;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.MPayOrderResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.PassVerifyHelper;
import com.netease.mpay.task.SecurityStateTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ChannelOrderTask;
import com.netease.mpay.task.pay.EcardPayTask;
import com.netease.mpay.task.pay.EpayOrderTask;
import com.netease.mpay.task.pay.MPayBridgeOrderTask;
import com.netease.mpay.task.pay.PayQueryTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;

import org.json.JSONObject;

public abstract class PayActivityBase extends ActivityDelegate {
    /**
     * Created in onCreate from the intent data. The bridge order flow reports through it.
     */
    protected PayResultNotifier payManager;
    /**
     * Looked up by the intent's uid in onCreate. Its token goes with each order and query task
     * here, and is replaced after a successful pass verification.
     */
    protected AccountRecord accountInfo;
    /**
     * Records whether the title back button is shown, which decides where interceptBack sends the
     * user.
     */
    private boolean titleBackVisible;

    /**
     * handleTaskErrorWithRetry picks one method by error kind. Retry runs for ERR_RETRY or after a
     * successful pass verification. Cancel runs when the user declines the retry dialog or cancels
     * verification. Logout runs for ERR_LOGOUT, and failure for any other error.
     */
    public interface RetryCallback {
        void onFailure();

        void onRetry();

        void onCancel();

        void onLogout();
    }

    /**
     * onPayError reports a problem before a payment starts, with a message that may be null.
     * onPayResult reports a final outcome. Callers here use code 0 success, 1 channel error, 2
     * unknown, 3 logout and 4 user cancel.
     */
    public interface PayCallback {

        void onPayError(String msg);

        void onPayResult(int mpayResult, PaymentResult result, String msg);
    }

    /**
     * ChannelOrderCallback uses onChannelResult to return a retryable processing message together
     * with the channel.
     */
    public interface ChannelPayCallback extends PayCallback {

        void onChannelResult(String msg, OrderInit.PayChannel payChannel);
    }

    public PayActivityBase(FragmentActivity activity) {
        super(activity);
        SdkFeatureChecker.applyLoginTheme(activity);
    }

    /**
     * These public static helpers let the callback classes in this package reach the private
     * submit methods, for example to repeat a request on retry.
     */
    public static void callStartChannelPay(PayActivityBase base, PayIntentData2 payIntentData2, String orderToken,
                                           PayCallback payCallback) {
        base.startChannelPay(payIntentData2, orderToken, payCallback);
    }

    public static void callSubmitEpayOrder(PayActivityBase base, PayIntentData2 payIntentData2, String orderToken,
                                           PayCallback payCallback) {
        base.submitEpayOrder(payIntentData2, orderToken, payCallback);
    }

    public static void callSubmitEcardPay(PayActivityBase base, PayIntentData2 payIntentData2, String orderToken,
                                          PayCallback payCallback) {
        base.submitEcardPay(payIntentData2, orderToken, payCallback);
    }

    public static void callQueryOrderStatus(PayActivityBase base, String orderId, PayCallback payCallback) {
        base.queryOrderStatus(orderId, payCallback);
    }

    public static void callSubmitChannelOrder(PayActivityBase base, String orderId, OrderInit.PayChannel payChannel,
                                              ChannelPayCallback channelPayCallback) {
        base.submitChannelOrder(orderId, payChannel, channelPayCallback);
    }

    // finish activity and go on to the order result step
    public abstract void finishToOrderResult();

    // finish activity and go back to the game
    public abstract void finishToGame();

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        // intentData is cast to PayIntentBase here and throughout, so every subclass must supply
        // intent data of that type.
        AccountStorage accountStorage = new AccountStorage(activity, ((PayIntentBase) intentData).getGameId());
        payManager = new PayResultNotifier(activity, intentData);
        accountInfo = accountStorage.accounts().getAccount(((PayIntentBase) intentData).uid);
    }

    public void setCloseButtonVisible(boolean visible) {
        // Close always leads back to the game.
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_close), visible, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishToGame();
            }
        }.create());
    }

    @Override
    public final boolean interceptBack() {
        // Back is always consumed. With the title back button shown it goes to the order result
        // step, otherwise to the game.
        if (titleBackVisible) {
            finishToOrderResult();
        } else {
            finishToGame();
        }
        return true;
    }

    public void setBackButtonVisible(boolean visible) {
        // The flag is stored even when the view is missing, so interceptBack follows the requested
        // choice either way.
        this.titleBackVisible = visible;
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_back), visible, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishToOrderResult();
            }
        }.create());
    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setTitle2(String title) {
        TextView titleLabel = (TextView) this.activity.findViewById(R.id.netease_mpay__title_text);
        if (titleLabel != null) {
            titleLabel.setText(title);
            titleLabel.setTypeface(ResourceUtils.getTypeface());
        }
    }


    private void startChannelPay(final PayIntentData2 channelData, final String orderToken,
                                 final PayCallback payCallback) {
        // The channel id, and whether the flow came from the result page, choose the screen. null
        // means the channel has no screen, and the caller gets onPayError with no message.
        ActivityLauncher.ActivityName channelActivity = PayChannelUtils.getChannelActivity(channelData.channel.id, ((PayIntentBase) PayActivityBase.this.intentData).fromResult);
        if (null != channelActivity) {
            // Copies the current intent, targets the channel screen with the channel data and
            // carries the order id from channelData.
            PayIntentData payIntent = new PayIntentData((PayIntentBase) PayActivityBase.this.intentData)
                    .withTarget(channelActivity, channelData).setOrderId(channelData.orderId);

            // From the result page only the channel key is passed on. Otherwise the order token,
            // display name, key and cashier type go to the channel screen.
            if (((PayIntentBase) PayActivityBase.this.intentData).fromResult) {
                payIntent.withChannelKey(channelData.channel.id);
            } else {
                payIntent.withPayParams(orderToken, channelData.channel.name, channelData.channel.id
                        , channelData.channel.getCashierType());
            }

            // Launches the result screen chosen by the intent's resultPage flag, with the channel
            // screen carried as the intent's target.
            openPayResult(payIntent);

            // Only these four channel ids record the third-party analytics event here. Other
            // channels launch without it.
            switch (channelData.channel.id) {
                case "bankcard":
                case "huabei":
                case "tenpay":
                case "weixinpay":
                    AnalyticsTracker.reportThirdAppFinish(activity, channelData.channel.id);
                    break;
            }

        } else {
            payCallback.onPayError(null);
        }
    }


    /**
     * A null view is ignored. Hiding a button leaves its previous click listener in place.
     */
    private void bindTitleButton(View view, boolean visible, View.OnClickListener onClickListener) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(onClickListener);
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true after reporting onPayError with an install prompt and an analytics event when
     * the channel needs an app that is missing. The caller must stop in that case.
     */
    private boolean checkChannelInstalled(OrderInit.PayChannel payChannel,
                                          PayCallback payCallback) {
        // 检查微信是否安装，安装或使用MPayBridge时放行，否则提示用户安装微信
        if ("weixinpay".equals(payChannel.id) && !AppInstallChecker.isWeixinInstalled(this.activity)
                && !MPayBridge.getInstance().isWeixinAvailable()) {
            payCallback.onPayError(ResourceUtils.getString(this.activity, R.string.netease_mpay__weixinpay_weixin_not_install));
            AnalyticsTracker.getInstance().reportAppNotInstalled(this.activity, "weixinpay");
            return true;
        }

        // 检查qq是否安装，安装时放行，否则提示用户安装qq
        if ("tenpay".equals(payChannel.id) && !AppInstallChecker.isQQInstalled(this.activity)) {
            payCallback.onPayError(ResourceUtils.getString(this.activity, R.string.netease_mpay__weixinpay_qq_not_install));
            AnalyticsTracker.getInstance().reportAppNotInstalled(this.activity, "tenpay");
            return true;
        }
        return false;
    }

    public void openDepositAmount(DepositIntentData depositIntent) {
        ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityName.SelectDepositAmountActivity, depositIntent, null, 1);
    }

    /**
     * Request code 2 is used for the result screen and 1 for the deposit amount screen. The result
     * screen class comes from PayContext unless the intent asks for the standard result page.
     */
    public void openPayResult(PayIntentData payIntentData) {
        ActivityLauncher.launch(this.activity, payIntentData.resultPage ? ActivityLauncher.ActivityName.PayResultActivity : PayContext.getPayResultActivity(), payIntentData, null, 2);
    }

    /**
     * The task sends the order id from the intent data. orderToken stays in OrderSubmitCallback
     * for a later fallback to startChannelPay or a retry.
     */
    private void submitEpayOrder(PayIntentData2 payIntentData2, String orderToken, PayCallback payCallback) {
        new EpayOrderTask(this.activity, ((PayIntentBase) this.intentData).getGameId(), ((PayIntentBase) this.intentData).getUserType(),
                this.accountInfo.token, payIntentData2.orderId,
                new OrderSubmitCallback(
                        this, payCallback, payIntentData2, orderToken)
        ).withChannel(payIntentData2.channel).execute();
    }

    /**
     * Query results go to QueryOrderCallback, which completes the payment through
     * EpayPayProcessor.passwdFreePay.
     */
    private void queryOrderStatus(String orderId, PayCallback payCallback) {
        new PayQueryTask(this.activity, ((PayIntentBase) this.intentData).getGameId(), ((PayIntentBase) this.intentData).getUserType(),
                this.accountInfo.token, orderId, new QueryOrderCallback(
                this, payCallback, orderId)).execute();
    }

    /**
     * As in submitEpayOrder, the order id comes from the intent data and the token is kept in the
     * callback.
     */
    private void submitEcardPay(PayIntentData2 payIntentData2, String orderToken, PayCallback payCallback) {
        new EcardPayTask(this.activity, ((PayIntentBase) this.intentData).getGameId(), ((PayIntentBase) this.intentData).getUserType(),
                this.accountInfo.token, payIntentData2.orderId,
                new EpayOrderCallback(this, payCallback, payIntentData2, orderToken)).execute();
    }

    /**
     * A retry repeats the same channel order request.
     */
    private void submitChannelOrder(String orderId, OrderInit.PayChannel payChannel, ChannelPayCallback channelPayCallback) {
        // Only the channel id is sent, but the whole channel object stays in the callback so that
        // onChannelResult and retries can use it.
        new ChannelOrderTask(this.activity, ((PayIntentBase) this.intentData).getGameId(), ((PayIntentBase) this.intentData).getUserType(),
                this.accountInfo.token, orderId, payChannel.id, new ChannelOrderCallback(this, channelPayCallback, payChannel, orderId)).execute();
    }

    /**
     * ERR_RETRY always gets the retry dialog here.
     */
    public void handleTaskError(TaskCallback.TaskError taskError, String message, final RetryCallback retryCallback) {
        handleTaskErrorWithRetry(taskError, message, true, retryCallback);
    }

    /**
     * A null callback drops the error and no result is reported. showRetryDialog only matters for
     * ERR_RETRY. When true, the user gets a retry/cancel dialog. When false, the request retries at
     * once with no prompt and no limit on attempts.
     */
    public void handleTaskErrorWithRetry(TaskCallback.TaskError taskError, String message, boolean showRetryDialog, final RetryCallback retryCallback) {
        if (retryCallback == null) {
            return;
        }
        if (TaskCallback.TaskError.ERR_RETRY == taskError) {
            if (showRetryDialog) {
                // The dialog shows the task's own error message. Retry and cancel each map to one
                // callback method.
                getDialog().show(message, ResourceUtils.getString(this.activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        retryCallback.onRetry();
                    }
                }, ResourceUtils.getString(this.activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        retryCallback.onCancel();
                    }
                }, false);
                return;
            } else {
                // onRetry is called directly inside this call, with no delay.
                retryCallback.onRetry();
                return;
            }
        } else if (TaskCallback.TaskError.ERR_LOGOUT == taskError) {
            retryCallback.onLogout();
            return;
        } else if (TaskCallback.TaskError.ERR_PASS_VERIFY == taskError) {
            // Verification reuses the account's username, login type and token. On success the new
            // token replaces the stored one before retry, so a retried request that reads
            // accountInfo.token sends the fresh token.
            PassVerifyHelper.verify(this.activity, ((PayIntentBase) this.intentData).getGameId(), ((PayIntentBase) this.intentData).getUserType(), this.accountInfo.username, this.accountInfo.loginType, this.accountInfo.token, new PassVerifyHelper.VerifyCallback() {

                @Override
                public void onCancel() {
                    retryCallback.onCancel();
                }

                @Override
                public void onSuccess(String newSessionToken) {
                    PayActivityBase.this.accountInfo.token = newSessionToken;
                    retryCallback.onRetry();
                }
            });
            return;
        } else {
            retryCallback.onFailure();
            return;
        }
    }

    public void payWithChannel(final String orderId, final String orderToken, final OrderInit.PayChannel payChannel,
                                  final boolean isFromDepositAmount, final PayCallback payCallback) {
        // Checks run in order: availability first, then the required app. Each failure reports
        // onPayError and stops here.
        if (!payChannel.isAvailable()) {
            payCallback.onPayError(payChannel.errorMsg);
            return;
        }

        if (checkChannelInstalled(payChannel, payCallback)) {
            return;
        }

        // One-step pay opens the amount screen only when the call comes neither from the result
        // page nor back from the amount screen. Without the isFromDepositAmount test, a call
        // coming from that screen would open it again.
        if (!((PayIntentBase) intentData).fromResult && payChannel.isOneStepPay() && !isFromDepositAmount) {
            // 一键支付需要打开输入金额框的情况
            final DepositIntentData depositIntent = new DepositIntentData(((PayIntentBase) intentData).getCommonData(),
                    accountInfo.uid,
                    1, orderId, payChannel.getPrice(), null);

            // 进入金额框做二次验证校验
            if (7 == accountInfo.verifyType) {
                // The security state check runs first only when verifyType is 7. The amount screen
                // opens once it verifies, and a logout is reported as code 3.
                new SecurityStateTask(activity, ((PayIntentBase) intentData).getConfig(), ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserType(), new SecurityStateTask.SecurityStateListener() {
                    @Override
                    public void onVerified() {
                        openDepositAmount(depositIntent);
                    }

                    @Override
                    public void onLogout() {
                        payCallback.onPayResult(3, PaymentResult.USER_LOGOUT, null);
                    }
                }, accountInfo, 3).execute();
            } else {
                openDepositAmount(depositIntent);
            }

        } else {
            // The intent is marked for deposit when the current intent data is a
            // DepositIntentData.
            final PayIntentData2 payIntentData2 = new PayIntentData2(((PayIntentBase) intentData).getCommonData(),
                    accountInfo.uid, orderId,
                    payChannel, ((PayIntentBase) intentData).fromResult).forDeposit(intentData instanceof DepositIntentData);

            // Dispatch by channel id. epay submits an Epay order, ecard without one-step pay
            // submits an ecard payment, and tiktokpay_v2 goes through the bridge. Everything else,
            // including one-step ecard reached from the result page or the amount screen, opens
            // the channel screen.
            if (payChannel.id.equals("epay")) {
                submitEpayOrder(payIntentData2, orderToken, payCallback);
            } else if (payChannel.id.equals("ecard") && !payChannel.isOneStepPay()) {
                submitEcardPay(payIntentData2, orderToken, payCallback);
            } else if (payChannel.id.equals("tiktokpay_v2")) {
                // The bridge path reports through payManager, not payCallback, so the caller's
                // callback gets no result from it.
                submitMPayBridgeOrder(orderId);
            } else {
                startChannelPay(payIntentData2, orderToken, payCallback);
            }
        }
    }


    public void submitMPayBridgeOrder(String orderId) {
        // Unlike the other submit paths, errors here skip handleTaskError. A task error goes
        // straight to a channel error with the order result as next step.
        new MPayBridgeOrderTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserType(),
                accountInfo.token, orderId, new TaskCallback<MPayOrderResponse>() {
            @Override
            public void onSuccess(MPayOrderResponse response) {
                // An exception while handing the order to the bridge is logged and reported as an
                // unknown-error channel error, with the game as next step rather than the order
                // result.
                try {
                    MPayBridge.getInstance().sendOrder(activity, response.orderInfo, new BridgeCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            payManager.notifySuccess(PayStep.NextStep.ORDER_RESULT);
                        }

                        @Override
                        public void onFailed(int errorCode, String message, JSONObject data) {
                            payManager.notifyChannelError(PayStep.NextStep.ORDER_RESULT, message);
                        }
                    });
                } catch (Exception e) {
                    Logger2.logError(e);
                    payManager.notifyChannelError(PayStep.NextStep.GAME, ResourceUtils.getString(activity, R.string.netease_mpay__unknown_error));
                }
            }

            @Override
            public void onError(TaskError err, String msg) {
                payManager.notifyChannelError(PayStep.NextStep.ORDER_RESULT, msg);
            }
        }).execute();
    }

    public void submitOrderForChannel(String orderId, OrderInit.PayChannel payChannel,
                                      ChannelPayCallback channelPayCallback) {
        // For epay only the order status is queried, and the result goes through
        // QueryOrderCallback. Any other channel id submits a channel order.
        if ("epay".equals(payChannel.id)) {
            queryOrderStatus(orderId, channelPayCallback);
        } else {
            submitChannelOrder(orderId, payChannel, channelPayCallback);
        }
    }

}
