package com.netease.mpay.pay.listener;

import com.netease.mpay.server.response.OrderInit;

/**
 * Told when the player picks one of the wallet channel's methods (its balance, a card).
 */
public interface PayChannelListener {
    PayChannelListener DEFAULT = new PayChannelListener() {
        @Override
        public void onPayMethodSelected(OrderInit.PayMethod method) {
        }
    };

    void onPayMethodSelected(OrderInit.PayMethod method);
}
