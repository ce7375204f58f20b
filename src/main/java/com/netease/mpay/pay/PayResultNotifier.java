/*
 * Sends a payment outcome back through the activity as a PayStep. The helper methods pair a fixed
 * result code with a PaymentResult: 0 success, 1 channel error, 2 unknown channel, 3 logout, 4
 * cancel. dispatchResult picks the channel and callback according to the type of intent data the
 * notifier was built with. It sends the PayStep to the activity, and only after that calls the
 * PaymentCallback carried by PayIntentData3. For PayIntentData2 it also reports selected
 * third-party channel outcomes to AnalyticsTracker before sending.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.AnalyticsTracker;

public class PayResultNotifier {
    private Activity activity;
    private IntentData intentData;

    public PayResultNotifier(Activity activity, IntentData intentData) {
        this.activity = activity;
        this.intentData = intentData;
    }

    public void notifyCancel(PayStep.NextStep nextStep) {
        notifyResult(nextStep, 4, PaymentResult.USER_CANCEL, null);
    }

    public void notifySuccess(PayStep.NextStep nextStep) {
        notifyResult(nextStep, 0, PaymentResult.SUCCESS, null);
    }

    public void notifyUnknownChannel(PayStep.NextStep nextStep) {
        notifyResult(nextStep, 2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
    }

    public void notifyChannelError(PayStep.NextStep nextStep, String message) {
        notifyResult(nextStep, 1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    /**
     * Unlike notifyChannelError, this sets pollSucceeded to true in the PayStep.
     */
    public void notifyChannelErrorSilent(PayStep.NextStep nextStep, String message) {
        dispatchResult(nextStep, 1, PaymentResult.PAY_CHANNEL_ERROR, message, false, true, null);
    }

    public void notifyLogout(PayStep.NextStep nextStep, String message) {
        notifyResult(nextStep, 3, PaymentResult.USER_LOGOUT, message);
    }

    public void notifyResult(PayStep.NextStep nextStep, int resultCode, PaymentResult paymentResult, String message) {
        dispatchResult(nextStep, resultCode, paymentResult, message, false, false, null);
    }

    public void notifyResultWithData(PayStep.NextStep nextStep, int resultCode, PaymentResult paymentResult, String message, PaymentCallback.PayData payData) {
        dispatchResult(nextStep, resultCode, paymentResult, message, false, false, payData);
    }

    public void dispatchResult(PayStep.NextStep nextStep, int resultCode, PaymentResult paymentResult, String message, boolean channelFailed, boolean pollSucceeded, PaymentCallback.PayData payData) {
        OrderInit.PayChannel payChannel;
        PaymentCallback paymentCallback;
        // PayIntentData2 supplies the full channel, which is also reported to analytics whenever a
        // result is given.
        if (this.intentData instanceof PayIntentData2) {
            payChannel = ((PayIntentData2) this.intentData).channel;
            if (paymentResult != null) {
                reportChannelResult(payChannel, paymentResult);
            }
            paymentCallback = null;
        } else if (this.intentData instanceof PayIntentData3) {
            payChannel = null;
            paymentCallback = ((PayIntentData3) this.intentData).paymentCallback;
        } else if (!(this.intentData instanceof PayIntentData)) {
            payChannel = null;
            paymentCallback = null;
        } else {
            // Plain PayIntentData carries only a channel id, so a bare PayChannel is built around
            // it.
            payChannel = new OrderInit.PayChannel();
            payChannel.id = ((PayIntentData) this.intentData).payChannel;
            paymentCallback = null;
        }
        // The PayStep is sent even when paymentResult is null. The callback runs afterwards, so
        // the activity result is issued first.
        new PayStep(nextStep, resultCode, paymentResult, message, payChannel, channelFailed, pollSucceeded, payData).sendResult(this.activity);
        if (paymentCallback != null) {
            paymentCallback.onFinish(resultCode, paymentResult, payData);
        }
    }

    /**
     * Only bankcard, huabei, tenpay and weixinpay are reported; an empty or null id, or any other
     * channel, reports nothing. A success is reported as success and PAY_CHANNEL_UNKNOWN as
     * unknown. Every other result is reported as fail, with the result's code and message.
     */
    private void reportChannelResult(OrderInit.PayChannel payChannel, PaymentResult paymentResult) {
        String channelId = payChannel.id;
        if (!TextUtils.isEmpty(channelId)) {
            switch (channelId) {
                case "bankcard":
                case "huabei":
                case "tenpay":
                case "weixinpay":
                    if (paymentResult.isSuccess()) {
                        AnalyticsTracker.reportThirdAppResult(this.activity, channelId, "success");
                        return;
                    } else if (PaymentResult.PAY_CHANNEL_UNKNOWN == paymentResult) {
                        AnalyticsTracker.reportThirdApp(this.activity, channelId, "unknown", Integer.valueOf(paymentResult.getCode()), paymentResult.getMessage());
                        return;
                    } else {
                        AnalyticsTracker.reportThirdApp(this.activity, channelId, "fail", Integer.valueOf(paymentResult.getCode()), paymentResult.getMessage());
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
