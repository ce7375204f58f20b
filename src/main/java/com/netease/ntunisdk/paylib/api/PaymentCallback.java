package com.netease.ntunisdk.paylib.api;

/**
 * 支付结果回调
 */
public interface PaymentCallback {
    void onSuccess(PaymentResult paymentResult);

    void onFailure(ErrorResult errorResult);
}
