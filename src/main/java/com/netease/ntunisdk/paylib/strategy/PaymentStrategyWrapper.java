package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;

/**
 * 支付策略基类：持有配置，由具体策略实现支付
 * @param <T> 该策略的参数类型
 */
public abstract class PaymentStrategyWrapper<T extends PaymentRequest.Params> {
    private final PaymentConfig config;

    protected PaymentStrategyWrapper(PaymentConfig config) {
        this.config = config;
    }

    protected boolean isDebug() {
        return config != null && config.isDebug();
    }

    public abstract void pay(Context context, PaymentRequest<T> paymentRequest, PaymentCallback callback);

    public abstract String getVersion();

    public abstract void release();
}
