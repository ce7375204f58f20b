/*
 * Receives payment outcomes for one channel on behalf of a BasePayActivity and forwards them
 * through its static bridges. Pay errors go to the not-installed handling, channel results to
 * channel error handling, and pay results to the result screen. The exception is "epay" and
 * "ecard" pay results, which are wrapped in a DeferredChannelCallback and queued on the owner's
 * observer.
 */
package com.netease.mpay.pay.activity;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.PayCodes;
import com.netease.mpay.server.response.OrderInit;

class PayChannelCallback implements PayActivityBase.ChannelPayCallback {

    final BasePayActivity owner;
    final OrderInit.PayChannel channel;

    public PayChannelCallback(BasePayActivity theActivity, OrderInit.PayChannel theChannel) {
        owner = theActivity;
        channel = theChannel;
    }

    /**
     * Does nothing when the order has no fallback channel key.
     */
    private void payWithPendingChannelKey() {
        if (!TextUtils.isEmpty(owner.orderInit.fallbackChannelKey)) {
            owner.payWithChannelKey(owner.orderInit.fallbackChannelKey);
        }
    }

    /**
     * Returns false for any channel other than "epay" or "ecard". For those two it marks the
     * result as a channel error when PayCodes.isFinalResult rejects the code, queues it on the
     * owner's observer, and returns true so that onPayResult stops.
     */
    private boolean deferEpayCallback(int code, PaymentResult payResult, String message) {
        final boolean isEpay = "epay".equals(channel.id);
        if ((!isEpay)
                && (!"ecard".equals(channel.id))) {
            return false;
        }

        boolean useChannelError = !PayCodes.isFinalResult(code);
        DeferredChannelCallback cb = new DeferredChannelCallback(this, useChannelError, message, isEpay, code, payResult);
        owner.observer.enqueue(cb);
        return true;
    }

    @Override
    public void onPayError(String message) {
        BasePayActivity.continueWithChannel(owner, message, channel);
    }


    @Override
    public void onChannelResult(String message, OrderInit.PayChannel channel) {
        BasePayActivity.onChannelError(owner, message, channel);
    }

    @Override
    public void onPayResult(int code, PaymentResult payResult, String message) {
        Logger2.debug("OneStepPayChannelCallback... " + code + " " + message);
        if (deferEpayCallback(code, payResult, message)) {
            return;
        }
        BasePayActivity.notifyResult(owner, code, payResult, message, channel);
    }

    static public void invokePendingChannel(PayChannelCallback cb) {
        cb.payWithPendingChannelKey();
    }

}
