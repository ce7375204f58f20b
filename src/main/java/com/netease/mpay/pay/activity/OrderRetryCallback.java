/*
 * Resolves errors from the Epay order task behind an OrderSubmitCallback. Retry submits the Epay
 * order again with the owner's intent, order token and callback. Failure and logout report codes 1
 * and 3 with the message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class OrderRetryCallback implements PayActivityBase.RetryCallback {
	final OrderSubmitCallback owner;
	final String message;

    public OrderRetryCallback(OrderSubmitCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
	public void onCancel() {
	}

    @Override
	public void onFailure() {
		owner.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR,
				message);
	}

	@Override
	public void onRetry() {
		PayActivityBase.callSubmitEpayOrder(owner.outer, owner.payIntent, owner.orderId, owner.callback);
	}

	@Override
	public void onLogout() {
		owner.callback.onPayResult(3,
				PaymentResult.USER_LOGOUT, message);
	}
}
