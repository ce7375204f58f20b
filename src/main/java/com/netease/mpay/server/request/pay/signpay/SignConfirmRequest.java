package com.netease.mpay.server.request.pay.signpay;

/**
 * Pays an order under the auto-renewal the account has signed. The reply carries nothing read.
 */
public class SignConfirmRequest extends SignRequest {
    public SignConfirmRequest(String gameId, String orderId, String deviceId, String token) {
        super(1, gameId, "/orders/" + orderId + "/sign_confirm", deviceId, token);
    }
}
