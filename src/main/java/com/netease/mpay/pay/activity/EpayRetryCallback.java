/*
 * Resolves errors from the ecard pay task held by an EpayOrderCallback. Retry submits the ecard
 * payment again with the owner's intent, token and callback. Failure and logout report codes 1 and
 * 3 with the error message.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class EpayRetryCallback implements PayActivityBase.RetryCallback {
	final EpayOrderCallback owner;
	final String message;

    public EpayRetryCallback(EpayOrderCallback outer, String message) {
        this.owner = outer;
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
		PayActivityBase.callSubmitEcardPay(owner.outer, owner.payIntent, owner.orderId,
				owner.callback);
	}

	@Override
	public void onLogout() {
		owner.callback.onPayResult(3,
				PaymentResult.USER_LOGOUT, message);
	}
}
