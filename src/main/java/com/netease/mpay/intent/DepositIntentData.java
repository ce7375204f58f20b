package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.DepositOrderResp;

/**
 * What the deposit (top-up) pages are opened with: the entry it came from, the order's extra
 * parameters, the amount an order still needs, the balance, and the deposit order once placed.
 */
public class DepositIntentData extends PayIntentBase {
    public int entryType;
    public String orderParams;
    public String price;
    public Integer balance;
    public String orderAmount;
    public DepositOrderResp depositOrder;

    public DepositIntentData(CommonData commonData, String uid, int entryType, String orderParams, String price,
                             Integer balance) {
        super(commonData, uid);
        this.entryType = entryType;
        this.orderParams = orderParams;
        this.price = price;
        this.balance = balance;
    }

    /** The deposit checkstand: the deposit order placed for orderAmount. */
    public DepositIntentData(CommonData commonData, String uid, String price, String orderAmount,
                             DepositOrderResp depositOrder) {
        super(commonData, uid);
        this.price = price;
        this.orderAmount = orderAmount;
        this.depositOrder = depositOrder;
    }

    public DepositIntentData(Intent intent) {
        super(intent);
    }
}
