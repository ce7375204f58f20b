package com.netease.mpay.server.response;

/**
 * The wallet parameters of one order's one-step payment.
 */
public class EpayOneStepPaymentResponse extends BindCardResponse {
    public String epayClientId;
    public String clientOrderId;
}
