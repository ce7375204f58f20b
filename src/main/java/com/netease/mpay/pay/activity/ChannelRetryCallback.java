/*
 * Maps each outcome of a failed channel order task to a result on the owning
 * ChannelOrderCallback's callback, carrying the original error message: failure gives code 1,
 * logout code 3 and cancel code 4. Retry submits the owner's order to its channel again.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class ChannelRetryCallback implements PayActivityBase.RetryCallback {
	final ChannelOrderCallback owner;
	final String message;

    public ChannelRetryCallback(ChannelOrderCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
	public void onFailure() {

		owner.callback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR,
				message);
	}

	@Override
	public void onRetry() {
		PayActivityBase.callSubmitChannelOrder(owner.outer, owner.orderId, owner.channel, owner.callback);
	}

	@Override
	public void onCancel() {
		owner.callback.onPayResult(4, PaymentResult.USER_CANCEL,
				message);
	}

	@Override
	public void onLogout() {
		owner.callback.onPayResult(3,
				PaymentResult.USER_LOGOUT, message);
	}

}
