package com.netease.mpay.server.response;

/**
 * The state of an order paid by scanning its code on another device: the code's status (1 once
 * scanned) and the order's (2 paid, 3 failed; 1, the default, still waiting), with the order's
 * serial number.
 */
public class ExternalQrCodeQueryResponse {
    public int qrcodeStatus;
    public int orderStatus;
    public String orderSn;

    public enum Status {
        WAITING_SCAN,
        SCANNED_AND_PAYING,
        PAY_SUCCESS,
        PAY_FAILURE
    }

    public Status getStatus() {
        if (orderStatus == 2) {
            return Status.PAY_SUCCESS;
        }
        if (orderStatus == 3) {
            return Status.PAY_FAILURE;
        }
        return qrcodeStatus == 1 ? Status.SCANNED_AND_PAYING : Status.WAITING_SCAN;
    }
}
