package com.netease.ntunisdk.base;

/**
 * Told the result of an order check (status and reason are on the order) and of a consume.
 */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);

    void orderConsumeDone(OrderInfo orderInfo);
}
