package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.signpay.SignQrStatusRequest;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Asks how far the sign by a QR code (named by its token) has come. A foreground run offers a
 * retry on a network failure; a background run (a poll) shows nothing.
 */
public class SignStatusTask extends AccountRequiredTask {
    private final String token;

    /** The server says 0 waiting, 1 scanned, 2 signed, 3 expired; any other status reads as waiting. */
    public enum SignStatus {
        NO_SIGN,
        NO_SIGN_QR_CODE_SCANNED,
        NO_SIGN_QR_CODE_EXPIRED,
        SIGNED
    }

    public SignStatusTask(Activity activity, String appId, String channel, String token, boolean foreground,
                          TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        if (foreground) {
            enableRetry();
        } else {
            enableBackground();
        }
    }

    @Override
    public SignStatus requestWithAccount(TaskContext context) throws ApiException {
        JSONObject json = (JSONObject) new ApiClient(activity, appId, channel)
                .execute(new SignQrStatusRequest(appId, token, context.getSession().id, account.token));
        switch (json.optInt("status")) {
            case 1:
                return SignStatus.NO_SIGN_QR_CODE_SCANNED;
            case 2:
                return SignStatus.SIGNED;
            case 3:
                return SignStatus.NO_SIGN_QR_CODE_EXPIRED;
            default:
                return SignStatus.NO_SIGN;
        }
    }
}
