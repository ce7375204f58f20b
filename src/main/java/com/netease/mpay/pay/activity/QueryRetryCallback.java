/*
 * Resolves errors from an order status query. Retry queries the owner's order id again through
 * PayActivityBase. Failure and logout report codes 1 and 3 with the error message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class QueryRetryCallback implements PayActivityBase.RetryCallback {
	final QueryOrderCallback owner;
	final String message;

    public QueryRetryCallback(QueryOrderCallback owner, String message) {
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
		PayActivityBase.callQueryOrderStatus(owner.outer, owner.orderId, owner.callback);
	}

	@Override
	public void onLogout() {
		owner.callback.onPayResult(3,
				PaymentResult.USER_LOGOUT, message);
	}
}
