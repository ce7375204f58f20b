/*
 * Receives the server response to an Epay order submission. A successful response is paid through
 * EpayPayProcessor, whose outcome comes back through EpayResultListener. A failed one falls back
 * to the generic channel pay screen, with the server's error message attached to the intent. Task
 * errors go to handleTaskError with an OrderRetryCallback that repeats the submission.
 */
package com.netease.mpay.pay.activity;

import android.text.TextUtils;

import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;

class OrderSubmitCallback implements TaskCallback{
	final PayActivityBase outer;
	final PayActivityBase.PayCallback callback;
	final PayIntentData2 payIntent;
	final String orderId;

    public OrderSubmitCallback(PayActivityBase outer, PayActivityBase.PayCallback callback, PayIntentData2 payIntent, String orderId) {
        this.outer = outer;
        this.callback = callback;
        this.payIntent = payIntent;
        this.orderId = orderId;
    }

    private void handleOrderResponse(PayOrderResponse response) {

		if (response.isSuccess()) {
			EpayPayProcessor processor = new EpayPayProcessor(outer.activity, new EpayResultListener(this));
			// pay is used when isNotOneStepPay is false for the channel or payUrl is null or
			// empty. Only when both tests fail does uePay run.
			if ((!EpayPayProcessor.isNotOneStepPay(payIntent.channel))
					|| TextUtils.isEmpty(response.payUrl)) {
				processor.pay(response);
			} else {
				processor.uePay(response);
			}
		} else {
			// orderId here is the order token handed in by submitEpayOrder.
			PayActivityBase.callStartChannelPay(outer, payIntent.withMessage(response.errorMsg), orderId,
					callback);
		}
	}

	public void onOrderResponse(PayOrderResponse response) {
        handleOrderResponse(response);
    }

    @Override
	public void onSuccess(final Object response) {
		// The untyped result is cast to PayOrderResponse, so the task must deliver that type.
		onOrderResponse((PayOrderResponse) response);
	}

	@Override
	public void onError(TaskError err, String msg) {
		outer.handleTaskError(err, msg, new OrderRetryCallback(OrderSubmitCallback.this, msg));
	}
}
