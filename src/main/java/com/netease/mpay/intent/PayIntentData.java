package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;

/**
 * What the pay result page is opened with: the order and its result so far (status 0 success,
 * 1 failure, 2 paying), the product, and, for a channel paid from the result page, the channel's
 * screen to open first (executeRequest with executeData).
 */
public class PayIntentData extends PayIntentBase {
    public String orderId;
    public int status;
    public PaymentResult payResult;
    public String message;
    public Integer errorCode;
    public Integer balance;
    public String payChannel;
    public String productName;
    public String price;
    public boolean oneStepPay;
    public boolean pollOnStart;
    public boolean isDeposit;
    public boolean resultPage;
    public int entryType;
    public String extQrCodeMessage;
    public String payToken;
    public String channelName;
    public String cashierType;
    public ActivityLauncher.ActivityName executeRequest;
    public PayIntentData2 executeData;

    public PayIntentData(Intent intent) {
        super(intent);
    }

    public PayIntentData(PayIntentBase base) {
        super(base);
        this.isDeposit = base instanceof DepositIntentData
                || base instanceof QrCodePayIntentData && ((QrCodePayIntentData) base).deposit
                || base instanceof PayIntentData2 && ((PayIntentData2) base).deposit;
    }

    public PayIntentData setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayIntentData setResult(int status, PaymentResult payResult, String message) {
        this.status = status;
        this.payResult = payResult;
        this.message = message;
        return this;
    }

    public PayIntentData setEntryType(int entryType) {
        this.entryType = entryType;
        return this;
    }

    public PayIntentData withChannelKey(String payChannel) {
        this.payChannel = payChannel;
        return this;
    }

    /** The product shown on the page; oneStepPay: the order was paid in one step and is queried at once. */
    public PayIntentData setPayInfo(String productName, String price, String payChannel, boolean oneStepPay) {
        this.productName = productName;
        this.price = price;
        this.payChannel = payChannel;
        this.oneStepPay = oneStepPay;
        return this;
    }

    /** The order another device paid (by its QR code) and the message shown with the result. */
    public PayIntentData setPayInfo(String orderId, String extQrCodeMessage) {
        this.orderId = orderId;
        this.extQrCodeMessage = extQrCodeMessage;
        return this;
    }

    /** The channel screen the result page opens first, with the data it is opened with. */
    public PayIntentData withTarget(ActivityLauncher.ActivityName executeRequest, PayIntentData2 executeData) {
        this.executeRequest = executeRequest;
        this.executeData = executeData;
        return this;
    }

    /** The order token, channel name, key and cashier type the channel screen pays with. */
    public PayIntentData withPayParams(String payToken, String channelName, String payChannel, String cashierType) {
        this.payToken = payToken;
        this.channelName = channelName;
        this.payChannel = payChannel;
        this.cashierType = cashierType;
        return this;
    }
}
