package com.netease.mpay.server.response;

import android.text.TextUtils;

/**
 * The player's e-card for an order: its balance (-1: no card) and the text the e-card channel
 * shows for it.
 */
public class EcardInfo {
    public int balance;
    public String balanceText;

    public EcardInfo(int balance, String balanceText) {
        this.balance = balance;
        this.balanceText = balanceText;
    }

    /** Shows the balance on the e-card channel (its subtitle). */
    public void applyTo(OrderInit.PayChannel channel) {
        if (!TextUtils.isEmpty(balanceText)) {
            channel.subtitle = balanceText;
        }
    }
}
