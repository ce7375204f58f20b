/*
 * Turns the result of a channel order request into one report on the PayCallback: a success, a
 * retryable channel message, or a channel error or unknown outcome. Task errors go to
 * PayActivityBase.handleTaskError with a ChannelRetryCallback. Its retry submits the same order to
 * the same channel again, using the fields kept here.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

class ChannelOrderCallback implements TaskCallback{
	/**
	 * Held so that ChannelRetryCallback can reach the activity, callback, channel and order id
	 * when it repeats the request.
	 */
	final PayActivityBase outer;
	final PayActivityBase.ChannelPayCallback callback;
	final OrderInit.PayChannel channel;
	final String orderId;

    public ChannelOrderCallback(PayActivityBase outer, PayActivityBase.ChannelPayCallback callback, OrderInit.PayChannel channel, String orderId) {
        this.outer = outer;
        this.callback = callback;
        this.channel = channel;
        this.orderId = orderId;
    }

    public void onChannelResponse(PayQueryResponse response) {

		if (response.isSuccess()) {
			callback.onPayResult(0, PaymentResult.SUCCESS, null);
		} else if (response.isProcessing()) {
			// A processing response goes back through onChannelResult, with the channel, only when
			// it is marked retryable. Otherwise it is reported as a channel error with code 1.
			if (response.retryable) {
				callback.onChannelResult(response.message, channel);
			} else {
				callback.onPayResult(1,
						PaymentResult.PAY_CHANNEL_ERROR, response.message);
			}
		} else {
			// Any response that is neither successful nor processing is reported as unknown, with
			// code 2.
			callback.onPayResult(2,
					PaymentResult.PAY_CHANNEL_UNKNOWN, response.message);
		}
	}

	@Override
	public void onSuccess(final Object response) {
		// The untyped task result is cast to PayQueryResponse, so the task behind this callback
		// must deliver that type.
		onChannelResponse((PayQueryResponse) response);
	}

	@Override
	public void onError(TaskError err, String msg) {
		outer.handleTaskError(err, msg, new ChannelRetryCallback(ChannelOrderCallback.this, msg));
	}
}
