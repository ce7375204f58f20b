package com.netease.ntunisdk.paylib.api;

/**
 * 支付策略的公共配置
 */
public class PaymentConfig {
    private final boolean debug;

    public PaymentConfig(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
