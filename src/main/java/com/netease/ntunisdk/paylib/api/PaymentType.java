package com.netease.ntunisdk.paylib.api;

/**
 * 支付方式，每种对应一个支付策略
 */
public enum PaymentType {
    H5
}
