/*
 * Passes the outcome of an Epay payment started by OrderSubmitCallback to its PayCallback (code 1
 * channel error on failure, code 0 success), then records the result for analytics under the
 * "epay" tag.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.widget.AnalyticsTracker;

class EpayResultListener implements EpayPayProcessor.EpayPayResultListener {
	final OrderSubmitCallback owner;

    public EpayResultListener(OrderSubmitCallback owner) {
        this.owner = owner;
    }

    @Override
	public void onFailure() {
		owner.callback.onPayResult(1,
				PaymentResult.PAY_CHANNEL_ERROR, null);
		AnalyticsTracker.reportThirdAppResult(owner.outer.activity, "epay", "fail");
	}

	@Override
	public void onSuccess() {
		owner.callback.onPayResult(0, PaymentResult.SUCCESS, null);
		AnalyticsTracker.reportThirdAppResult(owner.outer.activity, "epay", "success");
	}
}
