package com.netease.mpay.server.request.pay.signpay;

/**
 * The state of a sign QR code. Reply: {"status": 0 waiting, 1 scanned, 2 signed, 3 expired}.
 */
public class SignQrStatusRequest extends SignRequest {
    public SignQrStatusRequest(String gameId, String qrToken, String deviceId, String token) {
        super(0, gameId, "/sign_qrcode/" + qrToken + "/status", deviceId, token);
    }
}
