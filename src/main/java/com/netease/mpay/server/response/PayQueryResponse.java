package com.netease.mpay.server.response;

/**
 * An order's payment state as the server reports it: status 1 paid, 2 failed, any other value
 * still waiting for the payment.
 */
public class PayQueryResponse {
    public int status;
    public String message;
    public String resultDetail;
    public boolean needRepay;
    public Integer balance;
    public boolean retryable;
    public boolean backToPay;
    public boolean skipResultPage;

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isFailed() {
        return status == 2;
    }

    public boolean isProcessing() {
        return !isSuccess() && !isFailed();
    }
}
