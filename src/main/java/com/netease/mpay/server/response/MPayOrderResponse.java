package com.netease.mpay.server.response;

/**
 * The order string the payment app bridge is handed.
 */
public class MPayOrderResponse {
    public String orderInfo;

    public MPayOrderResponse(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
